/*
 * Keeps one lazily created settings object for the log configuration. getInstance is synchronized,
 * so concurrent first calls load the file only once, and every later call returns that same
 * object.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import m2soft.rdsystem.server.Server;

/** log.properties, the log settings. Loads RDUtil.getLogPropPath() on first use. */
public class LogPropertyManager extends RdProperties {
	static final long serialVersionUID = 1L;
	private static LogPropertyManager instance = null;

	public static synchronized LogPropertyManager getInstance() {
		if (instance == null) {
			load(RDUtil.getLogPropPath());
		}
		return instance;
	}

	private static void load(String path) {
		instance = new LogPropertyManager();
		Server.debugPrint("Loading \"" + path + "\"");
		instance.loadFromFile(path);
	}
}
