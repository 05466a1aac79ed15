/*
 * Accepts connections on the local DM port and starts one WebHandler for each, on a daemon thread.
 * It also turns the companion's notices into events. start must run before anything is accepted.
 * setSyncSocket links the ScheduleSyncSocket whose alive state and death listeners these notices
 * update.
 */
package m2soft.rdsystem.server.dm.schedulesync;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import m2soft.rdsystem.server.dm.Server;
import m2soft.rdsystem.server.dm.WebHandler;

/**
 * The local DM port (localdm.port): each connection goes to a dm.WebHandler ('R' commands, /dm/ pages).
 */
public class ScheduleSyncServer implements Server, Runnable {

	int port;
	ServerSocket serverSocket = null;
	ScheduleSyncSocket syncSocket = null;
	Vector listeners = new Vector();

	public ScheduleSyncServer(int port) {
		this.port = port;
	}

	public void addResurrectionListener(ResurrectionListener l) {
		listeners.addElement(l);
	}

	public void setSyncSocket(ScheduleSyncSocket syncSocket) {
		this.syncSocket = syncSocket;
	}

	public void start() throws IOException {
		// The port is bound here, so a port already in use makes start throw an IOException.
		serverSocket = new ServerSocket(port);
		Thread t = new Thread(this, "RDServer DM-ScheduleSyncServer:" + port);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		while (true) {
			try {
				Socket soc = serverSocket.accept();
				new WebHandler(this, soc).start();
			} catch (IOException e) {
				// Any accept failure ends the loop, and no connection is handled after that.
				break;
			}
		}
	}

	public void fireDmResurrection(String ip, int port) {
		if (syncSocket != null)
			syncSocket.alive = Boolean.TRUE;
		ResurrectionEvent re = new ResurrectionEvent(this, ip, port);
		for (int i = 0; i < listeners.size(); i++)
			((ResurrectionListener) listeners.elementAt(i)).companionResurrected(re);
	}

	/** the companion says it stops: the sync socket's death listeners hear it */
	public void companionDied(String ip, int port) {
		if (syncSocket != null)
			syncSocket.fireDeath(ip, port, null);
	}
}
