/*
 * Adapts a servlet request to RDHttpRequest for the container-hosted agent page. The constructor
 * decides once where parameters come from. A POST whose content type contains "octet" has its body
 * parsed by RDRequestParser, and getParameter and getParameterValues then read that parser. Every
 * other request reads the container's parameters. Headers, method, address, stream, cookies and
 * encoding pass straight through, and getSession wraps the container's session.
 */
package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import m2soft.rdsystem.server.crypto.M2Cipher;

/**
 * WAS mode (rdagent.jsp): the servlet request as the agents and services see it. The viewer's RD binary
 * body ("octet" content type) is read with RDRequestParser, as the daemon reads it; other requests keep the
 * container's parameters.
 */
public class RDServletRequest implements RDHttpRequest {

    HttpServletRequest request;
    RDRequestParser body = null;

    public RDServletRequest(HttpServletRequest request) {
        // Assigned first, because the parser is given this object while the constructor is still
        // running.
        this.request = request;
        String type = request.getContentType();
        // Both conditions must hold; a GET, or a POST whose content type is null or lacks "octet",
        // leaves body null.
        if ("POST".equals(request.getMethod()) && type != null && type.indexOf("octet") != -1)
            body = new RDRequestParser(this);
    }

    public String getParameter(String name) {
        return body != null ? body.getParameter(name) : request.getParameter(name);
    }

    public String[] getParameterValues(String name) {
        return body != null ? body.getParameterValues(name) : request.getParameterValues(name);
    }

    public String getHeader(String name) {
        return request.getHeader(name);
    }

    public String getMethod() {
        return request.getMethod();
    }

    public String getRemoteAddr() {
        return request.getRemoteAddr();
    }

    public String getUserAgent() {
        return request.getHeader("User-Agent");
    }

    public int getContentLength() {
        return request.getContentLength();
    }

    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }

    public Cookie[] getCookies() {
        return request.getCookies();
    }

    public RDHttpSession getSession(boolean create) {
        final HttpSession s = request.getSession(create);
        // With create false and no session yet, the container returns null, and this method then
        // returns null instead of a wrapper.
        if (s == null)
            return null;
        return new RDHttpSession() {
            public String getId() { return s.getId(); }
            public long getCreationTime() { return s.getCreationTime(); }
            public Enumeration getAttributeNames() { return s.getAttributeNames(); }
            // Both method pairs map to the container's attribute methods, so a value put with
            // putValue can be read with getAttribute.
            public Object getValue(String name) { return s.getAttribute(name); }
            public Object getAttribute(String name) { return s.getAttribute(name); }
            public void putValue(String name, Object value) { s.setAttribute(name, value); }
            public void setAttribute(String name, Object value) { s.setAttribute(name, value); }
        };
    }

    public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
        request.setCharacterEncoding(env);
    }

    /** data encryption is off (CipherManager), as in the daemon */
    public M2Cipher getCipher() {
        return null;
    }

    public String getRequestURI() {
        return request.getRequestURI();
    }
}
