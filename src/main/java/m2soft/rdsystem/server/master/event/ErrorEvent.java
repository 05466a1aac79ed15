/*
 * Carries one error message from its source to ErrorListener.errorOccurred.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

public class ErrorEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String message;

    public ErrorEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() { return message; }
}
