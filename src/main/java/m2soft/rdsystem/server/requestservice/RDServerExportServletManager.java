/*
 * Runs server-side exports for JSP requests while capping how many run at once. process checks the
 * platform, then admits the request when the inherited processUser collection is below
 * export_maxuser; otherwise it waits and rechecks twice before answering with an error code.
 * doProcess registers the export in processUser, reports it to the session user-status manager,
 * runs it, then unregisters it and reports the logout.
 */
package m2soft.rdsystem.server.requestservice;

import javax.servlet.jsp.JspWriter;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionHandler;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionManager;

public class RDServerExportServletManager extends RDServerExportDaemonManager
{

    public RDServerExportServletManager()
    {
    }

    /**
     * A user agent of exactly ReportDesignerExportAgent gets a pipe-delimited line, e.g. code 5
     * yields "1|5|Exceeded the number of user license..."; any other agent gets a script alert. A
     * null user agent throws inside the try and is only logged, so nothing is written.
     */
    public static void errorOutput(JspWriter out, int errorCode, String msg, String user_agent)
    {
        try
        {
            if(user_agent.equals("ReportDesignerExportAgent"))
                out.println((new StringBuffer("1|")).append(errorCode).append("|").append(msg).toString());
            else
                out.println((new StringBuffer("<script>alert('")).append(msg).append("');</script>").toString());
        }
        catch(Throwable ex)
        {
            errlogger.log("m2soft.rdsystem.server.requestservice.RDServerExportServletManager", "errorOutput", ex, 0);
        }
    }

    public void process(JspWriter out, RDHttpResponse response, RDHttpRequest request)
        throws Throwable
    {
        // Checked first, so unsupported platforms get code 10 without touching the user counters.
        if(!isSupportedOS())
        {
            errorOutput(out, 10, "Server Side Export is supported only on the Microsoft Windows platform", request.getUserAgent());
            return;
        }
        userStatusManager = RDSessionHandler.getUserStatusManager();
        if(debug)
            System.out.println((new StringBuffer(">>>> RDServerExport info: current users=")).append(processUser.size()).append(": license users=").append(RDSessionManager.getLimitCount()).append(",exort_maxuser=").append(export_maxuser).toString());
        // Capacity is judged by the live size of processUser, which doProcess grows before and
        // shrinks after each export.
        if(processUser.size() >= export_maxuser)
        {
            // retry a few times while the export slots are full
            for(int i = 0; i < 2; i++)
            {
                // At most two waits of two seconds each, so a request that never finds a slot is
                // answered after about four seconds.
                Thread.sleep(2000L);
                if(debug)
                    System.out.println((new StringBuffer(">>>>  export try...(")).append(i + 1).append(")").toString());
                if(processUser.size() < export_maxuser)
                {
                    doProcess(out, response, request);
                    return;
                }
            }

            // Code 6 when a nonzero export cap is below the license count, otherwise code 5. E.g.
            // cap 3, license 10, three exports still running after both waits gives code 6; a cap
            // of 0 gives code 5.
            if(export_maxuser != 0 && export_maxuser < RDSessionManager.getLimitCount())
                errorOutput(out, 6, "Exceeded the number of max user", request.getUserAgent());
            else
                errorOutput(out, 5, "Exceeded the number of user license. Please try again after a moment.", request.getUserAgent());
            return;
        } else
        {
            doProcess(out, response, request);
            return;
        }
    }

    private void doProcess(JspWriter out, RDHttpResponse response, RDHttpRequest request)
        throws Throwable
    {
        ExportThreadServlet processThread = new ExportThreadServlet(request, response, request.getRemoteAddr(), request.getUserAgent(), out, rdexepath, cabpath, errlogger);
        // Added before the export runs so concurrent process calls count it against
        // export_maxuser.
        processUser.add(processThread);
        if(userStatusManager != null)
        {
            clientInformation.put("id", processThread.getThreadName());
            clientInformation.put("now", String.valueOf(System.currentTimeMillis()));
            clientInformation.put("ip", request.getRemoteAddr());
            clientInformation.put("f", "ServerSideExport");
            userStatusManager.loggedIn(clientInformation);
        }
        // run is called directly, so the export finishes on this request's thread before the slot
        // is freed and the logout is reported.
        processThread.run();
        processUser.remove(processThread);
        if(userStatusManager != null)
        {
            clientInfo.put("id", processThread.getThreadName());
            clientInfo.put("now", (new StringBuffer()).append("").append(System.currentTimeMillis()).toString());
            clientInfo.put("ip", request.getRemoteAddr());
            clientInfo.put("f", "ServerSideExport");
            userStatusManager.loggedOut(clientInfo);
        }
    }
}
