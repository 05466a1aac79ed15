/*
 * Builds a home with a changed web file and some backup folders, then checks
 * BackupRecoveryManagerImpl's listing and recovery. It then checks a fresh backup by
 * BackupManagerImpl followed by the recovery of that backup. The listing is a '|'-joined string of
 * backup stamps, and recovery copies the chosen folder's RDServer tree back into the web
 * directory.
 */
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
        // An older stamped folder and a folder that is not a stamp; the listing must hold only the
        // two stamped ones, so "notes" is not counted.
        new File(home, "backup/All/20230101000000").mkdirs();
        new File(home, "backup/All/notes").mkdirs();

        BackupRecoveryManagerImpl manager = new BackupRecoveryManagerImpl();
        String[] dates = manager.getBackupRecoveryInfo().getBackupDate().split("\\|");
        assertEquals(2, dates.length);
        // The stamps are listed oldest first, so index 1 is the 2024 backup.
        assertTrue(dates[1].startsWith("2024"), dates[1]);

        List<String> events = new ArrayList<>();
        manager.recoverServer(e -> events.add(e.getMessage()), new BackupRecoveryInfo(dates[1]));

        assertEquals("original", new String(Files.readAllBytes(new File(web, "a.txt").toPath())));
        assertEquals("bee", new String(Files.readAllBytes(new File(web, "sub/b.txt").toPath())));
        assertTrue(events.get(events.size() - 1).startsWith("BackupRecoveryCompleteFile="));
        assertTrue(manager.getRecoveryResult().isOK());

        // a backup of many files, then its recovery: each answers success once every file is copied
        for (int i = 0; i < 60; i++) Files.write(new File(web, "f" + i + ".txt").toPath(), new byte[i == 0 ? 1 << 20 : 1000]);
        BackupManagerImpl backup = new BackupManagerImpl();
        backup.backupServer(e -> { });
        assertTrue(backup.getBackupServerResult().isOK(), backup.getBackupServerResult().getMessage());
        BackupRecoveryManagerImpl again = new BackupRecoveryManagerImpl();
        dates = again.getBackupRecoveryInfo().getBackupDate().split("\\|");
        // After the new backup the listing holds three stamps, and index 2, the newest, is the one
        // just made.
        again.recoverServer(e -> { }, new BackupRecoveryInfo(dates[2]));
        assertTrue(again.getRecoveryResult().isOK(), again.getRecoveryResult().getMessage());
        // a second recovery by the same manager copies only its own backup
        Files.write(new File(web, "f5.txt").toPath(), "new".getBytes());
        // Index 1 is the 2024 backup, which holds no f5.txt, so f5 keeps the text written just
        // before.
        again.recoverServer(e -> { }, new BackupRecoveryInfo(dates[1]));
        assertTrue(again.getRecoveryResult().isOK(), again.getRecoveryResult().getMessage());
        assertEquals("new", new String(Files.readAllBytes(new File(web, "f5.txt").toPath())));
    }
}
