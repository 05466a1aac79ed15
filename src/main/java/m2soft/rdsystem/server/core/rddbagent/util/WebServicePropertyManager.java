/*
 * Keeps one lazily loaded settings object for the web-service configuration, built from a fixed
 * file name in the configuration directory. getInstance is synchronized, so the first load happens
 * only once.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import m2soft.rdsystem.server.Server;

/** webservice.properties, the web services (wsdlurl, pkgname). Loads RDUtil.getPropDir() + "/webservice.properties" on first use. */
public class WebServicePropertyManager extends RdProperties {
	static final long serialVersionUID = 1L;
	private static WebServicePropertyManager instance = null;

	public static synchronized WebServicePropertyManager getInstance() {
		if (instance == null) {
			load(RDUtil.getPropDir() + "/webservice.properties");
		}
		return instance;
	}

	private static void load(String path) {
		instance = new WebServicePropertyManager();
		Server.debugPrint("Loading \"" + path + "\"");
		instance.loadFromFile(path);
	}
}
