/*
 * Tracks open report sessions in two tables keyed by RDID: one holds the session info and one the
 * time of last use. A daemon thread removes every 10 seconds the sessions idle past the timeout.
 * addUser and removeUser update both tables together, log the new count, and notify the
 * UserStatusManager if one is set. The table methods synchronize on the instance, so the sweep and
 * request threads do not interleave.
 */
package m2soft.rdsystem.server.core.rddbagent.session;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.UC;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.manager.UserStatusManager;

/**
 * 열려 있는 리포트 세션(RDID) 표. rd.properties server.sessiontimeout(분, 기본 3) 동안
 * 요청이 없는 세션은 쓰레드가 지운다. 세션의 시작/끝은 UserStatusManager 에 알린다.
 */
public class RDSessionHandler implements Runnable {
	public static boolean debug = false;
	private static RDSessionHandler instance = null;
	private static Thread thread = null;
	private static UserStatusManager userStatusManager = null;
	private Hashtable users = new Hashtable();
	private Hashtable times = new Hashtable();
	private long timeout;

	private RDSessionHandler() {
		int min = RdPropertyManager.getInstance().getInt("server.sessiontimeout");
		// Converts minutes to milliseconds; zero or a negative value falls back to 3. For example,
		// 5 becomes 300000.
		timeout = (min <= 0 ? 3 : min) * 60000L;
	}

	public static synchronized RDSessionHandler getInstance() {
		if (instance == null) instance = new RDSessionHandler();
		// After stopThread, the next getInstance starts a new sweep thread.
		if (thread == null) {
			thread = new Thread(instance, "RDServer RDSessionHandler");
			thread.setDaemon(true);
			thread.start();
		}
		return instance;
	}

	public static synchronized void stopThread() {
		Thread t = thread;
		thread = null;
		// thread is cleared first so that run's loop ends even if the interrupt arrives outside
		// sleep.
		if (t != null) t.interrupt();
	}

	public static void setUserStatusManager(UserStatusManager manager) {
		userStatusManager = manager;
	}

	public static UserStatusManager getUserStatusManager() {
		return userStatusManager;
	}

	/** 있는 세션이면 시간을 갱신하고 true */
	public synchronized boolean touch(String rdid) {
		if (!users.containsKey(rdid)) return false;
		times.put(rdid, new Long(System.currentTimeMillis()));
		return true;
	}

	public synchronized void addUser(String rdid, Properties info) {
		users.put(rdid, info);
		times.put(rdid, new Long(System.currentTimeMillis()));
		UC.log("in|" + rdid + "|" + users.size());
		if (userStatusManager != null) userStatusManager.loggedIn(info);
	}

	public synchronized void removeUser(String rdid) {
		Properties info = (Properties) users.remove(rdid);
		times.remove(rdid);
		// An unknown RDID returns before logging, so removing a session twice notifies only once.
		if (info == null) return;
		UC.log("out|" + rdid + "|" + users.size());
		if (userStatusManager != null) userStatusManager.loggedOut(info);
	}

	public synchronized int getUserCount() {
		return users.size();
	}

	public synchronized void allRemoveUsers() {
		// Iterates over a copy, because removeUser changes users during the loop.
		for (Enumeration e = new Hashtable(users).keys(); e.hasMoreElements();)
			removeUser((String) e.nextElement());
	}

	synchronized void removeExpired(long now) {
		for (Enumeration e = new Hashtable(times).keys(); e.hasMoreElements();) {
			String rdid = (String) e.nextElement();
			// The test is strictly greater. With the default 180000 ms, a session last touched at
			// time 0 goes at the first sweep where now exceeds 180000, which can be up to about 10
			// s later.
			if (now - ((Long) times.get(rdid)).longValue() > timeout) removeUser(rdid);
		}
	}

	public void run() {
		Thread me = Thread.currentThread();
		// The loop ends once stopThread has replaced or cleared the static thread.
		while (thread == me) {
			try {
				Thread.sleep(10000);
				removeExpired(System.currentTimeMillis());
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				// Other errors are logged and the sweep goes on.
				RdLog.Log(getClass().getName(), "run", e, 2);
			}
		}
	}
}
