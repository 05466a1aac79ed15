/*
 * Starts the whole server once per class in a daemon thread. Its home names a free port, a web
 * path, session serving and report logging, has freshly created schedule tables, and holds one
 * future schedule stored in advance. Each test then talks to the server from outside: raw HTTP/1.0
 * over a socket for pages, a short binary frame on the same port for session commands, and Java
 * object streams on port 8089 for the master managers. All tests share that one server and
 * database, so schedule ids and session names are kept distinct.
 */
package m2soft.rdsystem.server;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan;
import m2soft.rdsystem.server.core.rdscheduler.SchedulerTestHome;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.requestservice.RDServerExportDaemonManager;
import m2soft.rdsystem.server.resource.ErrorMessage;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.session.client.SessionItem;

/** The running server: Server.main in this JVM on a home whose rd.properties names a free HTTP port. */
class ServerTest {
    static File home;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        home = TestHome.create();
        // Binding port 0 and closing the socket gives a port that was free a moment ago, which
        // rd.properties can then name.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File web = new File(home, "web");
        new File(web, "RDServer/reports").mkdirs();
        set("rd.properties", "server.serverip", "127.0.0.1:" + port);
        set("rd.properties", "server.sessionserver", "true");
        set("rd.properties", "server.webpath", web.getAbsolutePath().replace('\\', '/'));
        set("log.properties", "log.writereportlog", "TRUE");
        set("log.properties", "log.reportlogdir", new File(home, "ReportLog").getAbsolutePath().replace('\\', '/'));
        try (Connection c = TestHome.db(); Statement st = c.createStatement()) {
            // The tables are dropped first so the shipped schedule.sql can create them again on a
            // database reused across runs.
            for (String t : "schedule schedulelist scuser scdirectory scfiledesc rd6_main".split(" "))
                st.execute("drop table if exists " + t);
            String sql = Files.readString(new File(home, "conf/schedule.sql").toPath());
            // Whole-line -- comments are removed before splitting on ; so a semicolon inside a
            // comment cannot cut a statement; blank pieces, such as the one after the last ;, are
            // skipped.
            for (String s : sql.replaceAll("(?m)^--.*$", "").split(";"))
                if (!s.isBlank()) st.execute(s);
            st.execute("create table rd6_main (id int, name varchar(20))");
            st.execute("insert into rd6_main values (1, 'a')");
            schedule(st, 9000, "20990101080000"); // there before the start: loaded by the scheduler
        }
        // Points SchedulerTestHome at this web folder before writeMrd stores list.mrd, the report
        // that every schedule row here names.
        SchedulerTestHome.web = web;
        SchedulerTestHome.writeMrd("list.mrd", "select id, name from rd6_main", null);
        // The daemon flag lets the JVM exit after the tests while Server.main is still running.
        Thread t = new Thread(() -> {
            try {
                Server.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
        // Polls up to 300 times at 100 ms, about 30 s, until a connection to the HTTP port
        // succeeds; the first success ends setup.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        fail("the server did not listen on " + port);
    }

    /**
     * Deletes every line that sets key, then appends key=value at the end, so the file holds one
     * setting for it. Only dots are escaped for the regex, and an emptied line stays behind as a
     * blank line.
     */
    static void set(String file, String key, String value) throws Exception {
        File f = new File(home, "conf/" + file);
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replaceAll("(?m)^" + key.replace(".", "\\.") + "=.*$", "")
                + "\n" + key + "=" + value + "\n");
    }

    static void schedule(Statement st, int scid, String date) throws Exception {
        // Each schedule is a launch_type once run of list.mrd owned by u1; its schedulelist row,
        // with sccomplete 0, holds the due time as a yyyyMMddHHmmss string.
        st.execute("insert into schedule (scid, scname, reportfilename, parameters, ocxhtmname, refparaminx, sendmail,"
                + " mailto, refto, send_type, owner, launch_type) values (" + scid
                + ", 'list', 'list.mrd', '', 'u1/list_', '', 'no', '', '', 'url', 'u1', 'once')");
        st.execute("insert into schedulelist (scid, scheduledate, sccomplete) values (" + scid + ", '" + date + "', 0)");
    }

    static String http(String request) throws Exception {
        return new String(send(request.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /**
     * Reads until the server closes the socket, which HTTP/1.0 without keep-alive does after one
     * answer; the 20 s read timeout bounds a server that never closes.
     */
    static byte[] send(byte[] request) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write(request);
            s.getOutputStream().flush();
            return s.getInputStream().readAllBytes();
        }
    }

    static String get(String path, String... headers) throws Exception {
        // Each extra header must already end in \r\n; the final \r\n closes the header block.
        return http("GET " + path + " HTTP/1.0\r\nHost: 127.0.0.1\r\n" + String.join("", headers) + "\r\n");
    }

    static String body(String response) {
        // Returns everything after the first blank line; with none, indexOf gives -1 and the
        // result starts at index 3.
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    @Test
    void startsLogsListensAndLoadsTheSchedules() throws Exception {
        new Socket("127.0.0.1", 8089).close();
        assertTrue(Files.readString(new File(home, "log/error.log").toPath()).contains("RDServer init.."));
        assertTrue(Files.readString(new File(home, "log/schedule.log").toPath()).contains("Scheduler Starts"));
        // Schedule 9000 was stored before the server started, so one status for it shows that the
        // scheduler loaded the table at startup.
        assertEquals(1, ((Object[]) master("ScheduleManager", "getScheduleStatuses", "9000")).length);
    }

    @Test
    void rdagentGetIsTheInfoPageAndPostMeetsTheLicence() throws Exception {
        String page = get("/RDServer/rdagent.jsp");
        assertTrue(page.contains("RDServer Product Information"));
        // the licence line (Korean) is readable in the charset the page names
        assertTrue(page.contains("charset=UTF-8") && page.contains(ErrorMessage.get("00002")), page);
        String form = "opcode=101&pwkey=M2-S20040515-RDVIEWER&User-Agent=ReportDesigner";
        String r = http("POST /RDServer/rdagent.jsp HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
                + "Content-Length: " + form.length() + "\r\n\r\n" + form);
        assertTrue(body(r).startsWith("0|[00005]"), r);
    }

    @Test
    void uploadThenDownload() throws Exception {
        // Two multipart parts: a plain field a=1 and file f1 with a Windows-style path. The file
        // content hello\r\nrd keeps its inner CRLF, and only the CRLF before the next boundary
        // ends it.
        String part = "--XyZ\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"f1\"; filename=\"C:\\x\\up.mrd\"\r\n\r\nhello\r\nrd\r\n--XyZ--\r\n";
        String r = http("POST /RDServer/uploadf.jsp HTTP/1.0\r\nContent-Type: multipart/form-data; boundary=XyZ\r\n"
                + "Content-Length: " + part.length() + "\r\n\r\n" + part);
        // The answer carries only the last segment of the path, and the file lands in
        // home/reports.
        assertEquals("1|up.mrd", body(r));
        File up = new File(home, "reports/up.mrd");
        assertEquals("hello\r\nrd", Files.readString(up.toPath()));
        assertEquals("hello\r\nrd", body(get("/RDServer/download.jsp?abspath=1&filename=" + up.getAbsolutePath())));
        assertTrue(get("/RDServer/download.jsp?abspath=1&filename=" + up.getAbsolutePath() + ".no").startsWith("HTTP/1.0 404"));
    }

    @Test
    void scheduleLogReportLogAndIndexPages() throws Exception {
        assertTrue(get("/RDServer/m2soft/JLogScheduleview.jsp").contains("<td>RDServer : Scheduler Starts... </td>"));
        Properties entry = new Properties();
        entry.setProperty("RDFile", "found.mrd");
        entry.setProperty("IP", "127.0.0.1");
        // Writes a report log entry straight through the running master base, so the log view has
        // a row to filter.
        assertTrue(AgentProcess.getMasterBase().getReportLogManager().getReportLogWriter().log(entry));
        String page = get("/RDServer/m2soft/LogManager_View.jsp?input=found.mrd");
        assertTrue(page.contains("<td>found.mrd</td>"), page);
        assertFalse(get("/RDServer/m2soft/LogManager_View.jsp?input=other.mrd").contains("<td>found.mrd</td>"));
        assertTrue(get("/nothing/here").contains("<a href=\"/RDServer/rdagent.jsp\">"));
    }

    @Test
    void scstartRunsARealScheduleAndScdeleteAnswers() throws Exception {
        try (Connection c = TestHome.db(); Statement st = c.createStatement()) {
            // 9001 is due now and 9002 far in the future, so only 9001 can run during the test.
            schedule(st, 9001, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            schedule(st, 9002, "20990101080000");
        }
        assertEquals("1", body(get("/RDServer/scstart.jsp?sid=9002")));
        assertEquals("1", body(get("/RDServer/scdelete.jsp?sid=9002"))); // takes its run off the timer
        // After scdelete, 9002's pending run shows ABORT instead of completing.
        assertEquals(RDScheduleMan.SCHEDULE_TASK_STATUS_ABORT, ((ScheduleStatus[]) master("ScheduleManager", "getScheduleStatuses", "9002"))[0].getProcessStatus());
        assertEquals("1", body(get("/RDServer/scstart.jsp?sid=9001")));
        String etc = null;
        // Polls up to 30 s for 9001 to be marked complete. Its etc value has its first and last
        // characters dropped and is then resolved under home/web.
        for (int i = 0; i < 300 && etc == null; i++) {
            try (Connection c = TestHome.db(); Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("select etc from schedulelist where sccomplete = 1 and scid = 9001")) {
                if (rs.next()) etc = rs.getString(1);
            }
            Thread.sleep(100);
        }
        assertNotNull(etc, "schedule 9001 did not run");
        assertTrue(new File(home, "web/" + etc.substring(1, etc.length() - 1)).isFile(), etc);
        assertEquals("1", body(get("/RDServer/scdelete.jsp?sid=9001")));
        // A non-numeric sid fails number parsing, and the page answers 0| followed by the
        // exception.
        assertTrue(body(get("/RDServer/scstart.jsp?sid=x")).startsWith("0|java.lang.NumberFormatException"));
    }

    @Test
    void serverSideExportIsRefusedOffWindows() throws Exception {
        // Skipped where export is supported; elsewhere the export agent's User-Agent gets a 0|10
        // line and a browser gets a script alert.
        assumeFalse(RDServerExportDaemonManager.isSupportedOS());
        assertEquals("0|10|Server Side Export is supported only on the Microsoft Windows platform("
                + System.getProperty("os.name").toLowerCase() + ")",
                body(get("/RDServer/rdserverexport/x", "User-Agent: ReportDesignerExportAgent\r\n")));
        assertTrue(body(get("/RDServer/rdserverexport/x")).startsWith("<script>alert("));
    }

    @Test
    void sessionCommandsOnTheHttpPort() throws Exception {
        assertTrue(AgentProcess.isSessionServer()); // server.sessionserver=true
        // For s9, commands 5 and 6 answer 1 and the session check accepts it; after command 3,
        // command 6 answers 0 and the check rejects it.
        assertEquals(1, x(1, null));
        assertEquals(1, x(5, "s9@127.0.0.1"));
        assertEquals(1, x(6, "s9@127.0.0.1"));
        assertTrue(SessionServerManager.isValidSession(new SessionItem("s9", "@"))); // RDDBAgent's SESSIONID check
        assertEquals(1, x(3, "s9@127.0.0.1"));
        assertEquals(0, x(6, "s9@127.0.0.1"));
        assertFalse(SessionServerManager.isValidSession(new SessionItem("s9", "@")));
    }

    @Test
    void theSweeperDropsSessionsIdleLongerThanTheSessionTimeout() throws Exception {
        assertEquals(1, x(2, "old@u"));
        assertEquals(1, x(2, "young@u"));
        assertEquals(1, x(4, "young"));
        java.lang.reflect.Field stamp = SessionItem.class.getDeclaredField("timeStamp");
        stamp.setAccessible(true);
        for (SessionItem item : SessionServerManager.getCurrentSessionItems()) // server.sessiontimeout=3 (minutes)
            stamp.setLong(item, System.currentTimeMillis() - (item.toString().contains("old") ? 181000 : 170000));
        // Waits up to 12 s, longer than one 10 s sweep period, for command 6 on old to answer 0.
        for (int i = 0; i < 120 && x(6, "old") == 1; i++) Thread.sleep(100); // the sweeper runs every 10 s
        assertEquals(0, x(6, "old"));
        assertEquals(1, x(6, "young"));
    }

    /**
     * The frame is four fixed bytes, the last being the command, then for non-null data one length
     * byte and the data's bytes. write(int) keeps only the low 8 bits and the length counts chars,
     * so data must be ASCII and at most 255 long. A one-byte reply is the result; anything else
     * gives -1.
     */
    static int x(int cmd, String data) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] {0x58, 1, 1, (byte) cmd});
        if (data != null) {
            b.write(data.length());
            b.write(data.getBytes());
        }
        byte[] r = send(b.toByteArray());
        return r.length == 1 ? r[0] : -1;
    }

    @Test
    void masterPortLogsInAndCallsManagers() throws Exception {
        ServerInformation info = (ServerInformation) master("ServerInfoManager", "getServerInformation");
        assertEquals("5.0", info.getServerVersion());
        assertTrue(master("ScheduleManager", "getScheduleSimpleInfos") instanceof Object[]);
        try (Socket s = new Socket("127.0.0.1", 8089)) {
            // With the wrong password, the first reply is a Throwable instead of the role name.
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject("admin");
            out.writeObject("wrong");
            out.flush();
            assertTrue(new ObjectInputStream(s.getInputStream()).readObject() instanceof Throwable);
        }
    }

    /**
     * Flushes the stream header before building the ObjectInputStream, whose constructor blocks
     * until the peer's header arrives, so neither side waits on the other. After logging in as
     * admin/admin and reading the role name, it sends the manager name, the method name and the
     * argument array, then returns the single reply object.
     */
    static Object master(String manager, String method, Object... args) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 8089)) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            out.writeObject("admin");
            out.writeObject("admin");
            out.flush();
            assertEquals("Administrator", in.readObject());
            out.writeObject(manager);
            out.writeObject(method);
            out.writeObject(args);
            out.flush();
            return in.readObject();
        }
    }

    @Test
    void debugConfIsReappliedWhileRunning() throws Exception {
        // While the server runs, a debug.class line in debug.conf turns the named class's debug
        // flag on and an undebug.class line turns it off; each wait lasts up to 15 s.
        Files.writeString(new File(home, "conf/debug.conf").toPath(), "debug.class=m2soft.rdsystem.server.UploadFileJsp\n");
        for (int i = 0; i < 150 && !UploadFileJsp.debug; i++) Thread.sleep(100);
        assertTrue(UploadFileJsp.debug);
        Files.writeString(new File(home, "conf/debug.conf").toPath(), "undebug.class=m2soft.rdsystem.server.UploadFileJsp\n");
        for (int i = 0; i < 150 && UploadFileJsp.debug; i++) Thread.sleep(100);
        assertFalse(UploadFileJsp.debug);
    }
}
