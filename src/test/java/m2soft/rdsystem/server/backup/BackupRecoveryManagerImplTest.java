package m2soft.rdsystem.server.backup;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.master.TestConf;
import m2soft.rdsystem.server.master.properties.BackupRecoveryInfo;

class BackupRecoveryManagerImplTest {

    @Test
    void listsBackupsAndRecoversOne() throws Exception {
        File home = TestHome.create();
        File web = TestConf.web(home);
        Files.write(new File(web, "a.txt").toPath(), "changed".getBytes());
        File saved = new File(home, "backup/All/20240102030405/RDServer/sub");
        saved.mkdirs();
        Files.write(new File(saved.getParentFile(), "a.txt").toPath(), "original".getBytes());
        Files.write(new File(saved, "b.txt").toPath(), "bee".getBytes());
        new File(home, "backup/All/20230101000000").mkdirs();
        new File(home, "backup/All/notes").mkdirs();

        BackupRecoveryManagerImpl manager = new BackupRecoveryManagerImpl();
        String[] dates = manager.getBackupRecoveryInfo().getBackupDate().split("\\|");
        assertEquals(2, dates.length);
        assertTrue(dates[1].startsWith("2024"), dates[1]);

        List<String> events = new ArrayList<>();
        manager.recoverServer(e -> events.add(e.getMessage()), new BackupRecoveryInfo(dates[1]));

        assertEquals("original", new String(Files.readAllBytes(new File(web, "a.txt").toPath())));
        assertEquals("bee", new String(Files.readAllBytes(new File(web, "sub/b.txt").toPath())));
        assertTrue(events.get(events.size() - 1).startsWith("BackupRecoveryCompleteFile="));
        assertTrue(manager.getRecoveryResult().isOK());
    }
}
