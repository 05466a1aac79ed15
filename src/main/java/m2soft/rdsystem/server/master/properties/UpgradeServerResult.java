/*
 * Serializable holder for the six message texts produced by a server upgrade; they are set only
 * through the constructor and read back through getters.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class UpgradeServerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String setupMessage, postMessage, errorMessage, remotePostMessage, localSetupMessage, failMessage;

    /**
     * All six parameters are Strings, so passing them in the wrong order still compiles and
     * silently mislabels the messages; the order must match the getters below.
     */
    public UpgradeServerResult(String setupMessage, String postMessage, String errorMessage,
            String remotePostMessage, String localSetupMessage, String failMessage) {
        this.setupMessage = setupMessage;
        this.postMessage = postMessage;
        this.errorMessage = errorMessage;
        this.remotePostMessage = remotePostMessage;
        this.localSetupMessage = localSetupMessage;
        this.failMessage = failMessage;
    }

    public String getSetupMessage() { return setupMessage; }
    public String getPostMessage() { return postMessage; }
    public String getErrorMessage() { return errorMessage; }
    public String getRemotePostMessage() { return remotePostMessage; }
    public String getLocalSetupMessage() { return localSetupMessage; }
    public String getFailMessage() { return failMessage; }
}
