/*
 * Stand-in for Tmax WebT (tmax.webt), the Java client of the Tmax TP monitor, which cannot be had here.
 * Only the members RDServer calls; connections reach the in-memory Tmax servers of TmaxServer.
 */
package tmax.webt;

import java.util.Vector;

public class WebtBuffer {
    public static final int FIELD = 2, STRING = 3, CARRAY = 4;
    private final int type;
    private final Vector fields = new Vector();

    public WebtBuffer(int type) { this.type = type; }
    public int getBufferType() { return type; }
    /** The fields (WebtField) in the order they were put. */
    public Vector getFields() { return fields; }
}
