/*
 * Stores string key-value pairs in a Vector so they keep insertion order. put either appends a new
 * Pair or overwrites the existing one's value in place, so a key keeps its first position.
 */
package m2soft.rdsystem.server.core.install;

import java.util.Vector;

public class OrderProperties {

	Vector v = new Vector();

	public void put(String key, String value) {
		Pair p = getPair(key);
		if (p == null)
			v.addElement(new Pair(key, value));
		else
			p.setValue(value);
	}

	/**
	 * Scans every pair and keeps the last match. put never adds a second Pair for a key, so this
	 * is the only match.
	 */
	public Pair getPair(String key) {
		Pair pair = null;
		int size = v.size();
		for (int i = 0; i < size; i++) {
			Pair p = (Pair) v.elementAt(i);
			String s = p.getKey();
			if (key.equals(s)) {
				pair = p;
			}
		} // end loop i
		return pair;
	}

	public String getProperty(String key) {
		return get(key);
	}

	public String get(String key) {
		String v2 = null;
		int size = v.size();
		for (int i = 0; i < size; i++) {
			Pair p = (Pair) v.elementAt(i);
			String s = p.getKey();
			if (key.equals(s)) {
				v2 = p.getValue();
				return v2;
			}
		} // end loop i
		return null;
	}

	public Pair[] getPairs() {
		int size = v.size();
		Pair[] pairs = new Pair[size];
		for (int i = 0; i < size; i++) {
			Pair p = (Pair) v.elementAt(i);
			pairs[i] = p;
		} // end loop i
		return pairs;
	}

	/**
	 * Returns the first key in insertion order whose value equals the argument, or null if none
	 * does.
	 */
	public String getKeyForValue(String value) {
		Pair[] ar = getPairs();
		if(ar == null) return null;
		for (int i = 0; i < ar.length; i++) {
			Pair p = ar[i];
			String key2 = p.getKey();
			String value2 = p.getValue();
			if (value.equals(value2))
				return key2;
		}
		return null;
	}

	public int getSize() {
		return v.size();
	}
	
	public int size() {
		return getSize();
	}
}
