/*
 * Holds a mutable, serializable key and value pair of strings, set in the constructor and
 * changeable through the setters.
 */
package m2soft.rdsystem.server.core.install;

import java.io.Serializable;

public class Pair implements Serializable {
	static final long serialVersionUID = 1L;
	private String key;
	private String value;

	public Pair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
