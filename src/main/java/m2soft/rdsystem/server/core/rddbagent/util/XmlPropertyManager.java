package m2soft.rdsystem.server.core.rddbagent.util;

import m2soft.rdsystem.server.Server;

/** xml.properties, the xml services (list_url, service_url). Loads RDUtil.getXmlPropPath() on first use; init(path) loads another file only if none is loaded yet. */
public class XmlPropertyManager extends RdProperties {
	static final long serialVersionUID = 1L;
	private static XmlPropertyManager instance = null;

	public static synchronized XmlPropertyManager getInstance() {
		if (instance == null) {
			load(RDUtil.getXmlPropPath());
		}
		return instance;
	}

	public static synchronized void init(String path) throws Exception {
		if (instance == null) {
			load(path);
		}
	}

	private static void load(String path) {
		instance = new XmlPropertyManager();
		Server.debugPrint("Loading \"" + path + "\"");
		instance.loadFromFile(path);
	}
}
