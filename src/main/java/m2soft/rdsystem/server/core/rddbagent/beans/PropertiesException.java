package m2soft.rdsystem.server.core.rddbagent.beans;

/**
 * 설정 파일(rd.properties 등)을 읽을 수 없을 때의 예외
 */
public class PropertiesException extends Exception
{
    public PropertiesException(String msg)
    {
        super(msg);
    }
}
