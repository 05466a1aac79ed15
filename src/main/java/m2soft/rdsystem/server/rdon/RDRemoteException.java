/*
 * Checked exception whose message carries an RDON error code and text.
 */
package m2soft.rdsystem.server.rdon;

public class RDRemoteException extends Exception {

    private static final long serialVersionUID = 1L;

    public RDRemoteException(String msg) {
        super(msg);
    }
}
