/*
 * Groups the update calls: read the local and remote Version, check the license, and fetch change
 * and update lists as raw ArrayLists. It also builds the update file list as a SyncResult and runs
 * updateServer, which returns void and reports only through its two listeners.
 */
package m2soft.rdsystem.server.master.manager;

import java.util.ArrayList;

import m2soft.rdsystem.server.master.event.ErrorListener;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.event.UpdateListener;
import m2soft.rdsystem.server.master.properties.Version;

public interface UpdateManager {

    public Version getLocalVersion();

    public Version getRemoteVersion();

    public boolean checkLicense();

    public ArrayList getChangeList();

    public ArrayList getUpdateList();

    public SyncResult makeUpdateFileList();

    public void updateServer(UpdateListener updateListener, ErrorListener errorListener);
}
