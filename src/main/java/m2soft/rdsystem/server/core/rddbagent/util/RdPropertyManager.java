package m2soft.rdsystem.server.core.rddbagent.util;

import m2soft.rdsystem.server.Server;

/** rd.properties, the server settings. Loads RDUtil.getRdPropPath() on first use; init(path) loads another file only if none is loaded yet. */
public class RdPropertyManager extends RdProperties {
	static final long serialVersionUID = 1L;
	private static RdPropertyManager instance = null;

	public static synchronized RdPropertyManager getInstance() {
		if (instance == null) {
			load(RDUtil.getRdPropPath());
		}
		return instance;
	}

	public static synchronized void init(String path) throws Exception {
		if (instance == null) {
			load(path);
		}
	}

	private static void load(String path) {
		instance = new RdPropertyManager();
		Server.debugPrint("Loading \"" + path + "\"");
		instance.loadFromFile(path);
	}

	public static void decodeInstance() {
		getInstance().decode();
	}
}
