package m2soft.rdsystem.server.logger;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * The error log (log/error.log, or the console when log.errordirection is not "file").
 * Entry levels: 0 error, 1 info, 2 debug; written when not above log.errorlevel
 * (debug < info < error < none).
 */
public class ErrorLogger {
	public static final int ERROR = 0;
	public static final int INFO = 1;
	public static final int DEBUG = 2;

	private PrintWriter out;
	private int maxLevel;

	/** logFile null: the console. level: the value of log.errorlevel. */
	public ErrorLogger(String logFile, String level) {
		maxLevel = "none".equalsIgnoreCase(level) ? -1 : "error".equalsIgnoreCase(level) ? ERROR
				: "info".equalsIgnoreCase(level) ? INFO : DEBUG;
		if (logFile != null) {
			try {
				RDUtil.checkingMakeFile(logFile);
				out = new PrintWriter(new FileWriter(logFile, true), true);
			} catch (Exception e) {
				System.err.println("Can't write the log file : " + logFile + " (" + e + ")");
			}
		}
		if (out == null) {
			out = new PrintWriter(System.err, true);
		}
	}

	public void log(String cls, String method, Throwable e, int level) {
		if (level > maxLevel) return;
		synchronized (out) {
			out.println(head(level) + cls + "." + method + " : " + e);
			e.printStackTrace(out);
			out.flush();
		}
	}

	public void log(String cls, String method, String msg, int level) {
		if (level > maxLevel) return;
		out.println(head(level) + cls + "." + method + " : " + msg);
	}

	public void log(String msg) {
		if (INFO > maxLevel) return;
		out.println(head(INFO) + msg);
	}

	private static String head(int level) {
		return new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS] ").format(new Date())
				+ (level == ERROR ? "[ERROR] " : level == INFO ? "[INFO] " : "[DEBUG] ");
	}
}
