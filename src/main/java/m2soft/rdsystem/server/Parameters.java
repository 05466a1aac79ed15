/*
 * Holds one daemon request: parameters and headers share the property map inherited from
 * RDRequestParser, and the remote address, method, cookie header, path and raw body sit in fields.
 * Headers go in under "&" plus the lower-case name, so header lookups ignore case. The body
 * setters keep the raw bytes; the form and RD variants also parse the body and add each pair
 * through put. Cookies are parsed again from the header on every call. getSession builds its
 * session from those cookies once and keeps it.
 */
package m2soft.rdsystem.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;

import m2soft.rdsystem.server.crypto.M2Cipher;

/**
 * The request of the daemon (WebHandler). Same model as RDRequestParser: repeated keys are joined
 * with "~|~"; headers sit in the same map under "&" + the lower-case header name.
 */
public class Parameters extends RDRequestParser implements RDHttpRequest {

    static final long serialVersionUID = 1L;
    String remoteAddr = null;
    String method = null;
    String cookieHeader = null;
    String pathInfo = null;
    byte[] body = null;
    RDHttpSession session = null;
    /**
     * Shared by every request; supplies the random part of new session ids.
     */
    private static final SecureRandom SID_RANDOM = new SecureRandom();

    public Parameters() {
    }

    public void put(String key, String value) {
        super.put(key, value);
    }

    /** overwrites the value, or adds the key */
    public void replace(String key, String value) {
        setProperty(key, value);
    }

    public void setRemoteAddr(String addr) {
        remoteAddr = addr;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setCookieHeader(String cookie) {
        cookieHeader = cookie;
    }

    public void setHeader(String name, String value) {
        // getHeader lower-cases the name the same way, so "Content-Type" and "content-type" reach
        // one entry.
        put("&" + name.toLowerCase(), value);
    }

    public String getHeader(String name) {
        return getProperty("&" + name.toLowerCase());
    }

    public String getUserAgent() {
        return getHeader("user-agent");
    }

    public String getContentType() {
        return getHeader("content-type");
    }

    public void setPathInfo(String path) {
        pathInfo = path;
    }

    public String getRequestURI() {
        return pathInfo;
    }

    public void setBodyData(byte[] data) {
        body = data;
    }

    /** a=b&c=d body */
    public void setBodyDataWithUrlDecoder(byte[] data) throws UnsupportedEncodingException {
        body = data;
        // ISO-8859-1 maps each byte to one char and back, so the bytes reach urldecode unchanged.
        // Pairs without "=" are skipped: "a=1&b&c=2" adds only a and c. The decoded bytes become a
        // String in the platform default charset.
        StringTokenizer st = new StringTokenizer(new String(data, "8859_1"), "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int i = pair.indexOf("=");
            if (i != -1) {
                put(new String(urldecode(pair.substring(0, i).getBytes("8859_1"))),
                    new String(urldecode(pair.substring(i + 1).getBytes("8859_1"))));
            }
        }
    }

    /** the RD binary body of the viewer/designer */
    public void setBodyDataWithRDRequestParser(byte[] data) {
        body = data;
        // Every key the parser yields is copied into this map through put.
        RDRequestParser parser = new RDRequestParser(this);
        for (Enumeration e = parser.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            put(key, parser.getProperty(key));
        }
    }

    public int getContentLength() {
        // -1 means no body was set; an empty body gives 0.
        return body == null ? -1 : body.length;
    }

    public InputStream getInputStream() {
        // A new stream on each call, so the body can be read more than once; empty when no body
        // was set.
        return new ByteArrayInputStream(body == null ? new byte[0] : body);
    }

    public Cookie[] getCookies() {
        // Returns null, not an empty array, when there is no Cookie header.
        if (cookieHeader == null)
            return null;
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(cookieHeader, ";");
        while (st.hasMoreTokens()) {
            String c = st.nextToken().trim();
            int i = c.indexOf("=");
            try {
                // i > 0 drops pieces with no "=" or an empty name: "a=1; =x; b" gives only cookie
                // a.
                if (i > 0)
                    v.addElement(new Cookie(c.substring(0, i).trim(), c.substring(i + 1).trim()));
            } catch (IllegalArgumentException e) {
                // not a valid cookie name
            }
        }
        Cookie[] cookies = new Cookie[v.size()];
        v.copyInto(cookies);
        return cookies;
    }

    /** the session the client's JSESSIONID/SESSIONID cookie names, or a new one if create */
    public RDHttpSession getSession(boolean create) {
        // Once a session exists it is reused whatever create says. If an earlier getSession(false)
        // found no cookie, session stays null, so a later call with create true still makes one.
        if (session == null) {
            String sid = null;
            Cookie[] cookies = getCookies();
            // Takes the first cookie named JSESSIONID or SESSIONID, in any case.
            for (int i = 0; cookies != null && i < cookies.length && sid == null; i++) {
                String name = cookies[i].getName().toUpperCase();
                if (name.equals("JSESSIONID") || name.equals("SESSIONID"))
                    sid = cookies[i].getValue();
            }
            if (sid == null && create)
                sid = Long.toHexString(SID_RANDOM.nextLong()) + Long.toHexString(SID_RANDOM.nextLong());
            if (sid != null)
                session = new RDHttpSessionImpl(sid, System.currentTimeMillis());
        }
        return session;
    }

    public void setCharacterEncoding(String env) {
        // parameters are already decoded when the request is read
    }

    /** data encryption is off (CipherManager) */
    public M2Cipher getCipher() {
        return null;
    }
}
