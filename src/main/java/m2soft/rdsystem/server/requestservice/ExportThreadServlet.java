/*
 * Runs one server-side export on a Thread subclass and streams the result to the HTTP response.
 * The constructor gives each instance a numbered name through a class-wide counter. run() calls
 * RDServerExport; any Throwable is logged and reported through the JspWriter with code 9999.
 */
package m2soft.rdsystem.server.requestservice;

import javax.servlet.jsp.JspWriter;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RDServerExport;
import m2soft.rdsystem.server.logger.ErrorLogger;

/** WAS 모드의 서버 사이드 익스포트 한 건 (RDServerExportServletManager 가 run() 을 바로 부른다). */
public class ExportThreadServlet extends Thread {

    /**
     * Shared by every instance and only incremented under the class lock in the constructor, so
     * the numbers do not repeat within one JVM.
     */
    private static int count = 0;

    RDHttpRequest request;
    RDHttpResponse response;
    String ip;
    String ua;
    JspWriter out;
    String rdexepath;
    String cabpath;
    ErrorLogger errlogger;
    String threadName;

    public ExportThreadServlet(RDHttpRequest request, RDHttpResponse response, String ip, String ua, JspWriter out,
            String rdexepath, String cabpath, ErrorLogger errlogger) {
        this.request = request;
        this.response = response;
        this.ip = ip;
        this.ua = ua;
        this.out = out;
        this.rdexepath = rdexepath;
        this.cabpath = cabpath;
        this.errlogger = errlogger;
        synchronized (ExportThreadServlet.class) {
            threadName = "ServerSideExport-" + ip + "-" + (++count);
        }
    }

    public String getThreadName() {
        return threadName;
    }

    public void run() {
        try {
            // Output goes to the response stream, while errors go to the separate JspWriter held
            // in out.
            new RDServerExport(rdexepath, cabpath).execute_exportFile(response.getOutputStream(), response, request);
        } catch (Throwable ex) {
            errlogger.log(getClass().getName(), "run", ex, 0);
            // Catching Throwable means errors such as OutOfMemoryError are also turned into an
            // error message instead of propagating.
            RDServerExportServletManager.errorOutput(out, 9999, ex.toString(), ua);
        }
    }
}
