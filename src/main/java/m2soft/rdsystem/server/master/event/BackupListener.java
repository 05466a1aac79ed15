/*
 * Receives BackupEvents through backedUp; any exception goes to the caller.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface BackupListener extends EventListener {

    public void backedUp(BackupEvent event) throws Exception;
}
