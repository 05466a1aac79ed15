/*
 * Tests the schedule manager end to end against the test database, the test web folder and a local
 * SMTP stub. The setup writes two report definitions: one reads rows from rd6_main, the other
 * reads from a table that does not exist. Each test builds a ScheduleInfo from name and value
 * pairs and adds it through the shared manager. It then checks the schedule and schedulelist rows,
 * the files a run writes, or the mails the stub captured. waitDone polls until a run is marked
 * complete, and the mail tests clear the shared message list first so they see only their own
 * messages.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleSimpleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;

/** The scheduler jobs through the master's ScheduleManager, on the test database and a local SMTP server. */
class ScheduleManagerImplTest {
    /**
     * Field names in ScheduleInfo constructor order, 49 in all; info finds each given name here to
     * place its value at the matching argument index.
     */
    static final List<String> FIELDS = Arrays.asList(("scid scname schedulefile ocxtempletename refparaminx parameters"
            + " start_yyyy start_mm start_dd start_hh launch_type once_yyyy once_mm once_dd once_hh once_minute"
            + " dayofweek dayofweek_hours dayofweek_minute everymonth_type everymonth_dd everymonth_hh"
            + " everymonth_minute everymonth_weekweek everymonth_dayofweekweek everymonth_hoursofweekweek"
            + " everymonth_minuteofweekweek sendmail maillist refmaillist send_type syear smonth sday eyear emonth"
            + " eday ehour emin tsyear tsmonth tsday tshour teyear temonth teday tehour everymin owner").split(" "));
    /**
     * Set once in start and shared by every test, so schedules added by one test stay in the
     * tables the others query.
     */
    static ScheduleManagerImpl manager;

    @BeforeAll
    static void start() throws Exception {
        SchedulerTestHome.start(true);
        // list.mrd returns the two rd6_main rows that the once test expects in its data file.
        SchedulerTestHome.writeMrd("list.mrd", "select id, name from rd6_main order by id", null);
        // bad.mrd queries a missing table, so its run finishes with an error text naming that
        // table.
        SchedulerTestHome.writeMrd("bad.mrd", "select id from rd6_nosuch", null);
        // Cast to the implementation so the tests can call its methods directly.
        manager = (ScheduleManagerImpl) AgentProcess.getMasterBase().getMasterManager().getScheduleManager();
    }

