/*
 * Carries one update message from its source to UpdateListener.updated.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

public class UpdateEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String message;

    public UpdateEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() { return message; }
}
