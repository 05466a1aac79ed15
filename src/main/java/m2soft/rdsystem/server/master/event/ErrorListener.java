/*
 * Handles ErrorEvents; any exception goes to the caller.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface ErrorListener extends EventListener {

    public void errorOccurred(ErrorEvent event) throws Exception;
}
