/*
 * Checks that users and groups added through Users and ServiceNGroups are written to the role file
 * and can be read back. After adding them, the test clears RoleFile's private static instance, so
 * the next access must load from the file rather than from memory. It then reads the data back
 * through ReportSecurityManagerImpl and RoleFile.
 */
package m2soft.rdsystem.server.core.rddbagent.role;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;

/** The role.dll user store behind the "role.dll" login and the group/service lists. */
class RoleFileTest {
    @Test
    void usersAndGroupsPersistInTheRoleFile() throws Exception {
        TestHome.create();
        new Users().addUser("admin", "admin", "Administrator", "first");
        ServiceNGroups.addGroup("Sales", new Object[] { "rdserver", "erp" });

        Field f = RoleFile.class.getDeclaredField("instance");  // read it back from the file
        f.setAccessible(true);
        f.set(null, null);
        ReportSecurityManagerImpl rs = new ReportSecurityManagerImpl();
        // Only the one added user is listed, so the role file started empty.
        assertArrayEquals(new String[] { "admin" }, rs.getUserIds());
        assertEquals("21116c86a1014b6bfdd29734201ca434", rs.getUserPassword("admin"));  // MD5 of "admin"
        assertEquals("Administrator", rs.getUserGroup("admin"));
        // The group's service values come back in the order they were added.
        assertArrayEquals(new Object[] { "rdserver", "erp" }, RoleFile.getInstance().getValues("Group", "Sales"));
        assertEquals("Sales", ServiceNGroups.getGroupNames()[0]);
    }
}
