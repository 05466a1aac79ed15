/*
 * Keeps one process-wide table from an id string to an open Connection, plus a parallel table from
 * the same id to the service name that connection belongs to. Removing an id drops both entries
 * and returns the connection to the ConnectionManager pool under that service name. The instance
 * methods synchronize on the singleton, so lookups and removals do not interleave.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;

/**
 * RDID 에 묶인 커넥션 (한 리포트의 여러 요청이 같은 커넥션을 쓴다). 세션 종료(99)에 풀로 돌려준다.
 */
public class SessionConManager {
	private static SessionConManager instance = new SessionConManager();
	private Hashtable connections = new Hashtable();
	/**
	 * Needed at removal time, because freeConnection has to know which service's pool receives the
	 * connection.
	 */
	private Hashtable services = new Hashtable();

	public static SessionConManager getInstance() {
		return instance;
	}

	public synchronized boolean isExist(String rdid) {
		return rdid != null && connections.containsKey(rdid);
	}

	public synchronized Connection getConnection(String rdid) {
		return rdid == null ? null : (Connection) connections.get(rdid);
	}

	public synchronized void removeSessionClient(String rdid) {
		if (rdid == null) return;
		Connection con = (Connection) connections.remove(rdid);
		String service = (String) services.remove(rdid);
		ConnectionManager cm = AgentProcess.getConnectionManager();
		// When there is no connection manager, the connection is only removed from the table and
		// not returned to a pool.
		if (con != null && cm != null) cm.freeConnection(service, con);
	}

	public static void removeAllClient() {
		// Iterates over a copy of the table, because removeSessionClient changes the live table
		// during the loop.
		for (Enumeration e = new Hashtable(instance.connections).keys(); e.hasMoreElements();)
			instance.removeSessionClient((String) e.nextElement());
	}
}
