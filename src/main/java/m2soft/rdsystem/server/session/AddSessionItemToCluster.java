package m2soft.rdsystem.server.session;

import m2soft.rdsystem.server.session.client.SessionInfo;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * Sends a new session item to every other alive cluster server (they add it locally, command 5).
 */
public class AddSessionItemToCluster extends RemoteSessionRenewer {
	public AddSessionItemToCluster(String localHostIp, int localPort, SessionInfo[] infos, SessionItem item){
		super(localHostIp, localPort, infos, item);
		command = 0x05;
	}
}
