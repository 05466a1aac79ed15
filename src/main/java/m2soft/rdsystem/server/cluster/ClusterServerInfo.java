package m2soft.rdsystem.server.cluster;

/**
 * A cluster server: host and HTTP port.
 */
public class ClusterServerInfo {

	String server;
	int port;

	public ClusterServerInfo(String server, int port) {
		this.server = server;
		this.port = port;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}
}
