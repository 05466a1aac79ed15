package m2soft.rdsystem.server.cluster;

import m2soft.rdsystem.server.session.SessionServerManager;

/**
 * Cluster membership. No setting configures a cluster, so this server is alone: not clustering,
 * no live cluster servers (which it hands to the session server).
 */
public class ClusterServerManager {

	ClusterServerInfo[] infos = new ClusterServerInfo[0];

	public ClusterServerManager() {
		SessionServerManager.setAliveSessionInfos(infos);
	}

	public boolean isClustering() {
		return false;
	}

	public String getServerID() {
		return "";
	}

	public String getClusteringInfoToStirng() {
		return "Clustering: off (" + infos.length + " servers)";
	}

	public ClusterServerInfo[] getClusterInfos() {
		return infos;
	}

	public void sendAliveSignal(String pathinfo, String rdid) {
	}

	public void sendReportDoneSignal(String pathinfo, String rdid) {
	}

	public void stop() {
	}
}
