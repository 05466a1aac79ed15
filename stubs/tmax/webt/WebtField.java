/*
 * Stand-in for Tmax WebT (tmax.webt), the Java client of the Tmax TP monitor, which cannot be had here.
 * Only the members RDServer calls; connections reach the in-memory Tmax servers of TmaxServer.
 */
package tmax.webt;

public class WebtField {
    public static class Value {
        private final Object value;
        Value(Object value) { this.value = value; }
        public String stringValue() { return value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value); }
        public byte[] bytesValue() { return value instanceof byte[] ? (byte[]) value : stringValue().getBytes(); }
    }

    private final String name;
    private final Value value;

    public WebtField(String name, Object value) { this.name = name; this.value = new Value(value); }
    public String getName() { return name; }
    public Value get() { return value; }
}
