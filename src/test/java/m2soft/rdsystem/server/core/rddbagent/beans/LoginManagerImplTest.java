/*
 * Checks master login through LoginManagerImpl against two user sources. One is a scuser database
 * table reached through the connection manager installed by reflection; the other is the role file
 * users. The table tests share database state: one drops the table, and the others create it by
 * logging in first.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager;
import m2soft.rdsystem.server.core.rddbagent.role.Users;
import m2soft.rdsystem.server.master.properties.AuthException;

/** Master login through BeansAuthentication: scuser table users (db) and role file users (role.dll). */
class LoginManagerImplTest {

    /** The connection manager AgentProcess.init() would create. */
    static void useDatabase() throws Exception {
        // AgentProcess keeps the manager in a private static field with no setter, so it is set by
        // reflection; null works as the target because the field is static.
        Field f = AgentProcess.class.getDeclaredField("rdConManager");
        f.setAccessible(true);
        f.set(null, RDDBConManager.getInstance());
    }

    @BeforeAll
    static void home() throws Exception {
        TestHome.create();
        useDatabase();
    }

    @Test
    void scuserLoginCreatesTableThenChecksPassword() throws Exception {
        try (Connection c = TestHome.db(); Statement s = c.createStatement()) {
            // The table is dropped so the first login finds no table and takes the create path.
            s.executeUpdate("drop table if exists scuser");
        }
        LoginManagerImpl login = new LoginManagerImpl();
        // no scuser table yet: it is created with admin/admin and the first login is let in
        assertEquals("Administrator", login.login("first", "any"));
        assertEquals("Administrator", login.login("admin", "admin"));
        assertTrue(new UserManagerImpl().addUser("kim", "pw1", "Users"));
        assertEquals("Users", login.login("kim", "pw1"));
        // A wrong password throws an AuthException whose message begins with the user id; an
        // unknown user also throws.
        AuthException e = assertThrows(AuthException.class, () -> login.login("kim", "wrong"));
        assertTrue(e.getMessage().startsWith("kim"));
        assertThrows(AuthException.class, () -> login.login("nobody", "pw1"));
    }

    @Test
    void roleFileLoginChecksMd5Password() throws Exception {
        // A user added to the role file is accepted by the same login call without any scuser row.
        new Users().addUser("lee", "secret", "Administrator", "");
        LoginManagerImpl login = new LoginManagerImpl();
        assertEquals("Administrator", login.login("lee", "secret"));
        assertThrows(AuthException.class, () -> login.login("lee", "Secret"));
    }

    @Test
    void usersAddListDelete() throws Exception {
        UserManagerImpl users = new UserManagerImpl();
        // Tests may run in any order, so this one logs in first to create the table itself.
        login("admin", "admin"); // makes sure the table exists
        assertTrue(users.addUser("park", "pw", "Users"));
        // A duplicate id returns false rather than replacing the password; deleting a user that no
        // longer exists also returns false.
        assertFalse(users.addUser("park", "other", "Users"));
        assertTrue(Arrays.asList(users.getUserIds()).contains("park"));
        assertEquals("Users", users.getUserGroup("park"));
        assertTrue(users.deleteUser("park"));
        assertFalse(Arrays.asList(users.getUserIds()).contains("park"));
        assertFalse(users.deleteUser("park"));
    }

    private static void login(String u, String p) throws Exception {
        new LoginManagerImpl().login(u, p);
    }
}
