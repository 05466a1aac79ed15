/*
 * Tracks logged-in users in a Hashtable keyed by id, ip and file. A repeated login with the same
 * three values replaces the earlier entry, and a logout removes it.
 */
package m2soft.rdsystem.server.core.rddbagent;

import java.util.Hashtable;
import java.util.Properties;

import m2soft.rdsystem.server.master.manager.UserStatusManager;

/**
 * 현재 접속 중인 사용자 표 (id, ip, file|f, now). 마스터 콘솔이 getUsers()로 본다.
 */
public class UserStatusManagerImpl implements UserStatusManager {
	private Hashtable users = new Hashtable();

	public void loggedIn(Properties user) {
		users.put(key(user), user);
	}

	public void loggedOut(Properties user) {
		users.remove(key(user));
	}

	public Properties[] getUsers() {
		return (Properties[]) users.values().toArray(new Properties[0]);
	}

	private static String key(Properties p) {
		// Falls back to property f when file is absent. With id=u1, ip=h1 and f=a.mrd the key is
		// u1|h1|a.mrd, and missing values become empty.
		String file = p.getProperty("file", p.getProperty("f", ""));
		return p.getProperty("id", "") + "|" + p.getProperty("ip", "") + "|" + file;
	}
}
