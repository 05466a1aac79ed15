/*
 * Builds one shared home for the scheduler tests by editing its rd.properties, recreating the
 * scheduler and report tables, and starting an SMTP listener and an AgentProcess. start does this
 * once per JVM, with home as the guard, so later callers get the same home whatever runSchedule
 * they pass. writeMrd and writeReport then put report files under web/RDServer/reports. Smtp
 * collects what the server mails so the tests can inspect it.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdmrdFileToSave;

/**
 * Test home for the scheduler and report generation: web folders, the scheduler tables (schedule.sql),
 * report tables, hand-made .mrd files, a small SMTP server on 127.0.0.1, and the started AgentProcess.
 */
public final class SchedulerTestHome {
    /**
     * Null until start has run; start uses it as the sign that setup is done.
     */
    public static File home;
    public static File web;
    public static Smtp smtp;

    private SchedulerTestHome() {}

    /** A fresh home whose rd.properties points the scheduler at web/ and mail at the local SMTP server. */
    public static synchronized void start(boolean runSchedule) throws Exception {
        // The first caller's runSchedule applies for every later test in the JVM.
        if (home != null) return;
        smtp = new Smtp();
        home = TestHome.create();
        web = new File(home, "web");
        new File(web, "RDServer/reports").mkdirs();
        File rd = new File(home, "conf/rd.properties");
        String text = Files.readString(rd.toPath());
        String[][] set = {{"server.webpath", web.getAbsolutePath().replace('\\', '/')},
                {"server.mrdpath", "RDServer/reports"}, {"server.datapath", "RDServer/reports/data"},
                {"server.ocxhtmpath", "RDServer/ocxhtm"}, {"server.smtpname", "127.0.0.1:" + smtp.port},
                {"server.userdefinecharset", "UTF-8"}}; // the shipped sender (server.adminemail) stays
        // Any existing line for each key is blanked and the new value appended, so each key ends
        // up set once to the new value, whether or not it was present.
        for (String[] kv : set) {
            // Dots are escaped so that the key matches literally as a regex.
            text = text.replaceAll("(?m)^" + kv[0].replace(".", "\\.") + "=.*$", "");
            text += "\n" + kv[0] + "=" + kv[1];
        }
        Files.writeString(rd.toPath(), text + "\n");
        // Tables are dropped first so the shipped script can recreate them in a database left over
        // from earlier runs.
        try (Connection c = TestHome.db(); Statement st = c.createStatement()) {
            for (String t : new String[] {"schedule", "schedulelist", "scuser", "scdirectory", "scfiledesc",
                    "rd6_main", "rd6_sub"}) {
                st.execute("drop table if exists " + t);
            }
            String sql = Files.readString(new File(home, "conf/schedule.sql").toPath()); // as the installed home ships it
            // Comment lines starting with -- are removed before the script is split on ';', and
            // blank pieces are skipped.
            for (String s : sql.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!s.isBlank()) st.execute(s);
            }
            st.execute("create table rd6_main (id int, name varchar(20))");
            st.execute("create table rd6_sub (pid int, item varchar(20))");
            // rd6_main's two rows are what list.mrd is expected to return.
            st.execute("insert into rd6_main values (1, 'a'), (2, 'b')");
            st.execute("insert into rd6_sub values (1, 'x'), (1, 'y'), (2, 'z')");
        }
        int masterPort;
        // Binding to port 0 picks a free port, which is released before the AgentProcess is given
        // it as the master port.
        try (ServerSocket s = new ServerSocket(0)) {
            masterPort = s.getLocalPort();
        }
        new AgentProcess(false, runSchedule, masterPort, false).init();
    }

    /** A report file: data service rdserver, a free-SQL main query and, if given, one sub query. */
    public static File writeMrd(String name, String mainSql, String subSql) throws Exception {
        return writeReport(name, subSql, "VF", mainSql);
    }

    /** A report file whose main query is given as clause tag, text pairs: VF a free SQL, SL RO WH GO HA OR a designed one. */
    public static File writeReport(String name, String subSql, String... main) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write("(RD:){(RS:){12}(RF:){0}".getBytes());
        tag(b, "DN", TestHome.serviceName());
        // Only a main query whose first clause is VF gets the FQ block opener; designed queries
        // start the block directly.
        b.write((main[0].equals("VF") ? "(DA:){(FQ:){1}" : "(DA:){").getBytes());
        // main holds clause and text pairs, so its length must be even.
        for (int i = 0; i < main.length; i += 2) tag(b, main[i], main[i + 1]);
        b.write("}".getBytes());
        if (subSql != null) {
            b.write("(SQ:){1}(DA:){(FQ:){1}".getBytes());
            tag(b, "VF", subSql);
            b.write("}".getBytes());
        }
        b.write("(WT:5){Title}}".getBytes());
        // Written under web/RDServer/reports, which matches the webpath and mrdpath set in start.
        File f = new File(web, "RDServer/reports/" + name);
        try (OutputStream out = new FileOutputStream(f)) {
            b.writeTo(out);
        }
        return f;
    }

    private static void tag(ByteArrayOutputStream b, String tag, String value) throws Exception {
        // The declared length is the UTF-8 byte count, so each Korean character counts as three.
        byte[] d = value.getBytes(StandardCharsets.UTF_8);
        // d goes through the server's byteEncryption before its bytes are written.
        new RdmrdFileToSave("").byteEncryption(d, d.length);
        b.write(("(" + tag + ":" + d.length + "){").getBytes());
        b.write(d);
        b.write('}');
    }

    /** Accepts SMTP on 127.0.0.1 and keeps each message's recipients and data. */
    public static final class Smtp implements Runnable {
        public final int port;
        /**
         * A Vector, so that adds from the server thread and reads and clears from the tests are
         * synchronized.
         */
        public final List<String> messages = new Vector<>();
        private final ServerSocket server;

        Smtp() throws Exception {
            server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            port = server.getLocalPort();
            Thread t = new Thread(this, "test smtp");
            // A daemon thread, so the accept loop does not keep the JVM alive after the tests.
            t.setDaemon(true);
            t.start();
        }

        public void run() {
            while (true) {
                try (Socket s = server.accept()) {
                    // ISO-8859-1 maps each byte to one char, so any bytes can be read without
                    // decoding errors.
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    OutputStream out = s.getOutputStream();
                    out.write("220 test\r\n".getBytes());
                    StringBuilder msg = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Commands match case-insensitively; only RCPT lines and the DATA body are
                        // kept, which is why the tests search for "RCPT TO:<...>".
                        String cmd = line.toUpperCase();
                        if (cmd.startsWith("QUIT")) { out.write("221 bye\r\n".getBytes()); break; }
                        if (cmd.startsWith("RCPT")) msg.append(line).append("\n");
                        if (cmd.startsWith("DATA")) {
                            out.write("354 go\r\n".getBytes());
                            while (!(line = in.readLine()).equals(".")) msg.append(line).append("\n");
                            messages.add(msg.toString());
                            msg = new StringBuilder();
                        }
                        // Every command except QUIT gets 250, including DATA once its body has
                        // ended.
                        out.write("250 ok\r\n".getBytes());
                    }
                } catch (Exception e) {
                    // An error ends only that session; the loop returns only once the server
                    // socket is closed.
                    if (server.isClosed()) return;
                }
            }
        }
    }
}
