/*
 * Shows the schedule log file as an HTML table. Rows are streamed one per line as the file is
 * read, not buffered as a whole page. Cells are split on the ^@^ delimiter, and html escapes every
 * cell and the path; the other pages here reuse html.
 */
package m2soft.rdsystem.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;

import m2soft.rdsystem.server.logger.RdLogManager;

/** JLogScheduleview.jsp: 스케줄 로그 파일(schedule.log)을 표로 보여준다 (칸 구분자 ^@^). */
public class WebScheduleLogJsp {

    Parameters params;
    String host;
    String ua;
    OutputStream out;

    public WebScheduleLogJsp(Parameters params, String host, String ua, OutputStream out) {
        this.params = params;
        this.host = host;
        this.ua = ua;
        this.out = out;
    }

    public void process() throws Exception {
        Response r = new Response(out);
        r.setContentType("text/html; charset=UTF-8");
        RDOutputStream o = r.getOutputStream();
        String path = RdLogManager.getInstance().getScheduleLog().getLogPath();
        o.write("<html><head><title>Schedule Log</title></head><body>\r\n".getBytes("UTF-8"));
        o.write(("<h3>Schedule Log: " + html(path) + "</h3>\r\n<table border=1>\r\n").getBytes("UTF-8"));
        File f = new File(path);
        // A missing log file gives the heading and an empty table.
        if (f.isFile()) {
            BufferedReader in = new BufferedReader(new FileReader(f));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().equals("") || line.equals("^@^")) continue;
                    StringBuffer row = new StringBuffer("<tr>");
                    // The delimiter is regex-escaped for split, which also drops trailing empty
                    // cells, so "a^@^b^@^" gives two cells.
                    String[] cells = line.split("\\^@\\^");
                    for (int i = 0; i < cells.length; i++)
                        row.append("<td>").append(html(cells[i])).append("</td>");
                    o.write(row.append("</tr>\r\n").toString().getBytes("UTF-8"));
                }
            } finally {
                in.close();
            }
        }
        o.write("</table></body></html>\r\n".getBytes("UTF-8"));
        o.flush();
    }

    static String html(String s) {
        if (s == null) return "";
        // The & is replaced first so the entities added by the later replacements are not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
