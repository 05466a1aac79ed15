/*
 * Keeps one connection pool per service defined in db.properties; init builds the pools from
 * properties copied out of DbPropertyManager. Callers take a connection with getConnection and
 * must return it with freeConnection under the same service name. This keeps each pool's
 * checked-out count right and wakes threads waiting for a slot. The single instance is created
 * lazily; release tears everything down and clears it, while reloadConnectionManager rebuilds the
 * pools in place from the re-read file.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionHandler;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.logger.RdLogSweeper;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * db.properties 의 JDBC 커넥션 풀들.
 * drivers=드라이버 클래스(공백 구분), 서비스마다 <svc>.url, .user, .password, .maxconn(0 은 제한 없음),
 * .charset, .autocommit, .SearchAllSpMetaInfo, .useClobToVarchar.
 */
public class RDDBConManager implements ConnectionManager {
	public static boolean debug = false;
	/** 풀이 가득 찼을 때 커넥션을 기다리는 시간 (ms) */
	public static long waitTime = 10000;
	private static RDDBConManager instance = null;
	private Hashtable pools = new Hashtable();
	private boolean released = false;
	protected ErrorLogger errlog = RdLogManager.getInstance().getErrorLog();

	protected class Pool {
		String name, url, user, password, charset;
		int maxconn;
		boolean autocommit, searchAllSpMetaInfo, useClobToVarchar;
		Vector free = new Vector();
		int checkedOut = 0;
		String lastErrMsg = "";

