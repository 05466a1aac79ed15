/*
 * Drives WebDownloadJsp directly, without a server, against a test home with one report file and
 * one web file. It checks the raw HTTP bytes written for a found file, a missing one, and a path
 * that climbs out of the reports folder.
 */
package m2soft.rdsystem.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebDownloadJspTest {

    static File home;

    @BeforeAll
    static void home() throws IOException {
        home = TestHome.create();
        File rd = new File(home, "conf/rd.properties");
        String web = new File(home, "web").getAbsolutePath().replace('\\', '/');
        // replaceFirst rewrites only the first server.webpath line, and .* stops at the line end.
        Files.writeString(rd.toPath(), Files.readString(rd.toPath()).replaceFirst("server\\.webpath=.*", "server.webpath=" + web));
        System.setProperty("user.dir", new File(home, "bin").getAbsolutePath()); // reports are under <user.dir>/../reports
        new File(home, "reports").mkdirs();
        Files.writeString(new File(home, "reports/a.txt").toPath(), "hello");
        new File(home, "web/RDServer").mkdirs();
        Files.writeString(new File(home, "web/RDServer/rdviewer.js").toPath(), "var v;");
    }

    /**
     * Each call sets one parameter; the empty strings fill the other constructor arguments, and
     * the output is read back as ISO-8859-1 bytes.
     */
    static String get(String key, String value) throws IOException {
        Parameters p = new Parameters();
        p.put(key, value);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WebDownloadJsp(p, "", "", out).process();
        return out.toString("8859_1");
    }

    @Test
    void downloads() throws IOException {
        // /RDServer/reports/a.txt: WebHandler passes file=/a.txt
        assertEquals("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: 5\r\n\r\nhello", get("file", "/a.txt"));
        // /RDServer/rdviewer.js: filename=the path, under server.webpath
        assertTrue(get("filename", "/RDServer/rdviewer.js").endsWith("Content-Length: 6\r\n\r\nvar v;"));
        String missing = get("file", "/none.txt");
        assertTrue(missing.startsWith("HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\n\r\nFile not found : "), missing);
        // A path climbing out of reports with .. gets no output at all, not even a 404.
        assertEquals("", get("file", "/../conf/rd.properties"));
    }
}
