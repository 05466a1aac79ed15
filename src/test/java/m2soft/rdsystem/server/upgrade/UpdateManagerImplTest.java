/*
 * Checks that UpdateManagerImpl copies the files named in the update server's FileList.txt into
 * the server home. The test serves a path-to-bytes map over HTTP and points update.serverurl at
 * it. It then calls updateServer once before checkLicense and makeUpdateFileList have run, and
 * again after they have, checking the errors, the events and the files each call leaves behind.
 */
package m2soft.rdsystem.server.upgrade;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.master.TestConf;

class UpdateManagerImplTest {

    @Test
    void updatesFromTheUpdateServer() throws Exception {
        File home = TestHome.create();
        Map<String, byte[]> files = new HashMap<>();
        // FileList.txt names two paths. Each one is fetched under the
        // /LatestRDServer/Korean/Normal/RDServer prefix, which is why getUpdateList is expected to
        // have exactly 2 entries.
        files.put("/FileList.txt", "/conf/new.txt\n/doc/readme.txt\n".getBytes());
        files.put("/LatestRDServer/Korean/Normal/RDServer/conf/new.txt", "new setting".getBytes());
        files.put("/LatestRDServer/Korean/Normal/RDServer/doc/readme.txt", "read me".getBytes());
        HttpServer http = TestConf.http(files);
        try {
            TestConf.set(home, "updatebackup.properties", "update.serverurl", "http://127.0.0.1:" + http.getAddress().getPort());
            UpdateManagerImpl manager = new UpdateManagerImpl();
            List<String> errors = new ArrayList<>();

            // The first call runs before any file list is made. The event callback fails the test
            // if it is reached, and the error callback must be called exactly once.
            manager.updateServer(e -> fail(e.getMessage()), e -> errors.add(e.getMessage()));
            assertEquals(1, errors.size(), "no update.log yet");

            assertTrue(manager.checkLicense());
            assertTrue(manager.makeUpdateFileList().isOK());
            assertEquals(2, manager.getUpdateList().size());
            List<String> events = new ArrayList<>();
            manager.updateServer(e -> events.add(e.getMessage()), e -> errors.add(e.getMessage()));

            // The count is still 1, so the second run added no error of its own.
            assertEquals(1, errors.size(), errors.toString());
            assertEquals("new setting", new String(Files.readAllBytes(new File(home, "conf/new.txt").toPath())));
            assertEquals("read me", new String(Files.readAllBytes(new File(home, "doc/readme.txt").toPath())));
            assertEquals("download : /conf/new.txt", events.get(0));
            assertEquals("Complete", events.get(events.size() - 1));
            // After the update, updatedir must be either absent or empty.
            assertFalse(new File(home, "updatedir").exists() && new File(home, "updatedir").list().length > 0);
        } finally {
            http.stop(0);
        }
    }
}
