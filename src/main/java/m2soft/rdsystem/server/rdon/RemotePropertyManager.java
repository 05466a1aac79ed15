/*
 * Lazily builds one shared property set, loaded from remote.properties in the property directory,
 * for the remote classes. getInstance uses double-checked locking. The volatile instance is
 * assigned only after loading completes, so any thread that sees it non-null also sees the loaded
 * properties.
 */
package m2soft.rdsystem.server.rdon;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

public class RemotePropertyManager extends RdProperties {

    static final long serialVersionUID = -2611986965274987564L;

    private static volatile RemotePropertyManager instance = null;

    /**
     * Class object used as the lock in getInstance, resolved by name the first time it is needed.
     */
    static Class remotePropertyManagerClass;

    private RemotePropertyManager() {
    }

    public static RemotePropertyManager getInstance() {
        if (instance == null) {
            synchronized (remotePropertyManagerClass == null
                ? remotePropertyManagerClass =
                    classForName(
                        "m2soft.rdsystem.server.rdon.RemotePropertyManager")
                : remotePropertyManagerClass) {
                if (instance == null) {
                    RemotePropertyManager manager = new RemotePropertyManager();
                    manager.loadFromFile(
                        RDUtil.getPropDir() + "/remote.properties");
                    instance = manager;
                    Server.debugPrint(
                        "Loading \""
                            + RDUtil.getPropDir()
                            + "/remote.properties"
                            + "\"");
                }
            }
        }

        return instance;
    }

    /**
     * Calls decode on the loaded instance; getInstance must have run first, otherwise instance is
     * null and the resulting exception is only printed.
     */
    public static void decodeInstance() {
        try {
            instance.decode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so getInstance needs no
     * checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
