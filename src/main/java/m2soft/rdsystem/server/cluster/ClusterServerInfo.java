package m2soft.rdsystem.server.cluster;

import m2soft.rdsystem.server.session.client.SessionInfo;

/**
 * A cluster server: host and HTTP port, as the session cluster's SessionInfo holds them.
 */
public class ClusterServerInfo extends SessionInfo {

	public ClusterServerInfo(String server, int port) {
		super(server, port);
	}
}
