package m2soft.rdsystem.server.upgrade;

import m2soft.rdsystem.server.master.properties.Version;
import m2soft.rdsystem.server.update.RDServerUpdateImpl;

/** The installed server's SmartUpdate state (update.LocalInfo) in the form UpdateManagerImpl reads. */
class LocalInfo {

    private m2soft.rdsystem.server.update.LocalInfo info;

    LocalInfo() throws Exception {
        info = new RDServerUpdateImpl().getLocalInfo();
    }

    Version getVersion() {
        return new Version(info.getVersion(), info.getCreateDate(), info.getServerID());
    }
}
