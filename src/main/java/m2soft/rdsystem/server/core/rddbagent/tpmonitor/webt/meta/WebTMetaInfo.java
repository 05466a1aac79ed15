package m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.meta;

import java.util.Hashtable;

import m2soft.rdsystem.server.core.rddbagent.tpmonitor.meta.DesignInfo;

/**
 * One WebT service (a Tmax connection pool): address, field definition list, units and their design information
 * */
public class WebTMetaInfo
{
	private String name, tmaxIP, tmaxPort, fdlPath;
	private String[] serviceNames;
	private Hashtable designs;
	private DesignInfo serviceDesign;

	public WebTMetaInfo(String name, String tmaxIP, String tmaxPort, String fdlPath, String[] serviceNames, Hashtable designs, DesignInfo serviceDesign)
	{
		this.name = name;
		this.tmaxIP = tmaxIP;
		this.tmaxPort = tmaxPort;
		this.fdlPath = fdlPath;
		this.serviceNames = serviceNames;
		this.designs = designs;
		this.serviceDesign = serviceDesign;
	}

	public String getName()
	{
		return name;
	}

	public String getTmaxIP()
	{
		return tmaxIP;
	}

	public String getTmaxPort()
	{
		return tmaxPort;
	}

	public String getFDLpath()
	{
		return fdlPath;
	}

	public String[] getServiceNames()
	{
		return serviceNames;
	}

	/**
	 * Design information of a unit (the service's own when the unit has none); null unit: the service's
	 * */
	public DesignInfo getDesignInfo(String unitName)
	{
		if(unitName == null)
			return serviceDesign;

		for(int i=0; i<serviceNames.length; i++)
		{
			if(serviceNames[i].equals(unitName))
			{
				DesignInfo info = (DesignInfo)designs.get(unitName);
				return info != null ? info : serviceDesign;
			}
		}
		return null;
	}
}
