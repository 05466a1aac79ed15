/*
 * Mirrors BackupRecoveryManager for upgrades. The UpgradeRecoveryInfo from getUpgradeRecoveryInfo
 * is passed back to recoverServer, whose outcome comes through the listener or getRecoveryResult.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.UpgradeRecoveryListener;
import m2soft.rdsystem.server.master.properties.UpgradeRecoveryInfo;
import m2soft.rdsystem.server.master.properties.UpgradeRecoveryResult;

public interface UpgradeRecoveryManager {

    public UpgradeRecoveryInfo getUpgradeRecoveryInfo();

    public void recoverServer(UpgradeRecoveryListener listener, UpgradeRecoveryInfo info);

    public UpgradeRecoveryResult getRecoveryResult();
}
