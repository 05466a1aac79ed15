package m2soft.rdsystem.server.logger;

import m2soft.rdsystem.server.core.rddbagent.rdfile.RdLogFile;

/** The name callers use for rdfile/RdLogFile (same file format and API). */
public class RdFileLogger extends RdLogFile {

	public RdFileLogger() throws Exception {
		super();
	}

	public RdFileLogger(String logFile) {
		super(logFile);
	}

	public String getLogPath() {
		return getLogpath();
	}
}
