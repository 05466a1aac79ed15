/*
 * Reports one lease or release of a pool connection, with the pool name and the counts the sender
 * supplied.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

public class ConnectionPoolEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * true marks a lease and false a release.
     */
    private boolean leased;
    private int checkedOut;
    private int maxConnection;
    private String poolName;

    public ConnectionPoolEvent(Object source, boolean leased, int checkedOut, int maxConnection, String poolName) {
        super(source);
        this.leased = leased;
        this.checkedOut = checkedOut;
        this.maxConnection = maxConnection;
        this.poolName = poolName;
    }

    public boolean isLeased() { return leased; }
    public int getCheckedOut() { return checkedOut; }
    public int getMaxConnection() { return maxConnection; }
    public String getPoolName() { return poolName; }
}
