package m2soft.rdsystem.server.session;

import m2soft.rdsystem.server.session.client.SessionInfo;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * Sends a session removal to every other alive cluster server (they remove it locally, command 3).
 */
public class RemoteSessionSweeper extends RemoteSessionRenewer {
	public RemoteSessionSweeper(String localHostIp, int localPort, SessionInfo[] infos, SessionItem item){
		super(localHostIp, localPort, infos, item);
		command = 0x03;
	}
}
