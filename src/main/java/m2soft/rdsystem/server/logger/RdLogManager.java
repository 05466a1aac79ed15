package m2soft.rdsystem.server.logger;

import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * The server's logs, opened on first use from log.properties under RDUtil's log directory:
 * error.log (ErrorLogger), schedule.log (or rd.properties server.logpath), clustering.log, cert.log,
 * dbPool.log. Uses no Message (Message logs through here).
 */
public class RdLogManager {
	private static RdLogManager instance = null;

	private ErrorLogger errorLog = new ErrorLogger(null, "debug");
	private RdFileLogger scheduleLog;
	private RdFileLogger clusteringLog;
	private RdFileLogger certLog;
	private DbLogger dbLog;

	private RdLogManager() {
	}

	public static synchronized RdLogManager getInstance() {
		if (instance == null) {
			// set first: logging while the settings load reaches the console logger, not a new manager
			instance = new RdLogManager();
			instance.open();
		}
		return instance;
	}

	private void open() {
		String dir = RDUtil.getRDSERVER_LOG_DIR();
		RDUtil.checkingMakeDirectory(dir);
		LogPropertyManager lp = LogPropertyManager.getInstance();
		String direction = lp.getProperty("log.errordirection", "file");
		errorLog = new ErrorLogger(direction.equalsIgnoreCase("file") ? dir + "/error.log" : null,
				lp.getProperty("log.errorlevel", "debug"));
		String schedule = RdPropertyManager.getInstance().getProperty("server.logpath", "");
		scheduleLog = new RdFileLogger(schedule.equals("") ? dir + "/schedule.log" : schedule);
		clusteringLog = new RdFileLogger(dir + "/clustering.log");
		certLog = new RdFileLogger(dir + "/cert.log");
		dbLog = new DbLogger(dir + "/dbPool.log");
		if (lp.getInt("log.maxfilenum") > 0) {
			int minutes = lp.getInt("log.intervalofsweeper");
			new RdLogSweeper(dir, lp.getInt("log.maxfilenum"), (minutes > 0 ? minutes : 180) * 60000L);
		}
	}

	public ErrorLogger getErrorLog() {
		return errorLog;
	}

	public RdFileLogger getScheduleLog() {
		return scheduleLog;
	}

	public RdFileLogger getClusteringLog() {
		return clusteringLog;
	}

	public RdFileLogger getCertLog() {
		return certLog;
	}

	public DbLogger getDbLog() {
		return dbLog;
	}
}
