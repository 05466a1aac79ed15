/*
 * Stand-in for Tmax WebT (tmax.webt), the Java client of the Tmax TP monitor, which cannot be had here.
 * Only the members RDServer calls; connections reach the in-memory Tmax servers of TmaxServer.
 */
package tmax.webt;

/** Unchecked, as WebTPlugin calls the pool outside a try. */
public class WebtException extends RuntimeException {
    public WebtException(String message) { super(message); }
}
