package m2soft.rdsystem.server.logger;

import m2soft.rdsystem.server.core.rddbagent.rdfile.RdLogFile;

/** Log of the database connection pools (log/dbPool.log). */
public class DbLogger extends RdLogFile {

	public DbLogger(String logFile) {
		super(logFile);
	}
}
