/*
 * Carries the ip and port of a DM companion that is reachable, either from ScheduleSyncSocket's
 * poll or from ScheduleSyncServer's 'R' notice.
 */
package m2soft.rdsystem.server.dm.schedulesync;

import java.util.EventObject;

/**
 * The DM companion at ip:port is alive (again).
 */
public class ResurrectionEvent extends EventObject {

	static final long serialVersionUID = 1L;
	String ip;
	int port;

	public ResurrectionEvent(Object source, String ip, int port) {
		super(source);
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
