/*
 * Offers upgrade info and a result object around upgradeServer. upgradeServer returns void and
 * reports through its UpgradeListener.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.UpgradeListener;
import m2soft.rdsystem.server.master.properties.ServerUpgradeInfo;
import m2soft.rdsystem.server.master.properties.UpgradeServerResult;

public interface UpgradeManager {

    public ServerUpgradeInfo getServerUpgradeInfo();

    public void upgradeServer(UpgradeListener listener);

    public UpgradeServerResult getUpgradeServerResult();
}
