/*
 * Immutable serializable triple of a float version, a create date string and a server id, built by
 * the constructor and read through getters.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    private float version;
    private String createDate;
    private String serverId;

    public Version(float version, String createDate, String serverId) {
        this.version = version;
        this.createDate = createDate;
        this.serverId = serverId;
    }

    public float getVersion() { return version; }
    public String getCreateDate() { return createDate; }
    public String getServerId() { return serverId; }
}
