/*
 * Reports connection pool state for the master console from whichever ConnectionManager
 * AgentProcess currently holds, and gives an empty array when none is set.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.master.manager.ConnectionPoolManager;

/**
 * 마스터 콘솔의 커넥션 풀 모니터링: 지금 쓰는 ConnectionManager 의 풀 상태를 준다.
 */
public class ConnectionPoolMonitoringImpl implements ConnectionPoolManager {
	public CInfo[] getPoolsInfo() {
		ConnectionManager cm = AgentProcess.getConnectionManager();
		return cm == null ? new CInfo[0] : cm.getPoolsInfo();
	}

	public CInfo getPoolInfo(String service) {
		CInfo[] all = getPoolsInfo();
		// Linear search by service name; null when no pool matches.
		for (int i = 0; all != null && i < all.length; i++)
			if (all[i].get1.equals(service)) return all[i];
		return null;
	}
}
