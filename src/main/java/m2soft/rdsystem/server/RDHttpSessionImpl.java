/*
 * Stores a session id, its creation time and named attributes. The servlet-style getValue and
 * putValue simply forward to getAttribute and setAttribute, so both sets of names share one map.
 */
package m2soft.rdsystem.server;

import java.util.Enumeration;
import java.util.Hashtable;

public class RDHttpSessionImpl
implements RDHttpSession {

    String sid = null;
    long creationTime = 0;
    /**
     * Hashtable rejects null, so setting an attribute with a null name or value throws
     * NullPointerException.
     */
    Hashtable values = new Hashtable();

    /**
     * Package-private, so only code in this package creates sessions, with an id and time it
     * supplies.
     */
    RDHttpSessionImpl( String sid, long creationTime ) {
        this.sid = sid;
        this.creationTime = creationTime;
    }

    public String getId() {
        return sid;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public Enumeration getAttributeNames() {
        return values.keys();
    }

    public Object getValue( String name ) {
        return values.get(name);
    }

    public Object getAttribute( String name ) {
        return getValue(name);
    }

    public void putValue( String name, Object value ) {
        setAttribute( name, value );
    }

    public void setAttribute( String name, Object value ) {
        values.put( name, value );
    }
}
