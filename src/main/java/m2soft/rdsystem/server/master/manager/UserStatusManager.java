package m2soft.rdsystem.server.master.manager;

import java.util.Properties;

/** Told of each user or remote report coming and going (keys id, ip, file, now). */
public interface UserStatusManager {

    public void loggedIn(Properties info);

    public void loggedOut(Properties info);
}
