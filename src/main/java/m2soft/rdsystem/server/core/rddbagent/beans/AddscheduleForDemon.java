/*
 * Adds one schedule. AddList gets an open agent from connect, picks the table with tableName,
 * builds the row with values and the run dates with makeDates, inserts the row under a new scid,
 * and then passes the dates to insertDates. The static helpers are package-level and are reused by
 * Delschedule, ModscheduleForDemon and ScheduleStatusManagerImpl, so the positions in COLUMNS and
 * in values() are shared by all of them. Values and dates are worked out before any insert, so a
 * bad number in num stops the call before a row is written.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.util.Calendar;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rdscheduler.RdMakeSchedule;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;

/**
 * 새 스케줄을 schedule 테이블에 넣고, 그 실행 일시들(RdMakeSchedule 로 만든 yyyyMMddHHmmss)을
 * schedulelist 에 sccomplete = 0 으로 넣는다.
 */
public class AddscheduleForDemon {
    /** schedule 테이블의 컬럼 (scid 제외), values() 의 순서 */
    static final String[] COLUMNS = {"scname", "reportfilename", "parameters", "ocxhtmname", "refparaminx",
            "sendmail", "mailto", "refto", "send_type", "owner", "launch_type",
            "start_yyyy", "start_mm", "start_dd", "start_hh",
            "once_yyyy", "once_mm", "once_dd", "once_hh", "once_minute",
            "sdayofweek", "sdayofweek_hours", "sdayofweek_minute",
            "everymonth_type", "everymonth_dd", "everymonth_hh", "everymonth_minute",
            "everymonth_weekweek", "everymonth_dayofweekweek", "everymonth_hoursofweekweek",
            "everymonth_minuteofweekweek"};

    private ScheduleInfo info;
    private String servicename;

    public AddscheduleForDemon(ScheduleInfo info, String servicename) {
        this.info = info;
        this.servicename = servicename;
    }

    /** 성공하면 "1|새 scid", 실패하면 "0|사유" */
    public String AddList() throws Exception {
        // connect is outside the try, so a failed connection is thrown to the caller instead of
        // being returned as "0|".
        RdmrdDBAgent agent = connect(servicename);
        RDJDBCHelper helper = null;
        try {
            String table = tableName(agent);
            String[] v = values(info);
            Vector dates = makeDates(v);
            helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
            helper.select("select max(scid) from " + table);
            helper.execute();
            // The new scid is one more than the current maximum; for example, a maximum of 41
            // gives 42. If no row comes back, the scid is 1.
            int scid = helper.next() ? helper.getInt(1) + 1 : 1;
            helper.close();

            // This builds "insert into <table> (scid,scname,...) values (?,?,...)" with one marker
            // for scid and one for each of the 31 COLUMNS.
            StringBuffer sql = new StringBuffer("insert into " + table + " (scid");
            StringBuffer marks = new StringBuffer("?");
            for (int i = 0; i < COLUMNS.length; i++) {
                sql.append(",").append(COLUMNS[i]);
                marks.append(",?");
            }
            helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
            helper.select(sql.append(") values (").append(marks).append(")").toString());
            helper.setInt(1, scid);
            for (int i = 0; i < v.length; i++) {
                // Parameter 1 holds scid, so v[0] binds to parameter 2 and v[30] binds to
                // parameter 32.
                helper.setString(i + 2, v[i]);
            }
            helper.executeUpdate();
            helper.close();
            // The helper is set to null so that finally does not close it a second time;
            // insertDates opens and closes its own helper.
            helper = null;
            // An empty skip vector means every generated date is inserted.
            insertDates(agent, scid, dates, new Vector());
            return "1|" + scid;
        } catch (Exception e) {
            RdLogManager.getInstance().getScheduleLog().log(e, "AddscheduleForDemon: " + e.toString());
            return "0|" + e.getMessage();
        } finally {
            if (helper != null) {
                try { helper.close(); } catch (Exception ignore) {}
            }
            agent.disconnect();
        }
    }

    /**
     * On success, the caller owns the open agent and must disconnect it. On failure, the agent is
     * disconnected here before the exception carries the service name and the agent's error
     * message.
     */
    static RdmrdDBAgent connect(String servicename) throws Exception {
        RdmrdDBAgent agent = new RdmrdDBAgent(servicename, RdLogManager.getInstance().getScheduleLog());
        if (!agent.isConnection()) {
            agent.disconnect();
            throw new Exception(servicename + " connection failed. " + RdmrdDBAgent.getErrMsg());
        }
        return agent;
    }

    static String tableName(RdmrdDBAgent agent) {
        // If the driver name contains "jconnect" in any letter case, the rdschedule table is used;
        // otherwise schedule is used. The schedulelist name is the same for every driver.
        return agent.getDriverName().toLowerCase().indexOf("jconnect") != -1 ? "rdschedule" : "schedule";
    }

