/*
 * Serializable description of the server, as ServerInfoManager.getServerInformation returns it. It
 * holds a version string, a user licence count and two independent boolean flags, all set in the
 * constructor with no setters.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class ServerInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serverVersion;
    private boolean unicodeVersion;
    private int licenseUser;
    private boolean liteVersion;

    /**
     * Argument order is version, unicode flag, licence count, lite flag. Both flags are booleans,
     * so swapping them still compiles.
     */
    public ServerInformation(String serverVersion, boolean unicodeVersion, int licenseUser, boolean liteVersion) {
        this.serverVersion = serverVersion;
        this.unicodeVersion = unicodeVersion;
        this.licenseUser = licenseUser;
        this.liteVersion = liteVersion;
    }

    public String getServerVersion() { return serverVersion; }
    public boolean isUnicodeVersion() { return unicodeVersion; }
    /** 0 means unlimited. */
    public int getLicenseUser() { return licenseUser; }
    public boolean isLiteVersion() { return liteVersion; }
}
