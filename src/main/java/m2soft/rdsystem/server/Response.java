package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The daemon's response over the socket stream: "HTTP/1.0 status", Content-Type and the headers set,
 * sent once, by endHeader() or before the first byte of getOutputStream().
 */
public class Response implements RDHttpResponse {

    OutputStream out;
    int status = 200;
    String contentType = "text/html";
    Vector headers = new Vector();
    boolean headerSent = false;
    RDOutputStream rdout = null;

    public Response(OutputStream out) {
        this.out = out;
    }

    public synchronized void endHeader() throws IOException {
        if (headerSent)
            return;
        headerSent = true;
        StringBuffer sb = new StringBuffer("HTTP/1.0 ").append(status).append(status == 200 ? " OK" : status == 404 ? " Not Found" : "").append("\r\n");
        sb.append("Content-Type: ").append(contentType).append("\r\n");
        for (int i = 0; i < headers.size(); i++)
            sb.append(headers.elementAt(i)).append("\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes("8859_1"));
    }

    public void setContentType(String type) {
        contentType = type;
    }

    public void setContentType(int status, String type) {
        this.status = status;
        contentType = type;
    }

    public void setHeader(String name, String value) {
        headers.addElement(name + ": " + value);
    }

    public RDOutputStream getOutputStream() {
        if (rdout == null)
            rdout = new RDOutputStream(out, this);
        return rdout;
    }

    /** the charset of the content type, ISO-8859-1 when it names none */
    public String getCharacterEncoding() {
        int i = contentType.toLowerCase().indexOf("charset=");
        return i == -1 ? "ISO-8859-1" : contentType.substring(i + 8).trim();
    }
}
