/*
 * Checks how RDUtil derives the server's folders from rdserversetup.config in a chosen directory,
 * and checks a few of its string helpers. Each test first points RDUtil at a fresh temporary
 * folder, because the expected paths depend on that folder and on whether the config file exists
 * there.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RDUtilTest {

	@Test
	void pathsFromTheSetupConfig() throws Exception {
		File dir = Files.createTempDirectory("rdcfg").toFile();
		// Backslashes become forward slashes so the expected paths compare equal on Windows too.
		String d = dir.getAbsolutePath().replace('\\', '/');
		// The properties folder is left empty and the log folder ends in a slash; the asserts
		// expect conf under the home and the trailing slash dropped.
		Files.write(new File(dir, "rdserversetup.config").toPath(),
				("RDSERVER_DIR=" + d + "/home\nRDSERVER_PROPERTIES_DIR=\nRDSERVER_LOG_DIR=" + d + "/logs/\n").getBytes());
		RDUtil.setRDServerSetupConfigDir(d);
		assertTrue(RDUtil.isExistConfigFile());
		assertEquals(d + "/rdserversetup.config", RDUtil.getRDServerSetupConfig());
		assertEquals(d + "/home", RDUtil.getRDSERVER_DIR());
		assertEquals(d + "/home/conf", RDUtil.getPropDir());
		assertEquals(d + "/home/conf/rd.properties", RDUtil.getRdPropPath());
		assertEquals(d + "/home/bin", RDUtil.getRDSERVER_LIB_DIR());
		assertEquals(d + "/logs", RDUtil.getRDSERVER_LOG_DIR());

		// relative values are taken from the working directory
		Files.write(new File(dir, "rdserversetup.config").toPath(), "RDSERVER_DIR=..\n".getBytes());
		// Set again after rewriting the file so that the new content is read.
		RDUtil.setRDServerSetupConfigDir(d);
		// With RDSERVER_DIR=.. the expected home is the parent of the JVM working directory.
		String parent = new File(System.getProperty("user.dir")).getAbsoluteFile().getParent().replace('\\', '/');
		assertEquals(parent, RDUtil.getRDSERVER_DIR());
	}

	@Test
	void withoutTheSetupConfigTheHomeIsItsFolder() throws Exception {
		// The fresh folder holds no config file, so the home is expected to be the folder itself,
		// with logs in its log subfolder.
		String d = Files.createTempDirectory("rdnocfg").toFile().getAbsolutePath().replace('\\', '/');
		RDUtil.setRDServerSetupConfigDir(d);
		assertFalse(RDUtil.isExistConfigFile());
		assertEquals(d, RDUtil.getRDSERVER_DIR());
		assertEquals(d + "/log", RDUtil.getRDSERVER_LOG_DIR());
	}

	@Test
	void stringHelpers() throws Exception {
		assertEquals("a/b/c", RDUtil.replace("a\\b\\c", "\\", "/"));
		// Backquote is escaped before the bar: "`a|" becomes "``a|" and then "``a`|"; in the other
		// order the backquote added before the bar would be doubled as well.
		assertEquals("``a`|", RDUtil.replace(RDUtil.replace("`a|", "`", "``"), "|", "`|"));
		assertNull(RDUtil.replace(null, "a", "b"));
		assertEquals("한글", RDUtil.toHangleDecode(RDUtil.toHangleEncode("한글")));
		assertEquals("a b", RDUtil.urldecode("a+b", "8859_1"));
		// A trailing slash on the download URL is expected to be removed.
		assertEquals("http://h/d", RDUtil.transDownloadUrl("http://h/d/"));
	}
}
