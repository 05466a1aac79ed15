/*
 * Writes the fixed landing page over the socket stream, with links to product information, the
 * schedule log and the report log.
 */
package m2soft.rdsystem.server;

import java.io.OutputStream;

/** 그 밖의 경로: RDServer 첫 페이지 (서버 정보, 스케줄 로그, 리포트 로그로 가는 링크). */
public class Index {

    Parameters params;
    String host;
    String ua;
    OutputStream out;

    public Index(Parameters params, String host, String ua, OutputStream out) {
        this.params = params;
        this.host = host;
        this.ua = ua;
        this.out = out;
    }

    public void process() throws Exception {
        Response r = new Response(out);
        // No charset is named, so Response.getCharacterEncoding reports ISO-8859-1, while println
        // encodes with the platform default and ends lines with the platform separator.
        r.setContentType("text/html");
        RDOutputStream o = r.getOutputStream();
        o.println("<html><head><title>M2Soft Report Designer Server</title></head><body>");
        o.println("<h3>RDServer</h3><ul>");
        o.println("<li><a href=\"/RDServer/rdagent.jsp\">Product Information</a></li>");
        o.println("<li><a href=\"/RDServer/m2soft/JLogScheduleview.jsp\">Schedule Log</a></li>");
        o.println("<li><a href=\"/RDServer/m2soft/LogManager_View.jsp\">Report Log</a></li>");
        o.println("</ul></body></html>");
        o.flush();
    }
}
