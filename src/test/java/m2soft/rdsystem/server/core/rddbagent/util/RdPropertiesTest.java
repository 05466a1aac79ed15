/*
 * Exercises RdProperties loading and saving, the A codec and the property managers against a fresh
 * test home. A file is read as plain or encrypted according to its content. Saving with encryption
 * must give a file that a new instance reads back to the same values. The managers are expected to
 * load the home's shipped files on first use and keep them.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;

class RdPropertiesTest {

	@Test
	void plainFileIsReadAndEncryptedCopyRoundTrips() throws Exception {
		File home = TestHome.create();
		String path = home + "/conf/rd.properties";
		// The line "line2" has no '=', and the assert below expects it to be joined to the
		// previous value with a newline.
		Files.write(new File(path).toPath(), ("# 설정\nserver.webpath=/web\nserver.servicename=rdserver\n"
				+ "server.mailtemplete=line1\nline2\nserver.removegarbage=1\n").getBytes());
		RdProperties p = new RdProperties();
		p.loadFromFile(path);
		assertTrue(p.isLoaded());
		assertFalse(p.isFileEncrypted());
		assertEquals("line1\nline2", p.getProperty("server.mailtemplete"));
		assertTrue(p.getBoolean("server.removegarbage"));
		assertEquals(0, p.getInt("server.missing"));

		// With true the saved copy is encrypted, so the raw file must not show any key in clear
		// text.
		p.saveToFile(path, true);
		String raw = new String(Files.readAllBytes(new File(path).toPath()));
		assertFalse(raw.contains("server.webpath"), raw);
		RdProperties q = new RdProperties();
		q.loadFromFile(path);
		assertTrue(q.isFileEncrypted());
		assertEquals("/web", q.getProperty("server.webpath"));
		assertEquals("rdserver", q.getProperty("server.servicename"));
	}

	@Test
	void markerKeyDecidesPlainOrEncrypted() throws Exception {
		File home = TestHome.create();
		String path = home + "/conf/updatebackup.properties";
		Files.write(new File(path).toPath(), "backup.path=/tmp/x\n".getBytes());
		RdProperties p = new RdProperties();
		p.loadFromFile(path);
		// For this file the update.serverurl key decides the format: without it the content is
		// treated as encrypted, so the plain backup.path setting is not found.
		assertTrue(p.isFileEncrypted()); // no update.serverurl: taken as encrypted
		assertNull(p.getProperty("backup.path"));

		// a first line without '=' is kept as a line; the settings after it are read
		Files.write(new File(path).toPath(), "RDServer update\nupdate.serverurl=http://h\n".getBytes());
		RdProperties titled = new RdProperties();
		titled.loadFromFile(path);
		assertEquals("http://h", titled.getProperty("update.serverurl"));

		// A missing file leaves the instance unloaded, and lookups then return null instead of
		// failing.
		RdProperties missing = new RdProperties();
		missing.loadFromFile(home + "/conf/none.properties");
		assertFalse(missing.isLoaded());
		assertNull(missing.getProperty("any"));
	}

	@Test
	void aRoundTrip() throws Exception {
		String s = "select * from t where name='홍길동' & a=1 %20+";
		// Types 0 through 10 are each checked, with text that mixes Korean, quotes, '&', '%20' and
		// '+', so any escaping or charset loss would show.
		for (int t = 0; t <= 10; t++) {
			assertEquals(s, new String(A.unprocess(new String(A.process(s, t)), t), A.getCharset()), "type " + t);
		}
		// The embedded variant carries its type inside its output, so unprocessing takes no type
		// argument.
		assertEquals("1234", new String(A.unprocessWithEmbededType(new String(A.processWithEmbededType("1234", 2)))));
	}

	@Test
	void managersLoadTheShippedFilesOnFirstUse() throws Exception {
		TestHome.create();
		assertEquals("korean", RdPropertyManager.getInstance().getProperty("server.language"));
		assertEquals("com.mysql.cj.jdbc.Driver", DbPropertyManager.getInstance().getProperty("drivers"));
		assertEquals("file", LogPropertyManager.getInstance().getProperty("log.errordirection"));
		assertEquals("10", UpdataBackupPropertyManager.getInstance().getProperty("backup.maxdirectory"));
		// The managers load on first use; a later init with another path keeps the first file, so
		// servicename still reads rdserver.
		RdPropertyManager.init("/nowhere/rd.properties"); // loaded once: init keeps the first file
		assertEquals("rdserver", RdPropertyManager.getInstance().getProperty("server.servicename"));
	}
}