    /** A schedule of the given launch type; kv: field name, value, ... */
    static ScheduleInfo info(String... kv) {
        // Every field not named in kv stays an empty string.
        String[] a = new String[FIELDS.size()];
        Arrays.fill(a, "");
        // Pairs are applied in order, so a repeated name keeps its last value; concat relies on
        // this to override fields. An unknown name gives index -1 and an odd-length kv reads past
        // the end, and both throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) a[FIELDS.indexOf(kv[i])] = kv[i + 1];
        return new ScheduleInfo(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12],
                a[13], a[14], a[15], a[16], a[17], a[18], a[19], a[20], a[21], a[22], a[23], a[24], a[25], a[26],
                a[27], a[28], a[29], a[30], a[31], a[32], a[33], a[34], a[35], a[36], a[37], a[38], a[39], a[40],
                a[41], a[42], a[43], a[44], a[45], a[46], a[47], a[48]);
    }

    /**
     * addScheduleInfo replies "1|" followed by the new scid on success, so a reply of "1|17"
     * yields "17". Any other reply fails the assertion, which shows the whole reply.
     */
    static String add(ScheduleInfo info) {
        String ret = manager.addScheduleInfo(info);
        assertTrue(ret.startsWith("1|"), ret);
        return ret.substring(2);
    }

    /**
     * Returns the first column of each result row as a string, in result order. Each call opens
     * its own connection and the try block closes it.
     */
    static List<String> rows(String sql) throws Exception {
        List<String> ret = new ArrayList<>();
        try (Connection c = TestHome.db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) ret.add(rs.getString(1));
        }
        return ret;
    }

    /** Waits until the schedule's run is done and returns its etc column. */
    static String waitDone(String scid) throws Exception {
        // Up to 300 polls with 100 ms sleeps, about 30 seconds, for a schedulelist row of this
        // scid with sccomplete = 1.
        for (int i = 0; i < 300; i++) {
            List<String> etc = rows("select etc from schedulelist where sccomplete = 1 and scid = " + scid);
            if (!etc.isEmpty()) return etc.get(0);
            Thread.sleep(100);
        }
        throw new AssertionError("schedule " + scid + " did not run");
    }

    static String[] once(Calendar c) {
        // The pattern gives four-digit years and two-digit month, day, hour and minute, the same
        // padded form the other tests pass as text.
        String[] d = new SimpleDateFormat("yyyy MM dd HH mm").format(c.getTime()).split(" ");
        return new String[] {"once_yyyy", d[0], "once_mm", d[1], "once_dd", d[2], "once_hh", d[3], "once_minute", d[4]};
    }

    /**
     * The result is a followed by b; because info keeps the last value of a name, fields in b
     * override those in a.
     */
    static String[] concat(String[] a, String... b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    void onceScheduleRunsWritesFilesAndMailsThem() throws Exception {
        // Cleared so that get(0) below is the mail of this run.
        SchedulerTestHome.smtp.messages.clear();
        // Scheduled for the current minute so it runs without waiting; it mails html output to one
        // address.
        String scid = add(info(concat(once(Calendar.getInstance()), "scname", "list", "schedulefile", "list.mrd",
                "ocxtempletename", "u1/list_", "launch_type", "once", "sendmail", "yes", "maillist", "to@test.local",
                "send_type", "html", "owner", "u1")));
        String etc = waitDone(scid);
        // etc holds the output html path wrapped in colons, with a numeric suffix after the
        // template prefix.
        assertTrue(etc.matches(":RDServer/ocxhtm/u1/list_\\d+\\.html:"), etc);
        // Cuts from after the last slash up to the final 6 characters (".html" plus the closing
        // colon), so ":RDServer/ocxhtm/u1/list_123.html:" gives "list_123".
        String base = etc.substring(etc.lastIndexOf('/') + 1, etc.length() - 6);
        File data = new File(SchedulerTestHome.web, "RDServer/reports/data/u1/" + base + ".txt");
        // One line per rd6_main row, with each value followed by the field marker.
        assertEquals("1^@^a^@^\n2^@^b^@^\n", Files.readString(data.toPath()));
        // The report definition is copied next to the data file.
        assertTrue(new File(data.getParentFile(), "list.mrd").isFile());
        // Dropping the colons leaves a path relative to the web folder.
        String html = Files.readString(new File(SchedulerTestHome.web, etc.substring(1, etc.length() - 1)).toPath());
        assertTrue(html.contains(base + ".txt") && html.contains("list.mrd"), html);
        // The mail names the recipient, the html page, the definition and the data file.
        String mail = SchedulerTestHome.smtp.messages.get(0);
        assertTrue(mail.contains("RCPT TO:<to@test.local>") && mail.contains(base + ".html") && mail.contains("list.mrd")
                && mail.contains(base + ".txt"), mail);

        // No mail is sent here; only the error text of the run is checked.
        String bad = add(info(concat(once(Calendar.getInstance()), "scname", "bad", "schedulefile", "bad.mrd",
                "ocxtempletename", "u1/bad_", "launch_type", "once", "sendmail", "no", "send_type", "url")));
        assertTrue(waitDone(bad).contains("rd6_nosuch"));
    }

    @Test
    void repeatingSchedulesExpandToTheirRunDates() throws Exception {
        // Starts tomorrow, so the first daily run date is tomorrow.
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DAY_OF_MONTH, 1);
        String[] d = new SimpleDateFormat("yyyy MM dd").format(t.getTime()).split(" ");
        // Daily until the first of next year; each run takes its time from ehour and emin, 09:30.
        String day = add(info("scname", "daily", "schedulefile", "list.mrd", "ocxtempletename", "u1/daily_",
                "launch_type", "everyday", "syear", d[0], "smonth", d[1], "sday", d[2], "eyear", "" + (t.get(Calendar.YEAR) + 1),
                "emonth", "01", "eday", "01", "ehour", "09", "emin", "30"));
        List<String> days = rows("select scheduledate from schedulelist where scid = " + day + " order by scheduledate");
        // scheduledate is yyyyMMddHHmmss text, so tomorrow at 09:30 becomes the date digits
        // followed by "093000".
        assertEquals(d[0] + d[1] + d[2] + "093000", days.get(0));
        assertTrue(days.stream().allMatch(s -> s.endsWith("093000")));

        // Every 15 minutes from 09 to 10 on one day.
        String min = add(info("scname", "minutes", "schedulefile", "list.mrd", "ocxtempletename", "u1/min_",
                "launch_type", "everytime", "tsyear", d[0], "tsmonth", d[1], "tsday", d[2], "tshour", "09",
                "teyear", d[0], "temonth", d[1], "teday", d[2], "tehour", "10", "everymin", "15"));
        // The runs are 09:00, 09:15, 09:30, 09:45 and 10:00, so the end hour is included and there
        // are 5 rows.
        assertEquals(5, rows("select scheduledate from schedulelist where scid = " + min).size());

        Calendar now = Calendar.getInstance();
        String[] s = new SimpleDateFormat("yyyy MM dd").format(now.getTime()).split(" ");
        // Weekly from today, on today's weekday in Calendar numbering (1 is Sunday), at 23:59.
        String week = add(info("scname", "weekly", "schedulefile", "list.mrd", "ocxtempletename", "u1/week_",
                "launch_type", "everyweek", "start_yyyy", s[0], "start_mm", s[1], "start_dd", s[2],
                "dayofweek", "" + now.get(Calendar.DAY_OF_WEEK), "dayofweek_hours", "23", "dayofweek_minute", "59"));
        // The first row is checked without an order by, so the assertion depends on the insert
        // order coming back.
        List<String> weeks = rows("select scheduledate from schedulelist where scid = " + week);
        assertEquals(s[0] + s[1] + s[2] + "235900", weeks.get(0));
        // Every weekly run parses back to the same weekday.
        for (String w : weeks) {
            Date wd = new SimpleDateFormat("yyyyMMddHHmmss").parse(w);
            Calendar c = Calendar.getInstance();
            c.setTime(wd);
            assertEquals(now.get(Calendar.DAY_OF_WEEK), c.get(Calendar.DAY_OF_WEEK));
        }
        // Monthly on today's day of the month at 23:58, from today.
        String month = add(info("scname", "monthly", "schedulefile", "list.mrd", "ocxtempletename", "u1/month_",
                "launch_type", "everymonth", "start_yyyy", s[0], "start_mm", s[1], "start_dd", s[2], "everymonth_type",
                "day", "everymonth_dd", s[2], "everymonth_hh", "23", "everymonth_minute", "58"));
        List<String> months = rows("select scheduledate from schedulelist where scid = " + month);
        assertEquals(s[0] + s[1] + s[2] + "235800", months.get(0));
        assertTrue(months.stream().allMatch(m -> m.endsWith("235800")));
        // on day 31 a shorter month runs on its last day, and the months after it keep day 31
        String monthEnd = add(info("scname", "monthend", "schedulefile", "list.mrd", "ocxtempletename", "u1/monthend_",
                "launch_type", "everymonth", "start_yyyy", s[0], "start_mm", "01", "start_dd", "01", "everymonth_type",
                "day", "everymonth_dd", "31", "everymonth_hh", "23", "everymonth_minute", "58"));
        // The start is January of this year, so the list holds one run for each month of the year.
        List<String> ends = rows("select scheduledate from schedulelist where scid = " + monthEnd + " order by scheduledate");
        assertEquals(12, ends.size());
        for (int m = 0; m < 12; m++) {
            // GregorianCalendar months count from 0, so m + 1 is the text month; in a leap year m
            // = 1 gives 29 and the row "…0229235800".
            int last = new GregorianCalendar(now.get(Calendar.YEAR), m, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            assertEquals(String.format("%s%02d%02d235800", s[0], m + 1, last), ends.get(m));
        }
    }

    @Test
    void modifyListStatusStopPauseRestartAndDelete() throws Exception {
        // A far-future start keeps any run from firing during the test, so the task statuses stay
        // READY.
        String[] far = {"syear", "2099", "smonth", "01", "sday", "01", "eyear", "2099", "emonth", "01", "eday", "03",
                "ehour", "08", "emin", "00", "scname", "managed", "schedulefile", "list.mrd", "ocxtempletename",
                "u2/m_", "launch_type", "everyday", "sendmail", "no", "send_type", "url", "owner", "u2"};
        String scid = add(info(far));
        // Reads the stored fields back into a ScheduleInfo, including the padded end day and hour.
        ScheduleInfo read = manager.getScheduleInfo(scid);
        assertEquals("everyday", read.getLaunch_type());
        assertEquals("03", read.getEday());
        assertEquals("08", read.getEhour());
        assertTrue(Arrays.stream(manager.getScheduleSimpleInfos()).map(ScheduleSimpleInfo::getName)
                .anyMatch("managed"::equals));

        manager.modifyScheduleInfo(read); // a get and modify round trip keeps the owner
        assertEquals(Arrays.asList("u2"), rows("select owner from schedule where scid = " + scid));
        // Adding scid makes modify target the same schedule, and the later eday "02" replaces
        // "03".
        String[] changed = concat(far, "scid", scid, "eday", "02");
        manager.modifyScheduleInfo(info(changed));
        // Modify rebuilds the run list, leaving one 08:00 run for each of the two remaining days.
        assertEquals(Arrays.asList("20990101080000", "20990102080000"),
                rows("select scheduledate from schedulelist where scid = " + scid + " order by scheduledate"));

        // One status per run date, in scheduledate order.
        ScheduleStatus[] tasks = manager.getScheduleStatuses(scid);
        assertEquals(2, tasks.length);
        assertEquals(RDScheduleMan.SCHEDULE_TASK_STATUS_READY, tasks[0].getProcessStatus());
        // Stopping by the task id marks that task ABORT while its schedule keeps its other run.
        manager.scheduleTaskStop(scid, tasks[0].getTaskId().toString());
        assertEquals(RDScheduleMan.SCHEDULE_TASK_STATUS_ABORT, manager.getScheduleStatuses(scid)[0].getProcessStatus());

        // Pausing drops the loaded task statuses until the restart reloads them.
        assertEquals("Scheduling server stopped !!", manager.exeServerPause());
        assertEquals("Scheduling server stopped !!", manager.getServerStatus());
        assertEquals(0, manager.getScheduleStatuses(scid).length);
        assertEquals("Scheduling server is running OK!!", manager.exeServerRestart());
        assertEquals(2, manager.getScheduleStatuses(scid).length);

        // Deleting removes the schedule row and all of its run rows.
        manager.deleteScheduleInfo(scid);
        assertTrue(rows("select scid from schedulelist where scid = " + scid).isEmpty());
        assertTrue(rows("select scid from schedule where scid = " + scid).isEmpty());
        assertNull(manager.getScheduleInfo(scid)); // no such schedule any more
    }

    @Test
    void batchMailSendsEachLineAndReportsLinesWithoutAddress() throws Exception {
        // Cleared so the search below sees only the batch mails.
        SchedulerTestHome.smtp.messages.clear();
        File list = new File(SchedulerTestHome.home, "batch.txt");
        // Each line is a page path, a comma and addresses split by ';'. The first line gives two
        // mails and the second, with no address, gives one recorded exception.
        Files.writeString(list.toPath(), "u1/a.html,b1@test.local;b2@test.local\nno address here\n");
        manager.batchSendMailStart(list.getAbsolutePath(), "monthly report");
        // The mailer status manager collects the outcome of each batch mail.
        MailerStatusManagerImpl status = (MailerStatusManagerImpl) AgentProcess.getMasterBase().getMasterManager()
                .getMailerStatusManager();
        // Waits up to about 10 seconds until two successes and at least one exception are
        // recorded.
        for (int i = 0; i < 100 && (status.getMailerSuccesses().size() < 2 || status.getMailerExceptions().isEmpty()); i++) {
            Thread.sleep(100);
        }
        assertEquals(2, status.getMailerSuccesses().size());
        assertEquals(1, status.getMailerExceptions().size());
        // The mail body links the page under RDServer/ocxhtm.
        assertTrue(SchedulerTestHome.smtp.messages.stream().anyMatch(
                m -> m.contains("RCPT TO:<b2@test.local>") && m.contains("RDServer/ocxhtm/u1/a.html")));
    }
}
