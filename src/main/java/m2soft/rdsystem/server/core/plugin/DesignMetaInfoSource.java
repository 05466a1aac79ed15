/*
 * Design-time lookups a plugin offers: service names, the unit names within a service, and the
 * parameter and column descriptions for each unit.
 */
package m2soft.rdsystem.server.core.plugin;

public interface DesignMetaInfoSource {

	public String[] getServiceList() throws Exception;

	public String[] getServiceUnit(String serviceName) throws Exception;

	public DesignParamInfo getDesignParamInfo(String serviceName, String unitName) throws Exception;

	public DesignMetaInfo getDesignMetaInfo(String serviceName, String unitName) throws Exception;
}
