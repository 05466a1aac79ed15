/*
 * Runs a full upgrade against a local HTTP server that stands in for the update server, then
 * undoes it. The local lib/rdserver.jar and the remote bin/rdserver.jar each hold a
 * SmartUpdate1.ini, and the remote one has one more change entry. From these the manager reports
 * both versions and the latest change. The upgrade replaces web/RDServer/a.txt with the listed
 * remote file, and the recovery manager then restores the earlier content.
 */
package m2soft.rdsystem.server.update;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.master.TestConf;
import m2soft.rdsystem.server.master.properties.ServerUpgradeInfo;
import m2soft.rdsystem.server.master.properties.UpgradeRecoveryInfo;

class UpgradeManagerImplTest {

    /** An rdserver.jar holding a new-format SmartUpdate1.ini with the given change entries. */
    static byte[] jar(String... entries) throws Exception {
        // The ini holds key= and value= line pairs. Each change entry becomes its own
        // AddAndFetchInfomation pair after ServerId and MasterVersion.
        StringBuilder ini = new StringBuilder("# SmartUpdate\nkey=ServerId\nvalue=RDServer\nkey=MasterVersion\nvalue=5.0\n");
        for (String e : entries) ini.append("key=AddAndFetchInfomation\nvalue=").append(e).append('\n');
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (JarOutputStream j = new JarOutputStream(b)) {
            j.putNextEntry(new ZipEntry("m2soft/rdsystem/server/update/SmartUpdate1.ini"));
            j.write(ini.toString().getBytes("UTF-8"));
        }
        return b.toByteArray();
    }

    @Test
    void upgradesFromTheSmartUpdateServerAndRecovers() throws Exception {
        File home = TestHome.create();
        File web = TestConf.web(home);
        File a = new File(web, "a.txt");
        Files.write(a.toPath(), "version 1".getBytes());
        Files.write(new File(home, "lib/rdserver.jar").toPath(), jar("[2024-01-10 first : one]"));

        Map<String, byte[]> files = new HashMap<>();
        files.put("/UpdateFiles/RDServer/bin/rdserver.jar", jar("[2024-01-10 first : one]", "[2024-02-20 second : two]"));
        files.put("/UpdateFiles/RDServer/a.txt", "version 2!".getBytes());
        // FileList.txt names the file to fetch, followed by '|'. FileSize.txt gives 10, the byte
        // length of "version 2!".
        files.put("/FileList.txt", "http://127.0.0.1/UpdateFiles/RDServer/a.txt|".getBytes());
        files.put("/FileSize.txt", "10\n".getBytes());
        HttpServer http = TestConf.http(files);
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        TestConf.set(home, "updatebackup.properties", "update.smartupdateurl", url);
        try {
            UpgradeManagerImpl upgrade = new UpgradeManagerImpl();
            ServerUpgradeInfo info = upgrade.getServerUpgradeInfo();
            // The remote jar has one change entry more than the local jar, and its expected
            // version is one step higher.
            assertEquals(0.00102f, info.getLocalVersion(), 1e-7);
            assertEquals(0.00103f, info.getRemoteVersion(), 1e-7);
            // The date and the version text come from the remote jar's last entry: the date alone,
            // and the part before " : " trimmed.
            assertEquals("2024-02-20", info.getRemoteCreateDate());
            assertEquals("2024-02-20 second", info.getRemoteThisVersionInfo().trim());

            List<String> events = new ArrayList<>();
            upgrade.upgradeServer(e -> events.add(e.getMessage()));
            assertEquals("version 2!", new String(Files.readAllBytes(a.toPath())));
            // UpdateComplete must be the last event. Events for each file start with
            // UpdateCompleteFile=.
            assertEquals("UpdateComplete", events.get(events.size() - 1));
            assertTrue(events.stream().anyMatch(m -> m.startsWith("UpdateCompleteFile=")), events.toString());
            assertEquals("", upgrade.getUpgradeServerResult().getFailMessage());

            UpgradeRecoveryManagerImpl recovery = new UpgradeRecoveryManagerImpl();
            // Upgrade dates come as one string joined by '|'. This single upgrade gives one date,
            // which is passed back to choose what to restore.
            String[] dates = recovery.getUpgradeRecoveryInfo().getUpgradeDate().split("\\|");
            assertEquals(1, dates.length);
            List<String> recovered = new ArrayList<>();
            recovery.recoverServer(e -> recovered.add(e.getMessage()), new UpgradeRecoveryInfo(dates[0]));
            assertEquals("version 1", new String(Files.readAllBytes(a.toPath())));
            assertTrue(recovered.get(recovered.size() - 1).startsWith("RecoveryCompleteFile="));
            assertTrue(recovery.getRecoveryResult().isOK());
        } finally {
            // stop(0) shuts the server at once, without waiting for open exchanges.
            http.stop(0);
        }
    }
}
