/*
 * Tracks which other cluster servers answer and sends them report signals. The constructor parses
 * server.cluster into this server's ID and peer list and probes every peer once. While clustering
 * is set, it starts a daemon thread that re-probes every 10 seconds. Each probe round replaces
 * alives and passes it to SessionServerManager, and send posts to the peers in alives.
 */
package m2soft.rdsystem.server.cluster;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.session.SessionServerManager;

/**
 * 클러스터 서버 관리자. rd.properties server.cluster = 이 서버 ID,host:port,host:port... (다른 서버들의 HTTP 포트);
 * 비어 있으면 클러스터링을 하지 않는다. 10초마다 X 명령 1 로 다른 서버들이 살아있는지 보고, 응답한 서버들을
 * 세션 서버에 넘긴다. alive/done 신호는 살아있는 서버들에 opcode 99 (RDClient=RD.ClusterClient) 로 보낸다.
 */
public class ClusterServerManager implements Runnable {

	String serverID = "";
	ClusterServerInfo[] infos = new ClusterServerInfo[0];
	ClusterServerInfo[] alives = new ClusterServerInfo[0];
	Thread thread = null;
	RdFileLogger log = RdLogManager.getInstance().getClusteringLog();

	public ClusterServerManager() {
		String[] s = RdPropertyManager.getInstance().getProperty("server.cluster", "").split(",");
		// The first comma-separated item is this server's ID, so "A,h1:8282,h2:8283" gives ID A
		// and two peers; an empty property gives no peers and no thread.
		serverID = s[0].trim();
		infos = new ClusterServerInfo[s.length - 1];
		for (int i = 1; i < s.length; i++) {
			int c = s[i].lastIndexOf(':');
			infos[i - 1] = new ClusterServerInfo(s[i].substring(0, c).trim(), Integer.parseInt(s[i].substring(c + 1).trim()));
		}
		// This runs before the thread starts, so the constructor blocks until every peer has
		// answered or timed out.
		checkAlive();
		if (isClustering()) {
			thread = new Thread(this, "RDServer ClusterServerManager");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void run() {
		while (thread != null) {
			try {
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				break;
			}
			checkAlive();
		}
	}

	/** X 명령 1 에 1 을 답하는 서버들을 살아있는 서버로 세션 서버에 넘긴다. */
	void checkAlive() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < infos.length; i++) {
			// A peer counts as alive only if the first byte it answers with is 1; refused
			// connections, timeouts and other replies drop it silently for this round.
			try (Socket soc = connect(infos[i])) {
				soc.getOutputStream().write(new byte[] { 0x58, 0x01, 0x01, 0x01 });
				if (soc.getInputStream().read() == 1)
					list.add(infos[i]);
			} catch (Exception e) {
			}
		}
		ClusterServerInfo[] now = (ClusterServerInfo[]) list.toArray(new ClusterServerInfo[0]);
		// Both arrays hold the same objects from infos, so they match when the same peers answer
		// in the same order; only changes are logged.
		if (!Arrays.equals(now, alives))
			log.log("alive cluster servers: " + toString(now));
		alives = now;
		SessionServerManager.setAliveSessionInfos(now);
	}

	Socket connect(ClusterServerInfo info) throws Exception {
		Socket soc = new Socket();
		// Connecting waits at most 3 seconds and each read at most 10 seconds, which bounds how
		// long one probe or signal can block.
		soc.connect(new InetSocketAddress(info.getServer(), info.getPort()), 3000);
		soc.setSoTimeout(10000);
		return soc;
	}

	public boolean isClustering() {
		return !serverID.equals("") || infos.length > 0;
	}

	public String getServerID() {
		return serverID;
	}

	public String getClusteringInfoToStirng() {
		return "Clustering: server id=" + serverID + ", servers=" + toString(infos) + ", alive=" + toString(alives);
	}

	String toString(ClusterServerInfo[] a) {
		String s = "";
		for (int i = 0; i < a.length; i++)
			s += (i == 0 ? "" : ",") + a[i].getServer() + ":" + a[i].getPort();
		return "[" + s + "]";
	}

	public ClusterServerInfo[] getClusterInfos() {
		return infos;
	}

	/** 리포트(rdid)가 이 서버에서 진행 중임을 다른 서버들에 알린다 */
	public void sendAliveSignal(String pathinfo, String rdid) {
		send(pathinfo, rdid);
	}

	/** 리포트(rdid)가 끝났음을 다른 서버들에 알린다 (RDID "-rdid") */
	public void sendReportDoneSignal(String pathinfo, String rdid) {
		send(pathinfo, "-" + rdid);
	}

	void send(String pathinfo, String rdid) {
		String body = "opcode=99&pwkey=" + RDDBAgent.PWKEY_VIEWER + "&User-Agent=" + RDDBAgent.USER_AGENT + "&RDClient=RD.ClusterClient";
		// Copied to a local because checkAlive may replace alives while this loop runs.
		ClusterServerInfo[] a = alives;
		for (int i = 0; i < a.length; i++) {
			try (Socket soc = connect(a[i])) {
				OutputStream out = soc.getOutputStream();
				// The RDID header carries the report ID; for the done signal it has a leading
				// dash, so report r1 is sent as "-r1".
				out.write(("POST " + pathinfo + " HTTP/1.0\r\nRDID: " + rdid + "\r\nContent-Type: application/x-www-form-urlencoded\r\n"
						+ "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes("8859_1"));
				out.flush();
				// readAllBytes waits until the peer closes the connection; only the text after the
				// header's blank line is logged.
				String reply = new String(soc.getInputStream().readAllBytes(), "8859_1");
				log.log("RDID " + rdid + " -> " + a[i].getServer() + ":" + a[i].getPort() + " " + reply.substring(reply.indexOf("\r\n\r\n") + 4).trim());
			} catch (Exception e) {
				log.log("RDID " + rdid + " -> " + a[i].getServer() + ":" + a[i].getPort() + " " + e);
			}
		}
	}

	public void stop() {
		Thread t = thread;
		thread = null;
		if (t != null)
			t.interrupt();
	}
}
