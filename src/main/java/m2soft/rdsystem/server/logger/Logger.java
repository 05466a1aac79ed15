/*
 * Appends lines to a named log under logDir, opening and closing the file for each line.
 */
package m2soft.rdsystem.server.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/** A named log; with method 1 one file a day, logDir/name_yyyyMMdd.log, lines written as given. */
public class Logger {
	private String name;
	private String logDir = RDUtil.getRDSERVER_LOG_DIR();
	private int method = 0;

	public Logger(String name) {
		this.name = name;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public String getLogDir() {
		return logDir;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * synchronized keeps lines from threads that share one Logger from interleaving.
	 */
	public synchronized void log(String line) {
		// With method 1, a log named "access" writes to access_yyyyMMdd.log for the current day, a
		// name RdLogSweeper's pattern matches. Any other method writes to name.log.
		String file = logDir + "/" + name + (method == 1 ? "_" + RDUtil.getTimeString("yyyyMMdd") : "") + ".log";
		PrintWriter out = null;
		try {
			RDUtil.checkingMakeDirectory(logDir);
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(file), true)));
			out.println(line);
		} catch (Exception e) {
			// Failures go to the error log at level 0 (error) rather than being thrown.
			RdLogManager.getInstance().getErrorLog().log(getClass().getName(), "log", e, 0);
		} finally {
			if (out != null) out.close();
		}
	}
}
