/*
 * Stand-in for Tmax WebT (tmax.webt), the Java client of the Tmax TP monitor, which cannot be had here.
 * Only the members RDServer calls; connections reach the in-memory Tmax servers of TmaxServer.
 */
package tmax.webt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class WebtSystem {
    private static final Hashtable fieldKeys = new Hashtable();

    /** Loads a field definition list: lines "NAME TYPE [KEY]", '#' comments. */
    public static void createDefaultFieldKeyTable(String fdlPath) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(fdlPath));
            try {
                for (String s; (s = in.readLine()) != null; ) {
                    String[] t = s.trim().split("\\s+");
                    if (t.length >= 2 && !t[0].startsWith("#")) fieldKeys.put(t[0], t[1]);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new WebtException("cannot read field definition list " + fdlPath + ": " + e.getMessage());
        }
    }

    static boolean isDefined(String name) { return fieldKeys.isEmpty() || fieldKeys.containsKey(name); }
}
