/*
 * Renders the report log search page. A form re-shows the current input. When the master base has
 * a report log manager, the page adds the rows its ReportLogWriter returns for the input, start,
 * end and current date parameters. The page is built in one buffer and written once as UTF-8, and
 * every request or log value goes through WebScheduleLogJsp.html.
 */
package m2soft.rdsystem.server;

import java.io.OutputStream;
import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.master.manager.ReportSet;
import m2soft.rdsystem.server.master.properties.ReportLogParam;

/**
 * LogManager_View.jsp: 리포트 로그 검색. 파라미터 input(검색어, &amp;&amp; / || 로 묶음), startdate, enddate,
 * currentdate 를 로그 매니저의 ReportLogWriter.select 에 넘겨 결과를 표로 보여준다.
 */
public class WebLogManagerJsp {

    /**
     * These serve both as the column headers and as the property names read from each result row;
     * a row missing one shows an empty cell.
     */
    static final String[] COLUMNS = { "Date", "IP", "RDID", "RDFile", "RDParam", "LoginID", "ComName", "RDClient" };

    Parameters params;
    OutputStream out;

    public WebLogManagerJsp(Parameters params, OutputStream out) {
        this.params = params;
        this.out = out;
    }

    public void process() throws Exception {
        Response r = new Response(out);
        r.setContentType("text/html; charset=UTF-8");
        RDOutputStream o = r.getOutputStream();
        StringBuffer b = new StringBuffer("<html><head><title>Report Log</title></head><body>\r\n");
        b.append("<form method=post action=LogManager_View.jsp><input type=text name=input value=\"")
                .append(WebScheduleLogJsp.html(params.getParameter("input")))
                .append("\"><input type=submit value=search></form>\r\n");

        // Either no master base or no manager leads to the log-off notice rather than an
        // exception.
        ReportLogManager manager = AgentProcess.getMasterBase() == null ? null
                : AgentProcess.getMasterBase().getReportLogManager();
        if (manager == null) {
            b.append("<p>Report log is off (log.properties log.writereportlog)</p>\r\n");
        } else {
            // String.valueOf turns a missing input into the literal text "null" before it reaches
            // the select.
            ReportSet set = manager.getReportLogWriter().select(new ReportLogParam(
                    String.valueOf(params.getParameter("input")), params.getParameter("startdate"),
                    params.getParameter("enddate"), params.getParameter("currentdate")));
            // A null set gives a table with only the header row and no date range line.
            Properties[] rows = set == null ? null : set.getResults();
            if (set != null)
                b.append("<p>").append(WebScheduleLogJsp.html(set.getStartDate())).append(" - ")
                        .append(WebScheduleLogJsp.html(set.getEndDate())).append("</p>\r\n");
            b.append("<table border=1><tr>");
            for (int i = 0; i < COLUMNS.length; i++)
                b.append("<th>").append(COLUMNS[i]).append("</th>");
            b.append("</tr>\r\n");
            // The null check in the loop condition means a null results array draws no rows.
            for (int j = 0; rows != null && j < rows.length; j++) {
                b.append("<tr>");
                for (int i = 0; i < COLUMNS.length; i++)
                    b.append("<td>").append(WebScheduleLogJsp.html(rows[j].getProperty(COLUMNS[i], ""))).append("</td>");
                b.append("</tr>\r\n");
            }
            b.append("</table>\r\n");
        }
        b.append("</body></html>\r\n");
        o.write(b.toString().getBytes("UTF-8"));
        o.flush();
    }
}
