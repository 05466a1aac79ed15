/*
 * Exercises ScheduleFileManagerImpl over a report library under a temporary home, in file mode
 * (docinfo.todb no) and in database mode (yes). Each test builds a fresh manager after setting the
 * mode. It then makes directories, uploads, lists, renames and deletes as given session users,
 * checking which files and directory users each one sees. The database tests point at the test
 * database and create the scuser, scdirectory and scfiledesc tables themselves.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;

/** The master's MRD library (webpath/mrdpath/mrd): files, directories and directory users. */
class ScheduleFileManagerImplTest {
    static File web;

    @BeforeAll
    static void home() throws Exception {
        // The properties name the library root webpath/reports, and its mrd folder is made before
        // any test uses it.
        web = new File(TestHome.create(), "web");
        RdPropertyManager rp = RdPropertyManager.getInstance();
        rp.put("server.webpath", web.getAbsolutePath());
        rp.put("server.mrdpath", "reports");
        new File(web, "reports/mrd").mkdirs();
    }

    static ScheduleFileParams params(String user, String path, String name) {
        ScheduleFileParams p = new ScheduleFileParams();
        p.setSessionUser(user);
        p.setFilePath(path);
        p.setFileName(name);
        return p;
    }

    static String[] names(ScheduleFileInfo[] list) {
        String[] n = new String[list.length];
        for (int i = 0; i < list.length; i++) n[i] = list[i].getName();
        return n;
    }

    ScheduleFileManagerImpl manager(String todb) {
        // Set before construction, so the new manager works in the mode the test names.
        RdPropertyManager.getInstance().put("docinfo.todb", todb);
        return new ScheduleFileManagerImpl();
    }

    @Test
    void filesAndDirectoriesInFileMode() throws Exception {
        ScheduleFileManagerImpl m = manager("no");
        // The creator and admin become the directory's users, in that order in file mode.
        assertTrue(m.makeDirectory(params("kim", "", "sales")).isOK());
        assertEquals(Arrays.asList("kim", "admin"), m.getDirectoryUser("/sales"));
        assertFalse(m.makeDirectory(params("kim", "", "sales")).isOK()); // exists

        // The file name carries its folder and the path is null; listings then show it relative,
        // without the leading slash.
        ScheduleFileParams up = params("kim", null, "/sales/month.mrd");
        up.setFileData("mrd body".getBytes());
        up.setFileDescription("monthly sales");
        assertTrue(m.uploadFile(up).isOK());
        ScheduleFileInfo[] mine = m.getScheduleFiles("kim");
        assertArrayEquals(new String[] { "sales/month.mrd" }, names(mine));
        assertEquals("monthly sales", mine[0].getDesc());
        // lee is not a user of /sales, so lee sees no files.
        assertEquals(0, m.getScheduleFiles("lee").length);
        assertEquals("monthly sales", m.getScheduleFile("/sales")[0].getDesc());
        assertEquals("mrd body", new String(m.downloadFile(params("kim", null, mine[0].getName()))));

        // directory users, rename keeps them, an empty directory can be deleted
        ScheduleFileParams users = new ScheduleFileParams();
        users.setDirPath("/sales");
        // Users are given as a ';'-terminated list.
        users.setDirUsers("lee;");
        assertTrue(m.insertUsers(users).isOK());
        // Once listed for /sales, lee sees its one file and one child node; after deleteUsers the
        // node count drops to none.
        assertEquals(1, m.getScheduleFiles("lee").length);
        assertEquals(1, m.getMrdFileNodes("lee").getChildCount());
        assertTrue(m.deleteUsers(users).isOK());
        assertEquals(0, m.getMrdFileNodes("lee").getChildCount());
        ScheduleFileParams ren = params("kim", "/sales", null);
        ren.setFilePathNew("/sales2");
        assertTrue(m.renameDirectory(ren).isOK());
        assertEquals(Arrays.asList("kim", "admin"), m.getDirectoryUser("/sales2"));
        assertFalse(m.deleteDirectory(params("kim", "/sales2", null)).isOK()); // not empty
        assertTrue(m.deleteFile(params("kim", null, "sales2/month.mrd")).isOK());
        // Deleting the file also clears its stored description.
        assertEquals("", new BeansFileDescription().getdesc("month.mrd"));
        assertTrue(m.deleteDirectory(params("kim", "/sales2", null)).isOK());
        // Deleting the folder also drops its users.
        assertTrue(m.getDirectoryUser("/sales2").isEmpty());

        char[] longName = new char[200];
        Arrays.fill(longName, 'x');
        assertFalse(m.makeDirectory(params("kim", "", new String(longName))).isOK());
    }

