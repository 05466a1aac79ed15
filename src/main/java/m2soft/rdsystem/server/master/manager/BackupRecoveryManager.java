/*
 * getBackupRecoveryInfo supplies the BackupRecoveryInfo type that recoverServer takes back.
 * recoverServer returns void, so its outcome comes through the listener or getRecoveryResult.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.BackupRecoveryListener;
import m2soft.rdsystem.server.master.properties.BackupRecoveryInfo;
import m2soft.rdsystem.server.master.properties.BackupRecoveryResult;

public interface BackupRecoveryManager {

    public BackupRecoveryInfo getBackupRecoveryInfo();

    public void recoverServer(BackupRecoveryListener listener, BackupRecoveryInfo info);

    public BackupRecoveryResult getRecoveryResult();
}
