package m2soft.rdsystem.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.stream.Stream;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * Test helper: a fresh RDServer home in a temporary folder, copied from the shipped src/main/home,
 * with an rdserversetup.config that names it, and RDUtil pointed at it.
 * The test database is the one the shipped db.properties names (the one place its address is written).
 */
public final class TestHome {

    private TestHome() {}

    public static File create() throws IOException {
        File home = Files.createTempDirectory("rdhome").toFile();
        copy(home);
        // Forward slashes throughout, so the config holds one form of path on every platform.
        String dir = home.getAbsolutePath().replace('\\', '/');
        try (FileWriter w = new FileWriter(new File(home, "rdserversetup.config"))) {
            w.write("RDSERVER_DIR=" + dir + "\nRDSERVER_LIB_DIR=" + dir + "/lib\nRDSERVER_PROPERTIES_DIR=" + dir
                    + "/conf\nRDSERVER_LOG_DIR=" + dir + "/log\n");
        }
        // The process now points at this home; a later create() in the same JVM repoints it.
        RDUtil.setRDServerSetupConfigDir(dir);
        return home;
    }

    /** Copies the shipped home into a folder, with the empty lib/ and log/ that git does not keep. */
    public static void copy(File home) throws IOException {
        Path from = new File("src/main/home").toPath();
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = home.toPath().resolve(from.relativize(p).toString());
                // The walk visits a directory before its contents, so each parent exists before
                // its files are copied.
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Created after copying because the source tree does not keep empty folders.
        new File(home, "lib").mkdirs();
        new File(home, "log").mkdirs();
    }

    /** The shipped db.properties (its service name is rd.properties' server.servicename). */
    public static Properties dbProperties() throws IOException {
        Properties p = new Properties();
        // A relative path: tests must run with the project root as working directory.
        try (InputStream in = new FileInputStream("src/main/home/conf/db.properties")) {
            p.load(in);
        }
        return p;
    }

    public static String serviceName() throws IOException {
        Properties rd = new Properties();
        try (InputStream in = new FileInputStream("src/main/home/conf/rd.properties")) {
            rd.load(in);
        }
        return rd.getProperty("server.servicename");
    }

    /** A connection to the test database, as the shipped db.properties names it. */
    public static Connection db() throws IOException, SQLException {
        Properties p = dbProperties();
        // The keys read are <service>.url, <service>.user and <service>.password.
        String svc = serviceName();
        return DriverManager.getConnection(p.getProperty(svc + ".url"), p.getProperty(svc + ".user"),
                p.getProperty(svc + ".password"));
    }
}
