package m2soft.rdsystem.server.master.event;

/** Progress of a upgrade recovery, in the shape of BackupEvent. */
public class UpgradeRecoveryEvent extends BackupEvent {

    private static final long serialVersionUID = 1L;

    public UpgradeRecoveryEvent(Object source, String message, long totalSize, long currentSize) {
        super(source, message, totalSize, currentSize);
    }
}
