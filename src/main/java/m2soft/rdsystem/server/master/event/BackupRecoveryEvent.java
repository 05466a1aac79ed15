package m2soft.rdsystem.server.master.event;

/** Progress of a backup recovery, in the shape of BackupEvent. */
public class BackupRecoveryEvent extends BackupEvent {

    private static final long serialVersionUID = 1L;

    public BackupRecoveryEvent(Object source, String message, long totalSize, long currentSize) {
        super(source, message, totalSize, currentSize);
    }
}
