/*
 * Contract for web service plugins. It works like DesignMetaInfoSource, but units come as
 * ServiceUnitInfo so overloads can be told apart. The plugin itself writes fetch results through
 * service.
 */
package m2soft.rdsystem.server.core.plugin;

import m2soft.rdsystem.server.RDOutputStreamWriter;

/** 웹서비스 플러그인: 메소드 목록을 ServiceUnitInfo 로 준다. */
public interface WebServiceDesignMetaInfoSource {

	public String[] getServiceList() throws Exception;

	public ServiceUnitInfo[] getServiceUnit(String serviceName) throws Exception;

	public DesignParamInfo getDesignParamInfo(String serviceName, String unitName) throws Exception;

	public DesignMetaInfo getDesignMetaInfo(String serviceName, String unitName) throws Exception;

	public void service(RDOutputStreamWriter out, String serviceName, String unitName, ArgumentInfo[] argumentInfos)
			throws Exception;
}
