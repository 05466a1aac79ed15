/*
 * Reads and writes named settings files in the configuration directory. Each getProperties call
 * loads a fresh RdProperties from disk instead of sharing a cached object.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.File;

import m2soft.rdsystem.server.master.manager.PropertiesManager;

/** The setting files of the conf directory for the master console (read fresh, saved plain). */
public class PropertiesManagerImpl implements PropertiesManager {

    public RdProperties getProperties(String fileName) throws Exception {
        File f = getFile(fileName);
        if (!f.exists()) throw new java.io.FileNotFoundException(f.getPath());
        RdProperties p = new RdProperties();
        p.loadFromFile(f.getPath());
        return p;
    }

    public void setProperties(String fileName, RdProperties properties) throws Exception {
        properties.saveToFile(getFile(fileName).getPath(), false);
    }

    private File getFile(String fileName) {
        // Only the last path element of fileName is kept. For example, "../x/rd.properties"
        // resolves to rd.properties inside the configuration directory.
        return new File(RDUtil.getPropDir() + "/" + new File(fileName).getName());
    }
}
