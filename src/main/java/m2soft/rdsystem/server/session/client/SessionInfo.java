/*
 * Identifies a cluster server by host and port; equals and hashCode both use the host's
 * String.valueOf and the port, so the two stay consistent.
 */
package m2soft.rdsystem.server.session.client;

/**
 * A server of the session cluster: host and HTTP port.
 */
public class SessionInfo {

	String server = null;
	int port = 0;

	public SessionInfo(String server, int port) {
		this.server = server;
		this.port = port;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public boolean equals(Object o) {
		// String.valueOf lets a null server be compared without throwing; two null servers with
		// the same port are equal.
		return o instanceof SessionInfo && port == ((SessionInfo) o).port && String.valueOf(server).equals(String.valueOf(((SessionInfo) o).server));
	}

	public int hashCode() {
		return String.valueOf(server).hashCode() + port;
	}

	public String toString() {
		return server + ":" + port;
	}
}
