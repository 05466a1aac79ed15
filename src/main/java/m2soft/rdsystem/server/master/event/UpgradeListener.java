/*
 * Receives UpgradeEvent progress reports; any exception goes to the caller.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface UpgradeListener extends EventListener {

    public void upgraded(UpgradeEvent event) throws Exception;
}
