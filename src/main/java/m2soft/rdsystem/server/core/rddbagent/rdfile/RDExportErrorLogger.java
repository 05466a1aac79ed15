/*
 * Appends one block per call to a daily log file: a timestamp line, one key=value line per map
 * entry, and a blank line. log() is synchronized, so entries from concurrent callers do not
 * interleave.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * 서버 익스포트 오류를 RDSERVER_LOG_DIR/rdexport_error_yyyyMMdd.log 에 남긴다.
 */
public class RDExportErrorLogger {
    private static RDExportErrorLogger instance = null;

    public static final String FILE_NAME = "rdexport_error";

    private RDExportErrorLogger() {
    }

    public static synchronized RDExportErrorLogger getInstance() {
        if (instance == null) {
            instance = new RDExportErrorLogger();
        }
        return instance;
    }

    public synchronized void log(HashMap info) {
        PrintWriter writer = null;
        try {
            String date = RDUtil.getTimeString("yyyyMMdd");
            // The file name carries the current yyyyMMdd, so each day starts a new file in the
            // server log directory.
            File f = new File(RDUtil.getRDSERVER_LOG_DIR() + File.separator + FILE_NAME + "_" + date + ".log");
            // Opened in append mode with euc-kr encoding and auto-flush on println, then closed
            // after every entry.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, true), "euc-kr"), true);
            writer.println(RDUtil.getTimeString("[yyyy-MM-dd HH:mm:ss.SSS]"));
            // Keys come out in the HashMap's iteration order, which does not follow insertion
            // order.
            Iterator iter = info.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                writer.println(key + "=" + info.get(key));
            }
            writer.println();
            writer.flush();
        } catch (IOException ignore) {
            ignore.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
