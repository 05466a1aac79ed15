/*
 * Stand-in: the agent of the mobile gateway (com.idosi.mobile library). AgentProcess starts it only
 * when that library is present, which it is not; it does nothing.
 */
package m2soft.rdsystem.server.mobile.service;

public class RDMobileGateAgent {

	public static void start(boolean useGateway) {
	}

	public static void stop() {
	}
}
