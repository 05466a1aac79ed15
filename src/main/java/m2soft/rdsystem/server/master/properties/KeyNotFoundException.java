/*
 * Checked exception whose details are filled by setters after construction rather than through a
 * constructor.
 */
package m2soft.rdsystem.server.master.properties;

public class KeyNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    private String propertiesFileName;
    private String key;
    private String message;

    public void setPropertiesFileName(String propertiesFileName) { this.propertiesFileName = propertiesFileName; }
    public String getPropertiesFileName() { return propertiesFileName; }
    public void setKey(String key) { this.key = key; }
    public String getKey() { return key; }
    /**
     * getMessage returns this field and overrides Throwable's version, so the message is null
     * until setMessage runs.
     */
    public void setMessage(String message) { this.message = message; }
    public String getMessage() { return message; }
}
