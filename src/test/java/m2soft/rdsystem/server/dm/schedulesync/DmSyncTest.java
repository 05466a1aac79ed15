/*
 * Tests DM schedule sync in two settings. In active mode a scheduler runs a due schedule and
 * uploads its output to a live companion, while in passive mode it holds back while the companion
 * is alive. A ScheduleSyncSocket uploads, deletes and tracks liveness against a
 * ScheduleSyncServer. Both tests share the SchedulerTestHome started with runSchedule false, and
 * the due schedules are inserted straight into the tables and polled for completion in the
 * database.
 */
package m2soft.rdsystem.server.dm.schedulesync;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan;
import m2soft.rdsystem.server.core.rdscheduler.SchedulerTestHome;
import m2soft.rdsystem.server.dm.client.DMItem;
import m2soft.rdsystem.server.dm.client.SidSendHandler;

class DmSyncTest {

    static File write(File dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Binds port 0 to obtain a free port and releases it for a server started afterwards.
     */
    static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** A once schedule due now whose page name has no folder. */
    static void due(int scid) throws Exception {
        try (Connection c = TestHome.db(); Statement st = c.createStatement()) {
            // The page prefix dm_ has no folder, and the schedulelist row carries the current time
            // with sccomplete 0, so the run is due at once.
            st.execute("insert into schedule (scid, scname, reportfilename, parameters, ocxhtmname, refparaminx, sendmail,"
                    + " mailto, refto, send_type, owner, launch_type) values (" + scid
                    + ", 'list', 'list.mrd', '', 'dm_', '', 'no', '', '', 'url', 'u1', 'once')");
            st.execute("insert into schedulelist (scid, scheduledate, sccomplete) values (" + scid + ", '"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "', 0)");
        }
    }

    /** The etc column of the schedule's run once it is done, waiting up to ms; null if it did not run. */
    static String done(int scid, int ms) throws Exception {
        // Checks ms / 100 + 1 times, 100 ms apart; with ms 0 it checks just once.
        for (int i = 0; i <= ms / 100; i++, Thread.sleep(100)) {
            try (Connection c = TestHome.db(); Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("select etc from schedulelist where sccomplete = 1 and scid = " + scid)) {
                if (rs.next()) return rs.getString(1);
            }
        }
        return null;
    }

    @Test
    void activeRunsADueScheduleOnceAndUploadsItPassiveWaitsForItsLiveCompanion() throws Exception {
        SchedulerTestHome.start(false);
        SchedulerTestHome.writeMrd("list.mrd", "select id, name from rd6_main order by id", null);
        int companion = freePort();
        // A live companion gives the active scheduler a target for its upload.
        new ScheduleSyncServer(companion).start(); // the companion DM server, alive
        RdPropertyManager rp = RdPropertyManager.getInstance();
        rp.put("dm.serverip", "127.0.0.1");
        rp.put("dm.port", "" + companion);
        // Set on the shared manager before RDScheduleMan.getInstance below, which is expected to
        // use them.
        rp.put("dmcheck.interval", "1");
        rp.put("localdm.enablemode", "active");
        rp.put("localdm.port", "" + freePort());
        due(9101);
        RDScheduleMan.getInstance();
        // The first wait lets the run finish; the sleep and a second read then check that it did
        // not run again.
        done(9101, 30000);
        Thread.sleep(2000);
        String etc = done(9101, 0);
        // An etc holding a single colon-wrapped path shows one run.
        assertTrue(etc.matches(":[^:]+:"), etc); // it ran once
        // The page name has no folder, so the upload is expected directly in the home's ocxhtm
        // folder.
        File[] up = new File(SchedulerTestHome.home, "ocxhtm").listFiles((d, n) -> n.endsWith(".html"));
        assertEquals(1, up == null ? 0 : up.length); // its page, without folder, reached the companion
        // Stopped before the mode is switched to passive.
        RDScheduleMan.getInstance().stopServer();

        rp.put("localdm.enablemode", "passive");
        rp.put("localdm.port", "" + freePort());
        due(9102);
        RDScheduleMan.getInstance();
        // The companion started above is still alive, so within 3 seconds the passive scheduler is
        // expected neither to run the schedule nor to report itself running.
        assertNull(done(9102, 3000)); // runs only once its active companion stops
        assertFalse(RDScheduleMan.isRunning());
    }

    @Test
    void uploadDeleteAndAliveBetweenSocketAndServer() throws Exception {
        SchedulerTestHome.start(false); // one home for both tests: dm.WebHandler keeps the first it sees
        File home = SchedulerTestHome.home;
        int port = freePort();
        ScheduleSyncServer server = new ScheduleSyncServer(port);
        // The socket targets the server's own port, and the server is given the socket before it
        // starts.
        ScheduleSyncSocket socket = new ScheduleSyncSocket("127.0.0.1", port);
        server.setSyncSocket(socket);
        server.start();

        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        // Both listeners feed one queue, so the order of events can be checked.
        socket.addResurrectionListener(events::add);
        socket.addDeathListener(events::add);
        socket.startAutoAliveCheck();
        // The automatic alive check is expected to find the server up and report a resurrection
        // within 10 seconds.
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof ResurrectionEvent);

        File src = Files.createTempDirectory("dmsrc").toFile();
        // 20000 bytes with a non-zero last byte, so a truncated or padded transfer would not
        // compare equal.
        byte[] txt = new byte[20000];
        txt[19999] = 7;
        // With folder "/sub/" and name "rep", the files are expected under ocxhtm/sub and
        // reports/data/sub in the server's home.
        DMItem item = new DMItem("", "/sub/", "rep", write(src, "rep.mrd", "MRD".getBytes()), write(src, "rep.txt", txt),
                write(src, "rep.html", "<html/>".getBytes()));
        assertTrue(socket.upload(item));
        assertArrayEquals("<html/>".getBytes(), Files.readAllBytes(new File(home, "ocxhtm/sub/rep.html").toPath()));
        assertArrayEquals("MRD".getBytes(), Files.readAllBytes(new File(home, "reports/data/sub/rep.mrd").toPath()));
        assertArrayEquals(txt, Files.readAllBytes(new File(home, "reports/data/sub/rep.txt").toPath()));

        // Expected false because no scheduler here takes the schedule id.
        assertFalse(new SidSendHandler(5, socket).process()); // no scheduler here takes it

        assertTrue(socket.delete(item));
        assertFalse(new File(home, "ocxhtm/sub/rep.html").exists());
        assertFalse(new File(home, "reports/data/sub/rep.mrd").exists());
        assertFalse(new File(home, "reports/data/sub/rep.txt").exists());

        socket.notifyDeath("127.0.0.1", 1); // the companion says it stops
        // The death report is expected to reach the death listener within 10 seconds.
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof DeathEvent);
    }
}
