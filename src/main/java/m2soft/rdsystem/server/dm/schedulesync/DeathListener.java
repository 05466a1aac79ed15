/*
 * Receives the DeathEvents sent out by ScheduleSyncSocket.fireDeath.
 */
package m2soft.rdsystem.server.dm.schedulesync;

import java.util.EventListener;

public interface DeathListener extends EventListener {

	public void companionDied(DeathEvent de);
}
