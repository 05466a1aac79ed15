package m2soft.rdsystem.server.session;

import m2soft.rdsystem.server.master.manager.SessionManager;

/**
 * The console's session manager; the session server's state is in SessionServerManager.
 */
public class SessionManagerImpl implements SessionManager {

	public SessionManagerImpl() {
	}
}
