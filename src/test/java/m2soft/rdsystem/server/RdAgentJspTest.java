/*
 * Builds a test home switched to the pool mode, copies the web application into it, and seeds a
 * table. It then serves the application from an embedded Tomcat on a free port. Plain requests
 * must return the information page, and a form post must get the gate's reply; after that, the
 * test calls services directly on the AgentProcess the page created. Stopping Tomcat must clear
 * the agent's connection manager, so the page's startup and its shutdown are both checked.
 */
package m2soft.rdsystem.server;

import static m2soft.rdsystem.server.core.rddbagent.DataAgentSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.waspool.WasPoolManager;
import m2soft.rdsystem.server.core.rddbagent.util.UtilFile;
import wascontainer.WasStart;

/**
 * The WAS start: the shipped web application (rdagent.jsp) in the container (stubs/wascontainer), pointed at a
 * test home with server.usewaspool=TRUE; then, behind the licence gate, the services on the AgentProcess the page made.
 */
class RdAgentJspTest {

    @Test
    void thePageStartsWasModeAndItsServicesRun() throws Exception {
        File home = TestHome.create();
        Path rd = home.toPath().resolve("conf/rd.properties");
        // Reading and writing as ISO-8859-1 keeps every byte of the file unchanged; if the exact
        // text server.usewaspool=FALSE is absent, the file is written back as it was.
        Files.writeString(rd, Files.readString(rd, StandardCharsets.ISO_8859_1).replace("server.usewaspool=FALSE",
                "server.usewaspool=TRUE"), StandardCharsets.ISO_8859_1);
        Path from = new File("src/main/webapp").toPath(), webapp = home.toPath().resolve("webapp");
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk yields directories as well; only files are copied, each after its parent
            // folders are made, so the webapp tree mirrors src/main/webapp.
            for (Path p : (Iterable<Path>) s::iterator)
                if (!Files.isDirectory(p)) Files.copy(p, Files.createDirectories(webapp.resolve(from.relativize(p)).getParent()).resolve(p.getFileName()));
        }
        UtilFile.saveRdAgentConfigPath(webapp.resolve("rdagent.jsp").toString(), home.getPath()); // as an update does

        Properties db = TestHome.dbProperties();
        String svc = TestHome.serviceName();
        // The JDBC URL carries user and password as query parameters, taken from the db.properties
        // entries keyed by the service name.
        System.setProperty("sample.jdbc.url", db.getProperty(svc + ".url") + "?user=" + db.getProperty(svc + ".user")
                + "&password=" + db.getProperty(svc + ".password"));
        try (Connection con = TestHome.db(); Statement st = con.createStatement()) {
            st.execute("drop table if exists wasitem");
            st.execute("create table wasitem (id int, name varchar(10))");
            st.execute("insert into wasitem values (1, 'a'), (2, 'b')");
        }

        // Port 0 lets the OS choose a free port; getLocalPort below reads the one actually bound.
        Tomcat tomcat = WasStart.start(webapp.toString(), 0);
        try {
            String page = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/RDServer/rdagent.jsp";
            assertTrue(http(page, null).contains("RDServer Product Information</font></td><tr>"));
            assertTrue(http(page, null).contains("<li>Server version : 5.0 (Servlet)</li>"));
            String r = http(page, "opcode=101&pwkey=M2-S20040515-RDVIEWER&User-Agent=ReportDesigner");
            assertTrue(r.startsWith("0|[00005]"), r);

            // behind the gate, on the AgentProcess that the page made: EJB (stand-in container; EjbServicesTest covers 501-503) and the JNDI pool
            assertFalse(AgentProcess.isDemon());
            assertTrue(AgentProcess.getConnectionManager() instanceof WasPoolManager);
            assertEquals("1|1008|0\n1\nejb/Sample\n", call(500));
            String sql = "select id, name from wasitem order by id";
            // Column types 4 and 12 are java.sql.Types INTEGER and VARCHAR; the rows then follow
            // flat, with each field ended by |.
            assertEquals("1|1008|0\n2\nid|4|10\nname|12|10\n1|1008|0\n1|a|2|b|", call(504, "ejbname", "ejb/Sample",
                    "method", "select", "rdmethod", "select(String)", "vcount", "1", "values", sql));
            // Service 106 runs the query on the named service's connection, so select 3+4 yields
            // the single field 7.
            assertEquals("1|1008|0\n7|", call(106, "service", svc, "selectquery", "select 3+4"));
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
        assertNull(AgentProcess.getConnectionManager()); // the application stopped: the page destroy()ed it
    }

    /**
     * Sends a GET when form is null and a POST otherwise, since setDoOutput(true) switches
     * HttpURLConnection to POST. The body is decoded as ISO-8859-1 so each byte maps to one char.
     * A 4xx or 5xx status makes getInputStream throw.
     */
    static String http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.ISO_8859_1));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
