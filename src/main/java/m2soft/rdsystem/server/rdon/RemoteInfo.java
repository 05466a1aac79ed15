/*
 * String map of request properties, Java-serialized for retransmission, whose put stores an empty
 * string in place of a null value.
 */
package m2soft.rdsystem.server.rdon;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class RemoteInfo extends HashMap {

	private static final long serialVersionUID = 1L;

	public void put(String key, String value) {
        if (value == null)
            value = "";
        super.put(key, value);
    }

    public String get(String key) {
        return (String) super.get(key);
    }
    
    

}
