/*
 * Declares a backup call that returns void, so its outcome comes back through the BackupListener
 * or getBackupServerResult.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.BackupListener;
import m2soft.rdsystem.server.master.properties.BackupServerResult;

public interface BackupManager {

    public void backupServer(BackupListener listener);

    public BackupServerResult getBackupServerResult();
}
