package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/** The list of restorable dates ("yyyy? MM? ...|..."); sent back holding the one chosen entry. */
public class BackupRecoveryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;

    public BackupRecoveryInfo(String date) {
        this.date = date;
    }

    public String getBackupDate() { return date; }
}
