/*
 * Handles UpdateEvents; any exception goes to the caller.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface UpdateListener extends EventListener {

    public void updated(UpdateEvent event) throws Exception;
}
