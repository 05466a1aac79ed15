package m2soft.rdsystem.server.master.manager;

/** Checks a master console login. */
public interface LoginManager {

    /** @return the user's group; throws AuthException (master.properties) when refused */
    public String login(String user, String password) throws Exception;
}
