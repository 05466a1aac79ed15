package m2soft.rdsystem.server.upgrade;

import java.util.ArrayList;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.master.properties.Version;
import m2soft.rdsystem.server.update.RDServerUpdateImpl;

/** The update server's SmartUpdate state (update.RemoteInfo) in the form UpdateManagerImpl reads. */
class RemoteInfo {

    private m2soft.rdsystem.server.update.RemoteInfo info;

    RemoteInfo() {
        info = new RDServerUpdateImpl().getRemoteInfo("");
    }

    Version getVersion() {
        return new Version(info.getVersion(), info.getCreateDate(), info.getServerID());
    }

    /** The change entries ("[yyyy-MM-dd subject : text]") of the remote version. */
    ArrayList getChangeList() {
        ArrayList list = new ArrayList();
        StringTokenizer st = new StringTokenizer(info.getThisVersionInfo(), "|");
        while (st.hasMoreTokens()) list.add(st.nextToken());
        return list;
    }
}
