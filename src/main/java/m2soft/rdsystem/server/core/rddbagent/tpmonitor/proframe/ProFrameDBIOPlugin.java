/*
 * Serves the units of the WebT service PFDBIO as its service list. Design lookups and calls are
 * delegated to WebTPlugin with PFDBIO fixed as the service.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.WebTPlugin;

/**
 * ProFrame DBIO modules, called on Tmax through WebT: they are the units of the WebT service PFDBIO
 * (webt.properties), with their parameters and result columns.
 * */
public class ProFrameDBIOPlugin extends WebTPlugin
{
	public static final String DBIO_SERVICE = "PFDBIO";

	public ProFrameDBIOPlugin() throws Exception
	{
		super();
	}

	public String[] getServiceList() throws Exception
	{
		String[] units = getServiceUnit(DBIO_SERVICE);
		// A service with no units gives an empty list instead of null.
		return units == null ? new String[0] : units;
	}

	public DesignParamInfo getDesignParamInfo(String dbioName) throws Exception
	{
		return getDesignParamInfo(DBIO_SERVICE, dbioName);
	}

	public DesignMetaInfo getDesignMetaInfo(String dbioName) throws Exception
	{
		return getDesignMetaInfo(DBIO_SERVICE, dbioName);
	}

	public void service(RDOutputStream o, RDOutputStreamWriter out, String name, String unit, ArgumentInfo[] argumentInfos) throws Exception
	{
		// Whatever name is passed, the call runs the given unit on PFDBIO and writes its result
		// through out.
		service(out, DBIO_SERVICE, unit, argumentInfos);
	}
}
