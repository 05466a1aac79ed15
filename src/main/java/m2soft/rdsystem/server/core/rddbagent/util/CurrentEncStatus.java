/*
 * Holds three static flags, each starting as "false". The setters store any string as given, null
 * included.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

/** Whether rd/log/db.properties were found encrypted when last loaded ("true"/"false"). */
public class CurrentEncStatus {
	private static String rdEncStatus = "false";
	private static String logEncStatus = "false";
	private static String dbEncStatus = "false";

	public static void setRdEncStatus(String s) { rdEncStatus = s; }
	public static void setLogEncStatus(String s) { logEncStatus = s; }
	public static void setDbEncStatus(String s) { dbEncStatus = s; }
}
