/*
 * Stand-in for Tmax WebT (tmax.webt), the Java client of the Tmax TP monitor, which cannot be had here.
 * Only the members RDServer calls; connections reach the in-memory Tmax servers of TmaxServer.
 */
package tmax.webt;

import java.util.Vector;

/** Named, repeatable fields of a buffer; names must be in the field key table when one is loaded. */
public class WebtFieldSet {
    private final WebtBuffer buffer;

    public WebtFieldSet(WebtBuffer buffer) { this.buffer = buffer; }
    public WebtBuffer getFieldBuffer() { return buffer; }

    private void put(String name, Object value) {
        if (!WebtSystem.isDefined(name)) throw new WebtException("TPEINVAL: field " + name + " is not in the field key table");
        buffer.getFields().add(new WebtField(name, value));
    }
    public void add(String name, String value) { put(name, value); }
    public void add(String name, int value) { put(name, Integer.valueOf(value)); }
    public void add(String name, long value) { put(name, Long.valueOf(value)); }
    public void add(String name, float value) { put(name, Float.valueOf(value)); }
    public void add(String name, double value) { put(name, Double.valueOf(value)); }

    private Vector occurrences(String name) {
        Vector v = new Vector(), all = buffer.getFields();
        for (int i = 0; i < all.size(); i++) {
            WebtField f = (WebtField) all.get(i);
            if (buffer.getBufferType() == WebtBuffer.CARRAY || name.equals(f.getName())) v.add(f);
        }
        return v;
    }
    public int count(String name) { return occurrences(name).size(); }
    public String getString(String name, int occurrence) {
        Vector v = occurrences(name);
        if (occurrence < 0 || occurrence >= v.size()) throw new WebtException("TPENOENT: field " + name + "[" + occurrence + "] not found");
        return ((WebtField) v.get(occurrence)).get().stringValue();
    }
    public byte[] getBytes(String name) {
        Vector v = occurrences(name);
        if (v.isEmpty()) throw new WebtException("TPENOENT: field " + name + " not found");
        return ((WebtField) v.get(0)).get().bytesValue();
    }
}
