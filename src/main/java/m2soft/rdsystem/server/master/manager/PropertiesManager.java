package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

/** Reads and writes the setting files of the conf directory (rd.properties, ...). */
public interface PropertiesManager {

    public RdProperties getProperties(String fileName) throws Exception;

    public void setProperties(String fileName, RdProperties properties) throws Exception;
}
