/*
 * Receives UpgradeRecoveryEvents; any exception goes to the caller.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface UpgradeRecoveryListener extends EventListener {

    public void upgradeRecovered(UpgradeRecoveryEvent event) throws Exception;
}
