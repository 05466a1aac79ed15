/*
 * Serializable value holder that pairs the installed server's SmartUpdate id, version and create
 * date with the same three values from the remote server, plus the remote version text and
 * pre-message. Every field is set once by the constructor and then only read through getters, so
 * an instance does not change after it is built.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/** Local and remote SmartUpdate state; on an error the local server id holds the error and the create date the hint. */
public class ServerUpgradeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String localServerId, localCreateDate, remoteServerId, remoteCreateDate, remoteThisVersionInfo, remotePreMessage;
    /**
     * Versions are floats, so callers compare them numerically rather than as text.
     */
    private float localVersion, remoteVersion;

    /**
     * The argument order is the local triple, then the remote triple, then the two remote texts;
     * the adjacent String arguments can be swapped without a compile error.
     */
    public ServerUpgradeInfo(String localServerId, float localVersion, String localCreateDate,
            String remoteServerId, float remoteVersion, String remoteCreateDate,
            String remoteThisVersionInfo, String remotePreMessage) {
        this.localServerId = localServerId;
        this.localVersion = localVersion;
        this.localCreateDate = localCreateDate;
        this.remoteServerId = remoteServerId;
        this.remoteVersion = remoteVersion;
        this.remoteCreateDate = remoteCreateDate;
        this.remoteThisVersionInfo = remoteThisVersionInfo;
        this.remotePreMessage = remotePreMessage;
    }

    public String getLocalServerId() { return localServerId; }
    public float getLocalVersion() { return localVersion; }
    public String getLocalCreateDate() { return localCreateDate; }
    public String getRemoteServerId() { return remoteServerId; }
    public float getRemoteVersion() { return remoteVersion; }
    public String getRemoteCreateDate() { return remoteCreateDate; }
    public String getRemoteThisVersionInfo() { return remoteThisVersionInfo; }
    public String getRemotePreMessage() { return remotePreMessage; }
}
