/*
 * Lists the stored user ids and looks up one user's password and group; every call may throw.
 */
package m2soft.rdsystem.server.master.manager;

/** The role-file user store. */
public interface ReportSecurityManager {

    public String[] getUserIds() throws Exception;

    public String getUserPassword(String userId) throws Exception;

    public String getUserGroup(String userId) throws Exception;
}