		synchronized Connection getConnection() {
			// The deadline is fixed once, so repeated waits together last no longer than waitTime.
			long end = System.currentTimeMillis() + waitTime;
			while (true) {
				while (free.size() > 0) {
					// Idle connections are taken newest first. Each is checked for being open and
					// valid within 2 seconds, and a dead one is closed and dropped before the next
					// is tried.
					Connection con = (Connection) free.remove(free.size() - 1);
					try {
						if (!con.isClosed() && con.isValid(2)) {
							checkedOut++;
							return con;
						}
					} catch (Exception e) {
					}
					close(con);
				}
				// A maxconn of 0 or less means no limit; otherwise a new connection is opened only
				// while fewer than maxconn are out.
				if (maxconn <= 0 || checkedOut < maxconn) {
					try {
						// Opening happens while the pool lock is held, so other callers of this
						// pool wait until it finishes. A failure records lastErrMsg and returns
						// null without waiting.
						Connection con = DriverManager.getConnection(url, user, password);
						if (!autocommit) con.setAutoCommit(false);
						checkedOut++;
						return con;
					} catch (Exception e) {
						lastErrMsg = ErrorMessage.get("00016") + " " + name + " " + e.getMessage();
						errlog.log(RDDBConManager.class.getName(), "getConnection", lastErrMsg, 0);
						return null;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					lastErrMsg = ErrorMessage.get("00016") + " " + name + " (maxconn=" + maxconn + ")";
					return null;
				}
				try {
					// Sleeps on this pool's monitor until freeConnection notifies or the time left
					// runs out, then loops to check the idle list and the limit again.
					wait(left);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}

		synchronized void freeConnection(Connection con) {
			// Returning the same connection twice is ignored, so checkedOut is not lowered twice.
			if (free.contains(con)) return;
			checkedOut--;
			free.add(con);
			notifyAll();
		}

		synchronized void release() {
			// Only idle connections are closed here; connections still out are closed when they
			// come back and their service no longer has a pool.
			for (int i = 0; i < free.size(); i++) close((Connection) free.get(i));
			free.clear();
		}

		CInfo info() {
			CInfo info = new CInfo();
			info.get1 = name;
			info.get2 = url;
			info.get3 = user;
			info.get4 = "";
			info.get5 = maxconn;
			info.get6 = free.size();
			info.get7 = checkedOut;
			return info;
		}
	}

	public static synchronized RDDBConManager getInstance() {
		if (instance == null) instance = new RDDBConManager();
		return instance;
	}

	/**
	 * The constructor calls getProperties, so a subclass can supply its own settings by overriding
	 * it.
	 */
	protected RDDBConManager() {
		init(getProperties());
	}

	/** 풀 설정: db.properties */
	protected Properties getProperties() {
		DbPropertyManager dp = DbPropertyManager.getInstance();
		Properties p = new Properties();
		for (int i = 0; dp.getPairs() != null && i < dp.getPairs().length; i++) {
			String key = dp.getPairs()[i].getKey();
			String value = key == null ? null : dp.getProperty(key);
			// Pairs with a null key or a null value are left out.
			if (value != null) p.setProperty(key, value);
		}
		return p;
	}

	private void init(Properties p) {
		// Driver class names may be separated by spaces, tabs, commas or semicolons; a driver that
		// fails to load is logged, and the others still load.
		StringTokenizer st = new StringTokenizer(p.getProperty("drivers", ""), " \t,;");
		while (st.hasMoreTokens()) {
			String driver = st.nextToken();
			try {
				Class.forName(driver);
			} catch (Throwable e) {
				errlog.log(getClass().getName(), "init", "JDBC driver not loaded: " + driver + " (" + e + ")", 0);
			}
		}
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (!key.endsWith(".url")) continue;
			Pool pool = new Pool();
			// The service name is the key without .url, so sales.url defines the pool sales.
			pool.name = key.substring(0, key.length() - 4);
			pool.url = p.getProperty(key).trim();
			pool.user = p.getProperty(pool.name + ".user");
			pool.password = p.getProperty(pool.name + ".password");
			pool.charset = p.getProperty(pool.name + ".charset", Message.get("RDUtil_CharSet"));
			try {
				pool.maxconn = Integer.parseInt(p.getProperty(pool.name + ".maxconn", "0").trim());
			} catch (NumberFormatException ex) {
				// A maxconn that is not a number falls back to 0, which means no limit.
				pool.maxconn = 0;
			}
			// Autocommit stays on unless the setting is false in any letter case.
			// SearchAllSpMetaInfo needs exactly 1, and useClobToVarchar needs true in any letter
			// case.
			pool.autocommit = !p.getProperty(pool.name + ".autocommit", "true").trim().equalsIgnoreCase("false");
			pool.searchAllSpMetaInfo = p.getProperty(pool.name + ".SearchAllSpMetaInfo", "0").trim().equals("1");
			pool.useClobToVarchar = p.getProperty(pool.name + ".useClobToVarchar", "false").trim().equalsIgnoreCase("true");
			pools.put(pool.name, pool);
			if (debug) Server.debugPrint("RDDBConManager : pool " + pool.name + " " + pool.url);
		}
	}

	/** 서비스의 풀 (없으면 null) */
	protected Pool pool(String service) {
		return service == null ? null : (Pool) pools.get(service);
	}

	public Connection getConnection(String service) {
		Pool pool = pool(service);
		// An unknown or null service gives null, and getLastErrMsg then explains why.
		return pool == null ? null : pool.getConnection();
	}

	public void freeConnection(String service, Connection con) {
		if (con == null) return;
		Pool pool = pool(service);
		// A connection whose service has no pool is closed instead of pooled.
		if (pool != null) pool.freeConnection(con);
		else close(con);
	}

	public String getLastErrMsg(String service) {
		Pool pool = pool(service);
		if (pool != null) return pool.lastErrMsg;
		String msg = ErrorMessage.get("00055");
		// After release the pools are gone, so every lookup lands here and the message says so.
		if (released) msg += " -  Destroy() already called";
		errlog.log(getClass().getName(), "getConnection", msg + "(" + service + ")", 0);
		return msg;
	}

	public String getCharSet(String service) {
		Pool pool = pool(service);
		return pool == null ? null : pool.charset;
	}

	public boolean isUseClobToVarchar(String service) {
		Pool pool = pool(service);
		return pool != null && pool.useClobToVarchar;
	}

	public boolean isSearchAllSpMetaInfo(String service) {
		Pool pool = pool(service);
		return pool != null && pool.searchAllSpMetaInfo;
	}

	public CInfo[] getPoolsInfo() {
		Vector v = new Vector(pools.values());
		CInfo[] ret = new CInfo[v.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = ((Pool) v.get(i)).info();
		return ret;
	}

	public CInfo getPoolInfo(String service) {
		Pool pool = pool(service);
		return pool == null ? null : pool.info();
	}

	private void releasePools() {
		for (Enumeration e = pools.elements(); e.hasMoreElements();) ((Pool) e.nextElement()).release();
		pools.clear();
	}

	public synchronized void release() {
		// Sessions, session clients, the log sweeper and the dummy data service are all stopped
		// before the pools close.
		RDSessionHandler.getInstance().allRemoveUsers();
		SessionConManager.removeAllClient();
		RdLogSweeper.sweeperStop();
		DummyDataManager.getInstance().stop();
		releasePools();
		synchronized (RDDBConManager.class) {
			// The singleton is cleared only if it is still this object, so the next getInstance
			// builds a fresh manager from the current settings.
			if (instance == this) instance = null;
		}
		Server.debugPrint("RDServer : Connection Pool release...");
		released = true;
	}

	public synchronized boolean reloadConnectionManager() {
		RDSessionHandler.getInstance().allRemoveUsers();
		SessionConManager.removeAllClient();
		releasePools();
		// Unlike release, this keeps the sweeper, the dummy data service and the singleton
		// running, and it re-reads db.properties from disk before building new pools.
		DbPropertyManager.getInstance().loadFromFile(RDUtil.getDbPropPath());
		init(getProperties());
		return true;
	}

	static void close(Connection con) {
		try {
			con.close();
		} catch (Exception e) {
		}
	}
}
