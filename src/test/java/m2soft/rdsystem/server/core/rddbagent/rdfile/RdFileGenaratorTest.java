/*
 * Checks RdFileGenarator, which runs the queries of an .mrd report and writes their rows to a data
 * file plus a rewritten .mrd that reads from that file. Each test starts the scheduler test home,
 * writes a report, generates output into a directory under the home and reads back data.txt.
 * closeFile runs in finally so the output files are closed even when generation fails. Each field
 * ends with ^@^ and each row with a newline; in the first test, each main row is followed by its
 * sub-query rows and //EOR//.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rdscheduler.SchedulerTestHome;
import m2soft.rdsystem.server.logger.RdLogManager;

/** RdFileGenarator on a hand-made .mrd with a main query and a sub query bound to the main row. */
class RdFileGenaratorTest {

    @Test
    void writesDataFileAndFileBasedMrd() throws Exception {
        SchedulerTestHome.start(false);
        // $1 takes the first /rp value, and :(id) binds the sub query to the id column of the
        // current main row.
        File mrd = SchedulerTestHome.writeMrd("gen.mrd", "select id, name from rd6_main where id >= $1 order by id",
                "select item from rd6_sub where pid = :(id) order by item");
        File out = new File(SchedulerTestHome.home, "genout");
        RdFileGenarator gen = new RdFileGenarator(null, mrd.getAbsolutePath(), out.getAbsolutePath(), "",
                RdLogManager.getInstance().getScheduleLog(), "/rp [1]");
        try {
            assertTrue(gen._GenDataFile("out.mrd", "data.txt"));
        } finally {
            gen.closeFile();
        }
        // Main row 1/a is followed by its sub rows x and y, and main row 2/b by z, each group
        // closed by //EOR//.
        assertEquals("1^@^a^@^\nx^@^\ny^@^\n//EOR//\n2^@^b^@^\nz^@^\n//EOR//\n",
                Files.readString(new File(out, "data.txt").toPath()));
        String saved = new String(Files.readAllBytes(new File(out, "out.mrd").toPath()), StandardCharsets.ISO_8859_1);
        // The saved .mrd must name data.txt as its source, declare two main fields and one sub
        // field, and carry the ^@^ separator.
        assertTrue(saved.startsWith("(RD:){(SH:){1}(RS:){4}"), saved);
        assertTrue(saved.contains("(FN:8){data.txt}(FZ:){2}(FD:){id,") && saved.contains("(FZ:){1}(FD:){item,"), saved);
        assertTrue(saved.contains("(TS:3){^@^}") && saved.endsWith("(WT:5){Title}}"), saved);

        // Reading the written .mrd back must succeed and report service type 4, the value in its
        // RS header field.
        RdmrdFile reread = new RdmrdFile(new File(out, "out.mrd").getAbsolutePath());
        assertTrue(reread._Execute());
        assertEquals(4, reread.getserviceType());
    }

    static String generate(File mrd, String params) throws Exception {
        File out = new File(SchedulerTestHome.home, "genout2");
        RdFileGenarator gen = new RdFileGenarator(null, mrd.getAbsolutePath(), out.getAbsolutePath(), "",
                RdLogManager.getInstance().getScheduleLog(), params);
        try {
            assertTrue(gen._GenDataFile("out.mrd", "data.txt"));
        } finally {
            gen.closeFile();
        }
        return Files.readString(new File(out, "data.txt").toPath());
    }

    @Test
    void designedQueryGroupsBeforeItOrders() throws Exception {
        SchedulerTestHome.start(false);
        // GO comes before OR, so grouping by pid and then ordering by pid desc gives pid 2 with
        // count 1, then pid 1 with count 2.
        File mrd = SchedulerTestHome.writeReport("grouped.mrd", null, "SL", "pid, count(*)", "RO", "rd6_sub",
                "GO", "pid", "OR", "pid desc");
        assertEquals("2^@^1^@^\n1^@^2^@^\n", generate(mrd, ""));
    }

    @Test
    void firstParameterIsReplacedAfterTheTenth() throws Exception {
        SchedulerTestHome.start(false);
        File mrd = SchedulerTestHome.writeMrd("tenparams.mrd", "select id, name from rd6_main where name = '$10' and id >= $1", null);
        // The single row 1/a requires $10 to take the tenth value, a, rather than being read as $1
        // followed by 0.
        assertEquals("1^@^a^@^\n", generate(mrd, "/rp [1] [2] [3] [4] [5] [6] [7] [8] [9] [a]"));
    }
}
