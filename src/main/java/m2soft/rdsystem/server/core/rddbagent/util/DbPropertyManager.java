/*
 * Creates one DbPropertyManager on the first getInstance and fills it from RDUtil.getDbPropPath();
 * later calls return that same object without reloading.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import m2soft.rdsystem.server.Server;

/** db.properties, the database services. Loads RDUtil.getDbPropPath() on first use. */
public class DbPropertyManager extends RdProperties {
	static final long serialVersionUID = 1L;
	private static DbPropertyManager instance = null;

	public static synchronized DbPropertyManager getInstance() {
		if (instance == null) {
			load(RDUtil.getDbPropPath());
		}
		return instance;
	}

	private static void load(String path) {
		instance = new DbPropertyManager();
		Server.debugPrint("Loading \"" + path + "\"");
		instance.loadFromFile(path);
	}
}