    /** schedulelist 에 (scid, date, 0) 을 넣는다. skip 에 있는 날짜는 넣지 않는다 */
    static void insertDates(RdmrdDBAgent agent, int scid, Vector dates, Vector skip) throws Exception {
        RDJDBCHelper helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
        try {
            helper.select("insert into schedulelist (scid, scheduledate, sccomplete) values (?, ?, 0)");
            for (int i = 0; i < dates.size(); i++) {
                // Dates are matched against skip with equals, so a date string must match an entry
                // exactly to be left out.
                if (skip.contains(dates.get(i))) {
                    continue;
                }
                helper.setInt(1, scid);
                helper.setString(2, (String) dates.get(i));
                helper.executeUpdate();
            }
        } finally {
            // The helper is closed even when an insert fails. Rows inserted before the failure are
            // not removed here.
            helper.close();
        }
    }

    /** COLUMNS 순서의 값. everyday/everytime 의 기간은 start_* (시작) 과 once_* (끝) 에 둔다 */
    static String[] values(ScheduleInfo i) {
        String launch = nz(i.getLaunch_type()).trim();
        String[] v = {i.getScname(), i.getSchedulefile(), i.getParameters(), i.getOcxtempletename(),
                i.getRefparaminx(), i.getSendmail(), i.getMaillist(), i.getRefmaillist(), i.getSend_type(),
                i.getOwner(), launch,
                i.getStart_yyyy(), i.getStart_mm(), i.getStart_dd(), i.getStart_hh(),
                i.getOnce_yyyy(), i.getOnce_mm(), i.getOnce_dd(), i.getOnce_hh(), i.getOnce_minute(),
                i.getDayofweek(), i.getDayofweek_hours(), i.getDayofweek_minute(),
                i.getEverymonth_type(), i.getEverymonth_dd(), i.getEverymonth_hh(), i.getEverymonth_minute(),
                i.getEverymonth_weekweek(), i.getEverymonth_dayofweekweek(), i.getEverymonth_hoursofweekweek(),
                i.getEverymonth_minuteofweekweek()};
        // For everyday, v[11..19] become: start year, month and day; the end hour (in start_hh);
        // end year, month and day; an empty once_hh; and the end minute (in once_minute).
        if (launch.equals("everyday")) {
            String[] d = {i.getSyear(), i.getSmonth(), i.getSday(), i.getEhour(),
                    i.getEyear(), i.getEmonth(), i.getEday(), "", i.getEmin()};
            System.arraycopy(d, 0, v, 11, d.length);
        } else if (launch.equals("everytime")) {
            String[] d = {i.getTsyear(), i.getTsmonth(), i.getTsday(), i.getTshour(),
                    i.getTeyear(), i.getTemonth(), i.getTeday(), i.getTehour(), i.getEverymin()};
            System.arraycopy(d, 0, v, 11, d.length);
        }
        for (int k = 0; k < v.length; k++) {
            // A null from a getter is stored as an empty string, which num later reads as 0.
            v[k] = nz(v[k]).trim();
        }
        return v;
    }

    /** 실행 일시들 (values() 의 값으로) */
    static Vector makeDates(String[] v) {
        RdMakeSchedule m = new RdMakeSchedule();
        String launch = v[10];
        Calendar start = Calendar.getInstance();
        // Calendar months count from 0, so a start_mm of "3" becomes month 2 (March). The time is
        // set to 00:00:00.000.
        start.set(num(v[11]), num(v[12]) - 1, num(v[13]), 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        Vector ret = new Vector();
        // If launch_type is not recognised, or is everymonth with a type other than "day" or
        // "month", ret stays empty and the schedule is stored with no schedulelist rows.
        if (launch.equals("once")) {
            ret.add(m._getDay(num(v[15]), num(v[16]) - 1, num(v[17]), num(v[18]), num(v[19])));
        } else if (launch.equals("everyweek")) {
            ret = m._everyMonthDayOfWeek(start, num(v[20]), num(v[21]), num(v[22]));
        } else if (launch.equals("everymonth") && v[23].equals("day")) {
            ret = m._everyMonthDay(start, num(v[24]), num(v[25]), num(v[26]));
        } else if (launch.equals("everymonth") && v[23].equals("month")) {
            ret = m._everyMonthWeek(start, num(v[27]), num(v[28]), num(v[29]), num(v[30]));
        } else if (launch.equals("everyday")) {
            ret = m._everyDay(num(v[11]), num(v[12]), num(v[13]), num(v[15]), num(v[16]), num(v[17]),
                    num(v[14]), num(v[19]));
        } else if (launch.equals("everytime")) {
            // The interval is at least 1, so an empty or "0" once_minute runs every minute.
            ret = m._everyMin(num(v[11]), num(v[12]), num(v[13]), num(v[14]), num(v[15]), num(v[16]),
                    num(v[17]), num(v[18]), Math.max(1, num(v[19])));
        }
        return ret;
    }

    static int num(String s) {
        // " 7 " gives 7, and null or blank gives 0. Any other non-number throws
        // NumberFormatException, which the public methods return as "0|" plus the message.
        return s == null || s.trim().equals("") ? 0 : Integer.parseInt(s.trim());
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
