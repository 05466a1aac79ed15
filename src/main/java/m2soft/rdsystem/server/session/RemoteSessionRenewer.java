/*
 * Sends one session item, from a background thread, to every server in a list except this one. For
 * each SessionInfo whose server and port differ from the local pair, it opens a socket, writes a
 * fixed four-byte header ending in the command value, a one-byte length and the serialized item,
 * then waits for one reply byte. A failure on one server is printed and the loop moves on.
 */
package m2soft.rdsystem.server.session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

import m2soft.rdsystem.server.session.client.SessionInfo;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * Sends a session renewal to every other alive cluster server.
 */
public 	class RemoteSessionRenewer extends Thread {
	SessionInfo[] infos = null;
	SessionItem item = null;
	String localHostIp = null;
	/**
	 * Default only; the constructor always overwrites it.
	 */
	int localPort = 8282;
	int command = 0x04;
	public RemoteSessionRenewer(String localHostIp, int localPort, SessionInfo[] infos, SessionItem item){
		this.localHostIp = localHostIp;
		this.infos = infos;
		this.item = item;
		this.localPort = localPort;		
	}
	public void run(){
		
		// get serialized sessionItem byte array
		byte[] itemdata = item.getNetworkDataBytes();
		
		
		int size = infos.length;
		SessionInfo info = null;
		String server = null;
		for(int i=0; i<size; i++){	
			info = infos[i];
			server = info.getServer();	
			// skip this server itself
			if(localHostIp.equals(server) && localPort == info.getPort())
				continue;
			int port = info.getPort();
			Socket soc = null;
			try {		
				soc = new Socket(server, port);
				BufferedOutputStream out = new BufferedOutputStream(soc.getOutputStream());
				BufferedInputStream in = new BufferedInputStream(soc.getInputStream());
				// send renew session item
				out.write(0x58);
				out.write(0x01);
				out.write(0x01);
				out.write(command);
				// OutputStream.write(int) sends only the low eight bits, so this byte equals the
				// item length only for items up to 255 bytes.
				out.write(itemdata.length);
				out.write(itemdata);
				out.flush();
				// read reply
				in.read();
				// Reached once the peer sends a byte or closes; the reply value is not checked.
				in.close();
				out.close();
				soc.close(); 			
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes again in case an exception skipped the close above; closing an already
				// closed Socket has no effect.
				try {
					if(soc != null) 
						soc.close();
				} catch (Exception e1) {
				}
			}
		}
	}
}
