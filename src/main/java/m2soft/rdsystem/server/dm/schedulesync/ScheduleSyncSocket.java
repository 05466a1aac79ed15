/*
 * Talks to the DM companion over short TCP connections, one per command. Each command opens a
 * socket, writes 'R', a command letter and its fields, reads at most one reply and closes. A
 * daemon thread polls isAlive and tells the listeners the first state and each change after it.
 * The alive field is shared with ScheduleSyncServer, whose notices set it, so the poller reports
 * only changes it has not already heard about.
 */
package m2soft.rdsystem.server.dm.schedulesync;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import m2soft.rdsystem.server.dm.client.DMItem;

/**
 * Client of the DM companion's sync port ('R' commands), and the watcher of its life.
 */
public class ScheduleSyncSocket implements Runnable {

	String ip;
	int port;
	/**
	 * Pause between polls, in milliseconds. It is read on every loop, so a new value applies after
	 * the current sleep.
	 */
	int interval = 10000;
	/**
	 * Null until the first poll or notice, so the first poll always fires an event.
	 */
	Boolean alive = null;
	Vector deathListeners = new Vector();
	Vector resurrectionListeners = new Vector();

	public ScheduleSyncSocket(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public Socket open() throws IOException {
		Socket soc = new Socket();
		// The connect waits at most 5 s and each read at most 60 s. Either failure reaches the
		// caller as an IOException.
		soc.connect(new InetSocketAddress(ip, port), 5000);
		soc.setSoTimeout(60000);
		return soc;
	}

	/** 'R','U': the html, mrd and txt of the item; true when the companion answers OK */
	public boolean upload(DMItem item) throws IOException {
		// Wire order: three UTF strings; then html and mrd, each as an int length and its bytes;
		// then the txt section; then a zero image count.
		Socket soc = open();
		try {
			DataOutputStream out = new DataOutputStream(soc.getOutputStream());
			out.write('R');
			out.write('U');
			out.writeUTF(item.getID());
			out.writeUTF(item.getSubdir());
			out.writeUTF(item.getPureFilename());
			byte[] html = Files.readAllBytes(item.getHtmlFile().toPath());
			out.writeInt(html.length);
			out.write(html);
			byte[] mrd = Files.readAllBytes(item.getMrdFile().toPath());
			out.writeInt(mrd.length);
			out.write(mrd);
			File txt = item.getTxtFile();
			// An empty or missing txt sends length 0 and no chunk section.
			out.writeLong(txt.length());
			if (txt.length() != 0) {
				byte[] buf = new byte[8192];
				// The chunk size is announced first, then each chunk goes out with its own int
				// length. A 20000-byte file typically goes as 8192, 8192 and 3616, followed by the
				// zero below.
				out.writeInt(buf.length);
				FileInputStream in = new FileInputStream(txt);
				try {
					for (int n; (n = in.read(buf)) > 0;) {
						out.writeInt(n);
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.writeInt(0);
			}
			out.writeInt(0); // images
			out.flush();
			// Any reply other than "OK" returns false, and FileUploadThread then keeps the item
			// for a later run.
			return new DataInputStream(soc.getInputStream()).readUTF().equals("OK");
		} finally {
			soc.close();
		}
	}

	/** 'R','D': the companion deletes the item's files */
	public boolean delete(DMItem item) throws IOException {
		Socket soc = open();
		try {
			DataOutputStream out = new DataOutputStream(soc.getOutputStream());
			out.write('R');
			out.write('D');
			out.writeUTF(item.getID());
			out.writeUTF(item.getSubdir());
			out.writeUTF(item.getPureFilename());
			out.flush();
			return new DataInputStream(soc.getInputStream()).readUTF().equals("OK");
		} finally {
			soc.close();
		}
	}

	public void notifyDeath(String ip, int port) throws IOException {
		notice('X', ip, port);
	}

	public void notifyResurrection(String ip, int port) throws IOException {
		notice('R', ip, port);
	}

	/**
	 * A one-way notice: 'X' for death or 'R' for resurrection, followed by the ip and port it
	 * concerns. No reply is read.
	 */
	void notice(int command, String ip, int port) throws IOException {
		Socket soc = open();
		try {
			DataOutputStream out = new DataOutputStream(soc.getOutputStream());
			out.write('R');
			out.write(command);
			out.writeUTF(ip);
			out.writeInt(port);
			out.flush();
		} finally {
			soc.close();
		}
	}

	/** 'R','S': the companion starts its schedules */
	public boolean doScheduleRestart(String ip, int port) throws IOException {
		// Only the two command bytes are sent, whatever ip and port are passed. A reply byte of 1
		// means success; any other byte, or end of stream, gives false.
		Socket soc = open();
		try {
			soc.getOutputStream().write(new byte[] { 'R', 'S' });
			return soc.getInputStream().read() == 1;
		} finally {
			soc.close();
		}
	}

	/** 'R','A' answered by 'A' */
	boolean isAlive() {
		// Any IOException counts as not alive, including a refused connection or the 5 s connect
		// timeout.
		try {
			Socket soc = open();
			try {
				soc.getOutputStream().write(new byte[] { 'R', 'A' });
				return soc.getInputStream().read() == 'A';
			} finally {
				soc.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public void setAutoAliveCheckInterval(int ms) {
		interval = ms;
	}

	public void addDeathListener(DeathListener l) {
		deathListeners.addElement(l);
	}

	public void addResurrectionListener(ResurrectionListener l) {
		resurrectionListeners.addElement(l);
	}

	/**
	 * Each call starts another poller. The thread is a daemon, so it does not keep the JVM
	 * running.
	 */
	public void startAutoAliveCheck() {
		Thread t = new Thread(this, "RDServer DM-AliveCheck");
		t.setDaemon(true);
		t.start();
	}

	/** polls the companion; tells the listeners its first state and every change */
	public void run() {
		while (true) {
			boolean now = isAlive();
			// Events fire only on the first poll and on a change, so a companion that stays up or
			// down produces no repeats.
			if (alive == null || alive.booleanValue() != now) {
				alive = Boolean.valueOf(now);
				if (now) {
					ResurrectionEvent re = new ResurrectionEvent(this, ip, port);
					for (int i = 0; i < resurrectionListeners.size(); i++)
						((ResurrectionListener) resurrectionListeners.elementAt(i)).companionResurrected(re);
				} else {
					fireDeath(ip, port, null);
				}
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	void fireDeath(String ip, int port, DMItem item) {
		// The companion is marked dead before the listeners run, so the next successful poll fires
		// a resurrection.
		alive = Boolean.FALSE;
		DeathEvent de = new DeathEvent(this, ip, port, item);
		for (int i = 0; i < deathListeners.size(); i++)
			((DeathListener) deathListeners.elementAt(i)).companionDied(de);
	}
}
