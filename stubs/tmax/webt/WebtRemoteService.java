/*
 * Stand-in for Tmax WebT (tmax.webt), the Java client of the Tmax TP monitor, which cannot be had here.
 * Only the members RDServer calls; connections reach the in-memory Tmax servers of TmaxServer.
 */
package tmax.webt;

import java.util.Hashtable;

public class WebtRemoteService {
    private final String name;
    private final WebtConnection conn;
    private final Hashtable replies = new Hashtable();
    private int lastDescriptor = 0;

    public WebtRemoteService(String name, WebtConnection conn) { this.name = name; this.conn = conn; }

    public WebtBuffer createFieldBuffer() { return new WebtBuffer(WebtBuffer.FIELD); }

    /** Sends the request; returns the call descriptor (1 for the first call of this service object). */
    public int tpacall(WebtBuffer request) {
        // Runs the service before returning, unlike Tmax's asynchronous tpacall.
        WebtBuffer reply = conn.server.call(name, request);
        replies.put(Integer.valueOf(++lastDescriptor), reply);
        return lastDescriptor;
    }

    public WebtBuffer tpgetrply(int cd) {
        WebtBuffer reply = (WebtBuffer) replies.remove(Integer.valueOf(cd));
        if (reply == null) throw new WebtException("TPEBADDESC: no reply for descriptor " + cd);
        return reply;
    }
}
