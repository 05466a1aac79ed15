/*
 * Answers the demo shop's menu page over the socket stream: a fixed list of menu links, then a
 * table of the request's parameters with each name and value HTML-escaped by
 * WebScheduleLogJsp.html. The page is built whole in a buffer and written once.
 */
package m2soft.rdsystem.server;

import java.io.OutputStream;
import java.util.Enumeration;

/** /dogshop/menu.jsp: "Dogshop Sample" 데모의 메뉴 페이지 (받은 파라미터를 함께 보여준다). */
public class DogShopMenuJsp {

    Parameters params;
    String host;
    String ua;
    OutputStream out;

    public DogShopMenuJsp(Parameters params, String host, String ua, OutputStream out) {
        this.params = params;
        this.host = host;
        this.ua = ua;
        this.out = out;
    }

    public void process() throws Throwable {
        Response r = new Response(out);
        r.setContentType("text/html; charset=UTF-8");
        StringBuffer b = new StringBuffer("<html><head><title>Dogshop Sample</title></head><body>\r\n");
        b.append("<h3>Dogshop Sample</h3><ul>\r\n");
        b.append("<li><a href=\"/dogshop/menu.jsp?menu=dogs\">Dogs</a></li>\r\n");
        b.append("<li><a href=\"/dogshop/menu.jsp?menu=food\">Food</a></li>\r\n");
        b.append("<li><a href=\"/dogshop/menu.jsp?menu=orders\">Orders</a></li>\r\n");
        b.append("</ul><table border=1>\r\n");
        for (Enumeration e = params.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.startsWith("&")) continue; // 헤더
            b.append("<tr><td>").append(WebScheduleLogJsp.html(key)).append("</td><td>")
                    .append(WebScheduleLogJsp.html(params.getParameter(key))).append("</td></tr>\r\n");
        }
        b.append("</table></body></html>\r\n");
        RDOutputStream o = r.getOutputStream();
        // Encoded explicitly as UTF-8 to match the declared charset, because RDOutputStream's text
        // helpers use the platform default charset.
        o.write(b.toString().getBytes("UTF-8"));
        o.flush();
    }
}
