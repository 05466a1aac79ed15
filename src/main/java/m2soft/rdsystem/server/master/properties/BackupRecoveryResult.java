/*
 * Carries a recovery outcome as an ok flag and a message. Both are fixed at construction because
 * there are no setters.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class BackupRecoveryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean ok;
    private String message;

    public BackupRecoveryResult(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }

    public boolean isOK() { return ok; }
    public String getMessage() { return message; }
}
