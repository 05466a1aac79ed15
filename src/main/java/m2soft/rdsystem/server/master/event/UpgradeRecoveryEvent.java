package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

public class UpgradeRecoveryEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String message;
    private long totalSize;
    private long currentSize;

    public UpgradeRecoveryEvent(Object source, String message, long totalSize, long currentSize) {
        super(source);
        this.message = message;
        this.totalSize = totalSize;
        this.currentSize = currentSize;
    }

    public String getMessage() { return message; }
    public long getTotalSize() { return totalSize; }
    public long getCurrentSize() { return currentSize; }
}