    @Test
    void folderUserPickerListsTheScuserUsersInFileMode() throws Exception {
        LoginManagerImplTest.useDatabase();
        try (Connection c = TestHome.db(); Statement s = c.createStatement()) {
            // Created only if absent, since another test may already have made it.
            s.executeUpdate("create table if not exists scuser (userid varchar(50) not null primary key, userpass varchar(50), usergroup varchar(50))");
        }
        new UserManagerImpl().addUser("picked", "pw", "Users"); // as the master port adds one
        ScheduleFileManagerImpl m = manager("no");
        assertTrue(m.makeDirectory(params("kim", "", "picker")).isOK());
        // picked is in scuser but is not a user of /picker, where kim and admin are, so the picker
        // offers it even in file mode.
        assertTrue(m.getNoDirectoryUser("/picker").contains("picked"));
    }

    @Test
    void descriptionsAndUsersInDatabaseMode() throws Exception {
        LoginManagerImplTest.useDatabase();
        try (Connection c = TestHome.db(); Statement s = c.createStatement()) {
            // Dropped and recreated so each run starts with empty tables.
            s.executeUpdate("drop table if exists scdirectory");
            s.executeUpdate("drop table if exists scfiledesc");
            s.executeUpdate("create table scdirectory (dirpath varchar(500) not null, userid varchar(50) not null)");
            s.executeUpdate("create table scfiledesc (filename varchar(500) not null, description varchar(2000))");
        }
        ScheduleFileManagerImpl m = manager("yes");
        assertTrue(m.makeDirectory(params("choi", "", "hr")).isOK());
        ScheduleFileParams up = params("choi", null, "/hr/pay.mrd");
        up.setFileData(new byte[] { 1, 2 });
        up.setFileDescription("payroll");
        assertTrue(m.uploadFile(up).isOK());
        ScheduleFileInfo[] mine = m.getScheduleFiles("choi");
        assertArrayEquals(new String[] { "hr/pay.mrd" }, names(mine));
        assertEquals("payroll", mine[0].getDesc());
        assertEquals(0, m.getScheduleFiles("kang").length);
        // In database mode the pair comes back as admin then choi, unlike the creator-first order
        // of file mode.
        assertEquals(Arrays.asList("admin", "choi"), m.getDirectoryUser("/hr"));
        assertTrue(m.makeDirectory(params("choi", "/hr", "2024")).isOK());
        ScheduleFileParams ren = params("choi", "/hr", null);
        ren.setFilePathNew("/people");
        assertTrue(m.renameDirectory(ren).isOK()); // the users move with the folder and its subfolders
        assertEquals(Arrays.asList("admin", "choi"), m.getDirectoryUser("/people"));
        // The subfolder /hr/2024 made above moves to /people/2024 with its users, by the prefix
        // rule of the directory rename.
        assertEquals(Arrays.asList("admin", "choi"), m.getDirectoryUser("/people/2024"));
        assertTrue(m.getDirectoryUser("/hr").isEmpty());
        assertTrue(m.deleteFile(params("choi", null, "people/pay.mrd")).isOK());
        // The database description of pay.mrd is empty after the delete, read here with the second
        // argument "rdserver".
        assertEquals("", new FileDescription().getdesc("pay.mrd", "rdserver"));
    }
}
