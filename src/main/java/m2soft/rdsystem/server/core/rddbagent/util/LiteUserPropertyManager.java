package m2soft.rdsystem.server.core.rddbagent.util;

import m2soft.rdsystem.server.Server;

/** liteuser.properties (encrypted: user, password), the Lite version's login. Loads RDUtil.getPropDir() + "/liteuser.properties" on first use. */
public class LiteUserPropertyManager extends RdProperties {
	static final long serialVersionUID = 1L;
	private static LiteUserPropertyManager instance = null;

	public static synchronized LiteUserPropertyManager getInstance() {
		if (instance == null) {
			load(RDUtil.getPropDir() + "/liteuser.properties");
		}
		return instance;
	}

	private static void load(String path) {
		instance = new LiteUserPropertyManager();
		Server.debugPrint("Loading \"" + path + "\"");
		instance.loadFromFile(path);
	}
}
