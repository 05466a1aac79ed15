/*
 * Static shortcuts that pass their arguments to RdLogManager's error logger, which opens all the
 * server logs on first use.
 */
package m2soft.rdsystem.server.log.l;

import m2soft.rdsystem.server.logger.RdLogManager;

/** Static entry to the error log. */
public class RdLog {

	public static void Log(String cls, String method, Throwable e, int level) {
		RdLogManager.getInstance().getErrorLog().log(cls, method, e, level);
	}

	public static void Log(String cls, String method, String msg, int level) {
		RdLogManager.getInstance().getErrorLog().log(cls, method, msg, level);
	}
}
