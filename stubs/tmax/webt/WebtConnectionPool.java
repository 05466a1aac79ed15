/*
 * Stand-in for Tmax WebT (tmax.webt), the Java client of the Tmax TP monitor, which cannot be had here.
 * Only the members RDServer calls; connections reach the in-memory Tmax servers of TmaxServer.
 */
package tmax.webt;

import java.util.Hashtable;

/** Connection groups by name; all members unchecked. */
public class WebtConnectionPool {
    private static final Hashtable groups = new Hashtable(); // name -> {host, port, max, in use}

    public static synchronized void createGroup(String name, String host, int port, int min, int max, int inc) {
        groups.put(name, new Object[]{host, Integer.valueOf(port), Integer.valueOf(max), new int[1]});
    }

    public static synchronized WebtConnection getConnection(String name, long timeout) {
        Object[] g = (Object[]) groups.get(name);
        if (g == null) throw new WebtException("connection group " + name + " does not exist");
        int[] used = (int[]) g[3];
        if (used[0] >= ((Integer) g[2]).intValue()) throw new WebtException("connection group " + name + " is exhausted");
        TmaxServer s = TmaxServer.find((String) g[0], ((Integer) g[1]).intValue());
        if (s == null) throw new WebtException("cannot connect to Tmax " + g[0] + ":" + g[1]);
        used[0]++;
        return new WebtConnection(name, s);
    }

    public static synchronized void putConnection(WebtConnection conn) {
        Object[] g = (Object[]) groups.get(conn.group);
        if (g != null && ((int[]) g[3])[0] > 0) ((int[]) g[3])[0]--;
    }
}
