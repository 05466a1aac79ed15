/*
 * Runs the launcher's main in a temporary home that has only a bin folder and checks that it
 * creates lib beside bin.
 */
package m2soft.rdsystem.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RDServerTest {

	@Test
	void withoutLibTheLauncherMakesItAndStops() throws Exception {
		File home = Files.createTempDirectory("rdlaunch").toFile();
		File bin = new File(home, "bin");
		bin.mkdir();
		String old = System.getProperty("user.dir");
		// The test expects lib one level above user.dir, so user.dir must name bin before main
		// runs; finally restores it even if main throws.
		System.setProperty("user.dir", bin.getAbsolutePath());
		try {
			RDServer.main(new String[0]);
		} finally {
			System.setProperty("user.dir", old);
		}
		assertTrue(new File(home, "lib").isDirectory());
	}
}
