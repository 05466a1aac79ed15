/*
 * Handles server-side export requests by running the server's viewer through RDServerExport. It
 * refuses to run on non-Windows hosts and limits concurrent exports with a static Vector of
 * running names, checked against a license count taken when the object is built. Each export is
 * reported to the user status manager as a login and later as a logout, and its slot is freed in
 * finally. Errors are written back either as a pipe-delimited line or as a script alert, depending
 * on the User-Agent.
 */
package m2soft.rdsystem.server.requestservice;

import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RDServerExport;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionHandler;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.manager.UserStatusManager;

/**
 * 서버 사이드 익스포트 (/rdserverexport/): 서버의 뷰어(rd.properties file.viewerexepath)로 보고서를 내보낸다.
 * 동시에 도는 익스포트는 라이센스 사용자 수까지.
 */
public class RDServerExportDaemonManager {

    public static boolean debug = false;
    /**
     * One shared logger; errorOutput also uses it, because errorOutput is static.
     */
    protected static ErrorLogger errlogger = RdLogManager.getInstance().getErrorLog();

    /** 지금 도는 익스포트들 */
    protected static Vector processUser = new Vector();

    protected UserStatusManager userStatusManager = null;
    /**
     * The limit is taken from RDSessionManager when the object is built, not on each request.
     */
    protected int export_maxuser;
    protected String rdexepath;
    protected String cabpath;
    protected Properties clientInformation = new Properties();
    protected Properties clientInfo = new Properties();

    public RDServerExportDaemonManager() {
        RdPropertyManager rp = RdPropertyManager.getInstance();
        // No default is given here, unlike cabpath.
        rdexepath = rp.getProperty("file.viewerexepath");
        cabpath = rp.getProperty("server.cabpath", "");
        export_maxuser = RDSessionManager.getLimitCount();
    }

    public static boolean isSupportedOS() {
        // Matches any os.name that starts with "windows", in any case.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static void errorOutput(RDOutputStream out, int errorCode, String msg, String user_agent) {
        try {
            // The designer agent gets a machine-readable line: code 5 becomes "1|5|Exceeded the
            // number of user license...". Any other client gets a script alert.
            if ("ReportDesignerExportAgent".equals(user_agent))
                out.println("1|" + errorCode + "|" + msg);
            else
                out.println("<script>alert('" + msg + "');</script>");
        } catch (Throwable ex) {
            // Write failures are logged and swallowed so that reporting an error never throws.
            errlogger.log("m2soft.rdsystem.server.requestservice.RDServerExportDaemonManager", "errorOutput", ex, 0);
        }
    }

    public void process(RDHttpRequest request, String host, String ua, OutputStream out) throws Throwable {
        Response response = new Response(out);
        RDOutputStream o = response.getOutputStream();
        if (!isSupportedOS()) {
            errorOutput(o, 10, "Server Side Export is supported only on the Microsoft Windows platform", ua);
            return;
        }
        userStatusManager = RDSessionHandler.getUserStatusManager();
        // Code 6 is sent when the stored limit is nonzero and below the current license count; for
        // example, a stored 3 against a current 5 gives 6. Otherwise code 5 is sent. A stored
        // limit of 0 rejects every request, because the size is always at least 0.
        if (processUser.size() >= export_maxuser) {
            if (export_maxuser != 0 && export_maxuser < RDSessionManager.getLimitCount())
                errorOutput(o, 6, "Exceeded the number of max user", ua);
            else
                errorOutput(o, 5, "Exceeded the number of user license. Please try again after a moment.", ua);
            return;
        }
        // The name combines thread id and milliseconds, so it is unique unless the same thread
        // makes two calls within one millisecond.
        String name = "ServerSideExport-" + Thread.currentThread().getId() + "-" + System.currentTimeMillis();
        // The slot is taken before the export starts and released in finally, so a failed export
        // does not keep its place.
        processUser.add(name);
        Properties in = new Properties();
        in.put("id", name);
        in.put("now", String.valueOf(System.currentTimeMillis()));
        in.put("ip", request.getRemoteAddr());
        in.put("f", "ServerSideExport");
        // When no status manager is available, the export still runs; it is just not reported.
        if (userStatusManager != null) userStatusManager.loggedIn(in);
        try {
            new RDServerExport(rdexepath, cabpath).execute_exportFile(o, response, request);
        } catch (Throwable ex) {
            errlogger.log(getClass().getName(), "process", ex, 0);
            errorOutput(o, 9999, ex.toString(), ua);
        } finally {
            processUser.remove(name);
            if (userStatusManager != null) {
                // "now" is overwritten so the logout carries the end time, while the login carried
                // the start time.
                in.put("now", String.valueOf(System.currentTimeMillis()));
                userStatusManager.loggedOut(in);
            }
        }
    }
}
