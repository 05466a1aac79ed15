/*
 * Runs the console installer as a separate Java process in a copied test home and answers its
 * prompts through stdin. Once it exits, the written setup is checked by reading it back through
 * RDUtil and the property managers, by opening a real database connection and by reading the
 * generated startup script.
 */
package m2soft.rdsystem.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.UpdataBackupPropertyManager;

class InstallTest {

	/** The console installer run from a home's bin/ with typed answers; the files it writes read back through RDUtil and the managers. */
	@Test
	void consoleInstallWritesTheTypedSetup() throws Exception {
		// A fresh temp directory per run keeps the installer's writes away from any other home.
		File home = new File(Files.createTempDirectory("inst").toFile(), "RDServer");
		TestHome.copy(home);
		new File(home, "conf/updatebackup.properties").delete(); // a missing file gets its own template
		String svc = TestHome.serviceName();
		java.util.Properties db = TestHome.dbProperties();
		// The answers reuse the test database's service settings, so the later connection check
		// reaches a live database.
		String url = db.getProperty(svc + ".url"), user = db.getProperty(svc + ".user"), pw = db.getProperty(svc + ".password");

		// Uses the running JVM with Install's code location as classpath and bin as working
		// directory; all output goes to log/install.out.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File(Install.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
				"m2soft.rdsystem.server.Install").directory(new File(home, "bin")).redirectErrorStream(true)
				.redirectOutput(new File(home, "log/install.out")).start();
		// Closing stdin after the answers ends the input; the trailing empty lines answer the last
		// prompts with empty input.
		try (OutputStream in = p.getOutputStream()) {
			// start, licence, MYSQL (8), a non-jdbc URL asked again, user, password, charset, a non-int timeout asked again
			in.write(("y\ny\n8\nsvc1\nmysql://x\n" + url + "\n" + user + "\n" + pw + "\nUTF-8\nabc\n5\n\n\n").getBytes());
		}
		// waitFor blocks until the installer ends; exit code 0 is required before anything is read
		// back.
		assertEquals(0, p.waitFor());

		// Canonical, forward-slash path, the form the conf and log assertions below expect RDUtil
		// to build from.
		String dir = home.getCanonicalPath().replace('\\', '/');
		RDUtil.setRDServerSetupConfigDir(dir);
		assertEquals(dir + "/conf", RDUtil.getPropDir());
		assertEquals(dir + "/log", RDUtil.getRDSERVER_LOG_DIR());
		DbPropertyManager dp = DbPropertyManager.getInstance();
		assertEquals("com.mysql.cj.jdbc.Driver", dp.getProperty("drivers"));
		assertEquals(url, dp.getProperty("svc1.url"));
		// Opening and closing a connection shows the stored URL and credentials actually work, not
		// only that they were written.
		DriverManager.getConnection(dp.getProperty("svc1.url"), dp.getProperty("svc1.user"), dp.getProperty("svc1.password")).close();
		assertEquals("svc1", RdPropertyManager.getInstance().getProperty("server.servicename"));
		assertEquals("5", RdPropertyManager.getInstance().getProperty("server.sessiontimeout"));
		assertEquals("svc1", LogPropertyManager.getInstance().getProperty("log.moniteringlogServiceName"));
		UpdataBackupPropertyManager ub = UpdataBackupPropertyManager.getInstance();
		// The template written for the deleted file is expected to be unencrypted, point
		// update.path into the home's backup folder, and have no server.webpath.
		assertFalse(ub.isEncrypted());
		assertEquals(dir + "/backup/UpdateBackup", ub.getProperty("update.path"));
		assertNull(ub.getProperty("server.webpath"));
		// Choosing MySQL also puts its driver folder on the startup script's JDBC classpath.
		assertTrue(new String(Files.readAllBytes(new File(home, "bin/startup.sh").toPath())).contains("JDBC_CLASSPATH=.:../lib/mysql/"));
	}
}
