package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.Cookie;

import m2soft.rdsystem.server.crypto.M2Cipher;

/**
 * The request as the agents and services see it: Parameters in the daemon, a servlet wrapper in WAS mode.
 */
public interface RDHttpRequest {

    public String getParameter(String name);

    public String[] getParameterValues(String name);

    public String getHeader(String name);

    public String getMethod();

    public String getRemoteAddr();

    public String getUserAgent();

    public int getContentLength();

    public InputStream getInputStream() throws IOException;

    public Cookie[] getCookies();

    public RDHttpSession getSession(boolean create);

    public void setCharacterEncoding(String env) throws UnsupportedEncodingException;

    public M2Cipher getCipher();

    public String getRequestURI();
}
