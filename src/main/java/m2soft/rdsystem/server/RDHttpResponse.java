package m2soft.rdsystem.server;

import java.io.IOException;

/**
 * The response as the agents and services see it. The header goes out once, at endHeader()
 * or before the first body byte.
 */
public interface RDHttpResponse {

    public void endHeader() throws IOException;

    public void setContentType(String type);

    public void setContentType(int status, String type);

    public void setHeader(String name, String value);

    public RDOutputStream getOutputStream() throws IOException;

    public String getCharacterEncoding();
}
