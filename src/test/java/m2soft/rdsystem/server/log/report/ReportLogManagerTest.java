/*
 * Runs a report-log request through the agent's service path and then reads the entry back in two
 * ways. Report logging is switched on with its folder inside a fresh test home. A MasterBase is
 * planted in AgentProcess so that the service and the later lookup use the same report log
 * manager. The entry written by opcode 120 is found by date through that manager's writer, and by
 * word expressions through a separate ReportLogFileWriter opened on the same folder.
 */
package m2soft.rdsystem.server.log.report;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.MasterBase;
import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ServiceFactory;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.log.report.file.ReportLogFileWriter;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;

/** Opcode 120 writes the viewer's report request to the daily report log; the writer searches it. */
class ReportLogManagerTest {

    @Test
    void serviceReportLogWritesEntryThatIsFoundByDateAndWords() throws Exception {
        File home = TestHome.create();
        LogPropertyManager.getInstance().put("log.writereportlog", "TRUE");
        LogPropertyManager.getInstance().put("log.reportlogdir", home + "/ReportLog");
        MasterBase master = new MasterBase(0, false);
        // The field is private and static, so it is set by reflection with a null target.
        Field f = AgentProcess.class.getDeclaredField("masterBase");
        f.setAccessible(true);
        f.set(null, master);

        Parameters req = new Parameters();
        req.put("opcode", "120");
        req.put("RDID", "77");
        req.put("RDFile", "sales/month.mrd");
        // The parameter string holds a line break, and the by-date lookup expects it back
        // unchanged, so entries must keep embedded newlines.
        req.put("RDParam", "/rp [2024]\n/rv x");
        req.setRemoteAddr("127.0.0.1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Response res = new Response(out);
        ServiceFactory.getService(120, res.getOutputStream(), null, res, req, false, false, false).process();
        assertTrue(out.toString("8859_1").contains("WriteReportLog: TRUE"));

        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(new File(home, "ReportLog/reportlog_" + today + ".log").isFile());
        ReportLogWriter writer = master.getReportLogManager().getReportLogWriter();
        Properties[] byDate = writer.selectByDate(today);
        assertEquals(1, byDate.length);
        assertEquals("/rp [2024]\n/rv x", byDate[0].getProperty("RDParam"));
        assertEquals("127.0.0.1", byDate[0].getProperty("IP"));

        // a second writer reads the same file: searches by words
        ReportLogFileWriter reader = new ReportLogFileWriter(home + "/ReportLog", 30);
        // "month" is in RDFile and "2024" is in RDParam, so && matches the one entry. "nothing ||
        // sales" matches through sales. "month && nothing" needs a word that no field holds, so it
        // gives zero.
        assertEquals(1, reader.select("month && 2024").length);
        assertEquals(1, reader.select("nothing || sales").length);
        assertEquals(0, reader.select("month && nothing").length);
    }
}
