/*
 * Receives ConnectionPoolEvents, with one method for leases and one for releases.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface ConnectionPoolListener extends EventListener {

    public void leased(ConnectionPoolEvent event) throws Exception;

    public void released(ConnectionPoolEvent event) throws Exception;
}
