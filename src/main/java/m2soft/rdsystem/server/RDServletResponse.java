package m2soft.rdsystem.server;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/** WAS mode (rdagent.jsp): the servlet response as the agents and services see it; the container sends the header. */
public class RDServletResponse implements RDHttpResponse {

    HttpServletResponse response;
    RDOutputStream out = null;

    public RDServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    /** the container sends the header with the first body bytes */
    public void endHeader() {
    }

    public void setContentType(String type) {
        response.setContentType(type);
    }

    public void setContentType(int status, String type) {
        response.setStatus(status);
        response.setContentType(type);
    }

    public void setHeader(String name, String value) {
        response.setHeader(name, value);
    }

    public RDOutputStream getOutputStream() throws IOException {
        if (out == null)
            out = new RDOutputStream(response.getOutputStream(), this);
        return out;
    }

    public String getCharacterEncoding() {
        return response.getCharacterEncoding();
    }
}
