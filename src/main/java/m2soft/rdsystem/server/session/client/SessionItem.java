package m2soft.rdsystem.server.session.client;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A client session of the session server. The value is "sessionid[@rest]"; items are equal
 * when their session ids are. On the wire (X protocol) it travels as its UTF-8 value, at most 255 bytes.
 */
public class SessionItem implements Serializable {

	static final long serialVersionUID = 1L;
	String value = null;
	String sessionId = null;
	long timeStamp = System.currentTimeMillis();

	public SessionItem(String value, String delimiter) {
		this.value = value;
		int i = value.indexOf(delimiter);
		sessionId = i == -1 ? value : value.substring(0, i);
	}

	public SessionItem(byte[] data) {
		this(new String(data, StandardCharsets.UTF_8), "@");
	}

	public byte[] getNetworkDataBytes() {
		byte[] b = value.getBytes(StandardCharsets.UTF_8);
		if (b.length <= 255)
			return b;
		byte[] cut = new byte[255];
		System.arraycopy(b, 0, cut, 0, 255);
		return cut;
	}

	public boolean isExpired(long maxWaitTime) {
		return System.currentTimeMillis() - timeStamp > maxWaitTime;
	}

	public void renewTimeStamp() {
		timeStamp = System.currentTimeMillis();
	}

	public boolean equals(Object o) {
		return o instanceof SessionItem && sessionId.equals(((SessionItem) o).sessionId);
	}

	public int hashCode() {
		return sessionId.hashCode();
	}

	public String toString() {
		return "SessionItem[" + value + "]";
	}
}
