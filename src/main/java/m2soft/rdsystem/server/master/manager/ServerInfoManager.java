/*
 * Returns one ServerInformation value; the call may throw Exception.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.properties.ServerInformation;

public interface ServerInfoManager {

    public ServerInformation getServerInformation() throws Exception;
}
