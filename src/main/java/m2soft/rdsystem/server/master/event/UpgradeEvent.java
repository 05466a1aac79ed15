package m2soft.rdsystem.server.master.event;

/** Progress of a server upgrade, in the shape of BackupEvent. */
public class UpgradeEvent extends BackupEvent {

    private static final long serialVersionUID = 1L;

    public UpgradeEvent(Object source, String message, long totalSize, long currentSize) {
        super(source, message, totalSize, currentSize);
    }
}
