/*
 * Stand-in for Tmax WebT (tmax.webt), the Java client of the Tmax TP monitor, which cannot be had here.
 * Only the members RDServer calls; connections reach the in-memory Tmax servers of TmaxServer.
 */
package tmax.webt;

public class WebtConnection {
    final String group;
    final TmaxServer server;

    WebtConnection(String group, TmaxServer server) { this.group = group; this.server = server; }
}
