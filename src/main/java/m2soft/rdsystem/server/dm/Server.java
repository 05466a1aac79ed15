package m2soft.rdsystem.server.dm;

import java.io.IOException;

/**
 * The DM sync server as its WebHandler sees it: the companion's 'R' and 'X' notices.
 */
public interface Server {

	public void fireDmResurrection(String ip, int port) throws IOException;

	public void companionDied(String ip, int port) throws IOException;
}
