/*
 * Receives BackupRecoveryEvents; any exception goes to the caller.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface BackupRecoveryListener extends EventListener {

    public void backupRecovered(BackupRecoveryEvent event) throws Exception;
}
