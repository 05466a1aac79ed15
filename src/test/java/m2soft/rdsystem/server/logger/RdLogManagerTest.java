/*
 * Checks that three loggers write what they are given: RdLog into the home's log/error.log with
 * the stack trace, ErrorLogger filtered by its level name, and Logger as raw lines in a daily
 * file.
 */
package m2soft.rdsystem.server.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

class RdLogManagerTest {

	@Test
	void rdLogWritesAnEntryWithItsStackTraceToTheErrorLog() throws Exception {
		File home = TestHome.create();
		RdLog.Log("Cls", "method()", new IllegalStateException("broken"), 0);
		RdLog.Log("Cls", "other()", "just a note", 2);
		String log = new String(Files.readAllBytes(new File(home, "log/error.log").toPath()));
		assertTrue(log.contains("Cls.method() : java.lang.IllegalStateException: broken"), log);
		// The test method's own stack frame must appear, so the exception's trace is written after
		// the message line.
		assertTrue(log.contains("at m2soft.rdsystem.server.logger.RdLogManagerTest"), log);
		assertTrue(log.contains("Cls.other() : just a note"), log);
	}

	@Test
	void errorLevelDropsLowerEntries() throws Exception {
		File f = new File(Files.createTempDirectory("rdlog").toFile(), "error.log");
		ErrorLogger e = new ErrorLogger(f.getPath(), "error");
		e.log("C", "m", "info entry", 1);
		e.log("C", "m", "error entry", 0);
		e.log("plain entry");
		// The pattern strips the "class.method : " prefix from each line. Equality with the single
		// message shows that the level-1 entry and the plain entry were both dropped under
		// "error".
		assertEquals("error entry", new String(Files.readAllBytes(f.toPath())).trim().replaceAll(".* : ", ""));
		new ErrorLogger(f.getPath(), "none").log("C", "m", "dropped", 0);
		assertFalse(new String(Files.readAllBytes(f.toPath())).contains("dropped"));
	}

	@Test
	void loggerWritesLinesVerbatimToTheDailyFile() throws Exception {
		File dir = Files.createTempDirectory("rdrpt").toFile();
		Logger l = new Logger("reportlog");
		l.setLogDir(dir.getPath());
		l.setMethod(1);
		l.log("|a=b|");
		l.log("|c=d|");
		File f = new File(dir, "reportlog_" + RDUtil.getTimeString("yyyyMMdd") + ".log");
		// Carriage returns are removed so the check holds whatever line separator the writer uses.
		assertEquals("|a=b|\n|c=d|\n", new String(Files.readAllBytes(f.toPath())).replace("\r", ""));
	}
}
