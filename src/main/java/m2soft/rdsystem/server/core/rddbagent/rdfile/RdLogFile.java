/*
 * Appends timestamped messages to a log file, or to System.err with the no-argument constructor.
 * Each entry carries a date, an AM/PM marker and a time with milliseconds, each followed by the
 * "^@^" separator, and ends with another "^@^". If the file cannot be opened even after its folder
 * is created, the writer stays null and every log call does nothing.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public class RdLogFile {
	private PrintWriter log = null;
	private String logFile = null;

	public RdLogFile(String sqlLogfile) {
		logFile = sqlLogfile;
		try {
			if (logFile == null || logFile.equals(""))
				logFile = RDUtil.getPropDir() + "/log/rdunknown.log";
			if (logFile != null) {
				// Append mode keeps earlier entries, and auto-flush pushes each println out at
				// once.
				log = new PrintWriter(new FileWriter(logFile, true), true);
			}
		} catch (Exception ioexception) {
			int inx = -1;
			String logdir = null;
			// Splits off the folder at the last backslash, or else the last slash, so a missing
			// folder can be created before one retry; "C:/logs/a.log" gives "C:/logs/".
			inx = logFile.lastIndexOf("\\");
			if (inx != -1) {
				String logbak = logFile.substring(inx);
				logdir = logFile.substring(0, inx + 1);
			} else {
				inx = logFile.lastIndexOf("/");
				if (inx != -1) {
					String logbak = logFile.substring(inx);
					logdir = logFile.substring(0, inx + 1);
				}
			}
			if (logdir != null) {
				RDUtil.checkingMakeDirectory(logdir);
				java.io.File Monthlog = new java.io.File(logdir);
			}
			try {
				log = new PrintWriter(new FileWriter(logFile, true), true);
			} catch (Exception d) {
				System.out.println("Can't write the log file : " + logFile + " ("+ d.toString() + ")");
			}
		}
	}
	
	public String getLogpath() {
		return logFile;
	}
	
	public RdLogFile() throws Exception {
		log = new PrintWriter(System.err, true);
	}

	public void log(String msg) {
		if (log == null) return;
		try{
			SimpleDateFormat d = new SimpleDateFormat(
				"'['yyyy-MM-dd']^@^'a'^@^' hh:mm:ss.SS'^@^'");
			log.println(d.format(new Date()) + msg + "^@^");
		}catch(Throwable te){
			te.printStackTrace();
		}
	}

	public void log(Throwable e, String msg) {
		if (log == null) return;
		try{
			SimpleDateFormat d = new SimpleDateFormat("'['yyyy-MM-dd']^@^'a'^@^' hh:mm:ss.SS'^@^'");

			log.println(d.format(new Date()) + msg);
			// The stack trace sits between the message and the closing "^@^", so one entry can
			// span many lines.
			e.printStackTrace(log);
			log.println("^@^");
		}catch(Throwable te){
			te.printStackTrace();
		}
	}

	public void close() {
		try {
			if (log != null) {
				// The System.err writer has no logFile, so it is only flushed, leaving the
				// process's error stream open.
				if (logFile != null)
					log.close();
				else
					log.flush();
				log = null;
			}
		}catch (Exception e) {
			System.out.println(logFile + " File Close Error");
		}
	}

	protected void finalize() {
		close();
	}
}
