package m2soft.rdsystem.server.log.m;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.UC;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;

/** The monitoring log (written by UC) is moved aside by the sweeper RdMs starts; the log manager reads the logs. */
class RdMsTest {

    @Test
    void monitoringLogIsRotatedAndLogsAreListed() throws Exception {
        File home = TestHome.create();
        File log = new File(home, "log");
        LogPropertyManager lp = LogPropertyManager.getInstance();
        lp.put("log.moniteringlog", "true");
        lp.put("log.moniteringlogfile", log + "/monitor.log");
        lp.put("log.moniteringlogfileRemoveInterval", "1");
        // With a maximum size of 0, the log written above already counts as too big, so the first
        // sweep moves it to monitor.log_1.
        lp.put("log.moniteringlogfileMaxsize", "0");
        lp.put("log.moniteringlogfileMaxFileNum", "3");
        UC.log("before");
        RdMs.set(null); // as AgentProcess.init() does; the sweeper checks at once
        File moved = new File(log, "monitor.log_1");
        // Polls for up to 5 s (50 × 100 ms) for the sweeper thread to move the file.
        for (int i = 0; i < 50 && !moved.exists(); i++) Thread.sleep(100);
        assertTrue(new String(Files.readAllBytes(moved.toPath())).contains("before"));
        UC.log("after"); // goes to a new monitoring log, not the moved one
        assertTrue(new String(Files.readAllBytes(new File(log, "monitor.log").toPath())).contains("after"));
        RdMs.stop();

        LogManagerImpl logs = new LogManagerImpl();
        // The listing holds both the current log and the moved one.
        assertTrue(Arrays.asList(logs.getLogFileList()).containsAll(Arrays.asList("monitor.log", "monitor.log_1")));
        assertTrue(new String(logs.getLogFile("monitor.log")).contains("after"));
        // A name that climbs out of the log folder is refused.
        assertThrows(Exception.class, () -> logs.getLogFile("../conf/log.properties"));
        assertTrue(logs.deleteLogFile("monitor.log_1"));
        assertFalse(moved.exists());
    }
}
