/*
 * A serializable result of a sync call. ok is fixed at construction, and the payload stays null
 * until setObject.
 */
package m2soft.rdsystem.server.master.event;

import java.io.Serializable;

public class SyncResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean ok;
    private Object object;

    public SyncResult(boolean ok) {
        this.ok = ok;
    }

    public boolean isOK() { return ok; }
    public void setObject(Object object) { this.object = object; }
    public Object getObject() { return object; }
}
