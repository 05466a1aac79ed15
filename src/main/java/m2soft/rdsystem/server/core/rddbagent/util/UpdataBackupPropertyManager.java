/*
 * Keeps one shared property set for update and backup settings, loaded on first request from the
 * path RDUtil reports. getInstance calls init when the field is empty. init stores the new object
 * before loading the file, so a failed load leaves a non-null instance and rethrows, while
 * getInstance discards that exception.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import m2soft.rdsystem.server.Server;

public class UpdataBackupPropertyManager extends RdProperties {
    private static final boolean verbose = true;
    private static UpdataBackupPropertyManager m_instance;
    private static final String CONF_FILE = "/rdinstall.properties";

    /**
     * The reset is overwritten at once, since init assigns the constructed object to the same
     * field.
     */
    public UpdataBackupPropertyManager() {
        m_instance = null;
    }


    public static UpdataBackupPropertyManager getInstance() {
        if (m_instance == null) {
            try { init(RDUtil.getUpdateBackupPropPath()); } catch (Exception e) { }
        }

        return m_instance;
    }

    public static void init(String ErpDirPath) throws Exception {

        if (m_instance == null) {
            m_instance = new UpdataBackupPropertyManager();
            try {
                Server.debugPrint("Loading \"" + ErpDirPath + "\"");
                m_instance.loadFromFile(ErpDirPath);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("DdPropertyManager Loading  Exception ");
            }
        }
    }

    public static void decodeInstance() {
        try {
            m_instance.decode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
    }
}
