package m2soft.rdsystem.server.dm.schedulesync;

import java.util.EventObject;

import m2soft.rdsystem.server.dm.client.DMItem;

/**
 * The DM companion at ip:port is gone; the item being sent then, if any.
 */
public class DeathEvent extends EventObject {

	static final long serialVersionUID = 1L;
	String ip;
	int port;
	DMItem item;

	public DeathEvent(Object source, String ip, int port, DMItem item) {
		super(source);
		this.ip = ip;
		this.port = port;
		this.item = item;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public DMItem getDMItem() {
		return item;
	}
}
