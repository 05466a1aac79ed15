package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.TextFileParamParser;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.WebTPlugin;

/**
 * ProFrame services (transactions), called on Tmax through WebT: each transaction code is a WebT service
 * listed in proframe.services (webt.properties), its units are the function codes, and its own
 * parameters and result columns are the transaction's.
 * */
public class ProFrameServicePlugin extends WebTPlugin
{
	public ProFrameServicePlugin() throws Exception
	{
		super();
	}

	public String[] getServiceList() throws Exception
	{
		return new TextFileParamParser().getProFrameServices();
	}

	/** function codes of a transaction */
	public String[] getServiceUnit(String txCode) throws Exception
	{
		String[] units = super.getServiceUnit(txCode);
		return units == null ? new String[0] : units;
	}

	public DesignParamInfo getDesignParamInfo(String txCode) throws Exception
	{
		return getDesignParamInfo(txCode, null);
	}

	public DesignMetaInfo getDesignMetaInfo(String txCode) throws Exception
	{
		return getDesignMetaInfo(txCode, null);
	}

	public void service(RDOutputStream o, RDOutputStreamWriter out, String txCode, String fnCode, ArgumentInfo[] argumentInfos) throws Exception
	{
		service(out, txCode, fnCode, argumentInfos);
	}
}
