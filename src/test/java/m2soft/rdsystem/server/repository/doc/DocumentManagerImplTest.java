/*
 * Tests the document manager over a fresh web folder. A check-in stores the .mrd under
 * reports/mrd/<folder> with its version at the start of the file, and records a description and
 * the uploader. The test then checks the listing and a check-out lock held by one user. It also
 * checks a failed check-in on a full disk, a second check-in with its two-entry history, rejection
 * of a folder that climbs out of the tree, and delete.
 */
package m2soft.rdsystem.server.repository.doc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/** Check-in of an .mrd into the repository folder: description, version (check-in date in the file) and history. */
class DocumentManagerImplTest {

    @Test
    void checkInCheckOutCheckInKeepsVersionAndHistory() throws Exception {
        File web = new File(TestHome.create(), "web");
        // The stored file lands under this web path joined with mrdpath and then mrd/<folder>.
        RdPropertyManager.getInstance().put("server.webpath", web.getAbsolutePath());
        RdPropertyManager.getInstance().put("server.mrdpath", "reports");
        DocumentManagerImpl docs = new DocumentManagerImpl();

        String v1 = docs.checkIn("team", "a.mrd", "(RD:0)(WT:5){title}".getBytes(), "kim", "first", "10.0.0.1");
        File mrd = new File(web, "reports/mrd/team/a.mrd");
        // The stored bytes begin with the RD header and a check-in marker that holds the returned
        // version in braces.
        assertTrue(new String(Files.readAllBytes(mrd.toPath())).startsWith("(RD:0)(in:17){" + v1 + "}"));
        assertEquals(v1, docs.getFileVersion("team", "a.mrd"));
        MrdDesc d = docs.getDocuments("team")[0];
        assertEquals("a.mrd", d.getName());
        assertEquals("kim", d.getUserID());
        assertEquals("first", d.getDescription());
        assertNotNull(d.getCreatedDate());
        // A second check-in without a check-out first throws.
        assertThrows(Exception.class, () -> docs.checkIn("team", "a.mrd", new byte[0], "lee", "x", ""));

        // One user's check-out holds the document, so another user's check-out returns null.
        byte[] out = docs.checkOut("team", "a.mrd", "lee");
        assertNull(docs.checkOut("team", "a.mrd", "park"));
        if (new File("/dev/full").exists()) { // a disk that is full: the check-in fails, records nothing and may be tried again
            Files.delete(mrd.toPath());
            // Writes to /dev/full fail with no space left, so the check-in fails partway.
            Files.createSymbolicLink(mrd.toPath(), new File("/dev/full").toPath());
            assertThrows(Exception.class, () -> docs.checkIn("team", "a.mrd", out, "lee", "full", ""));
            assertEquals(1, docs.getHistory("team", "a.mrd").length);
            Files.delete(mrd.toPath());
        }
        // The 5 ms sleep makes the second version compare greater as a string than the first.
        Thread.sleep(5);
        String v2 = docs.checkIn("team", "a.mrd", out, "lee", "second", "10.0.0.2");
        assertTrue(v2.compareTo(v1) > 0);
        MrdDesc[] history = docs.getHistory("team", "a.mrd");
        assertEquals(2, history.length);
        assertEquals("first", history[0].getDescription());
        assertEquals("lee", history[1].getModifier());
        assertEquals("second", history[1].getDescription());

        // A folder with ".." is refused before any file is touched.
        assertThrows(IllegalArgumentException.class, () -> docs.getDocument("../..", "a.mrd"));
        assertTrue(docs.deleteDocument("team", "a.mrd"));
        assertFalse(mrd.exists());
    }
}
