/*
 * Sends one schedule id to the DM companion over a new socket from ScheduleSyncSocket.open and
 * reports whether the companion accepted it.
 */
package m2soft.rdsystem.server.dm.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import m2soft.rdsystem.server.dm.schedulesync.ScheduleSyncSocket;

/**
 * Hands a schedule id to the DM companion ('R','W'); true when it took it.
 */
public class SidSendHandler {

	int sid;
	ScheduleSyncSocket socket;

	public SidSendHandler(int sid, ScheduleSyncSocket socket) {
		this.sid = sid;
		this.socket = socket;
	}

	public boolean process() throws Exception {
		Socket soc = socket.open();
		try {
			DataOutputStream out = new DataOutputStream(soc.getOutputStream());
			out.write('R');
			out.write('W');
			// The id goes as its decimal UTF string, so 42 is sent as "42".
			out.writeUTF(String.valueOf(sid));
			out.flush();
			// Only the exact reply "true" gives true. The finally block closes the socket on
			// failure as well.
			return new DataInputStream(soc.getInputStream()).readUTF().equals("true");
		} finally {
			soc.close();
		}
	}
}
