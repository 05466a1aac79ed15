/*
 * Receives ResurrectionEvents from ScheduleSyncSocket polling or from ScheduleSyncServer notices.
 */
package m2soft.rdsystem.server.dm.schedulesync;

import java.util.EventListener;

public interface ResurrectionListener extends EventListener {

	public void companionResurrected(ResurrectionEvent re);
}
