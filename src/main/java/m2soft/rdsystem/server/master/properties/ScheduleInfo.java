/*
 * Holds one schedule as 49 String fields. All are set through a single positional constructor and
 * read through matching getters, with no setters and no parsing or validation. An instance cannot
 * be changed after construction. Editing a schedule therefore means building a new ScheduleInfo
 * with every value passed again, for example for ScheduleManager.modifyScheduleInfo.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/** One schedule as the console reads and edits it (ScheduleManager). */
public class ScheduleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field is a String, including numeric-looking date and time parts such as start_yyyy
     * and once_minute. Values like "2" and "02" are therefore distinct, and any range check is
     * left to whoever builds or reads them.
     */
    private String scid, scname, schedulefile, ocxtempletename, refparaminx, parameters, start_yyyy, start_mm;
    private String start_dd, start_hh, launch_type, once_yyyy, once_mm, once_dd, once_hh, once_minute;
    /**
     * The names group by prefix (start_, once_, dayofweek, everymonth_). The class treats each as
     * an unrelated String and never relates one group to another or to launch_type.
     */
    private String dayofweek, dayofweek_hours, dayofweek_minute, everymonth_type, everymonth_dd, everymonth_hh;
    private String everymonth_minute, everymonth_weekweek, everymonth_dayofweekweek;
    /**
     * maillist and refmaillist are each a single String, not a list, so any separator inside them
     * is handled outside this class.
     */
    private String everymonth_hoursofweekweek, everymonth_minuteofweekweek, sendmail, maillist, refmaillist;
    /**
     * The s, e, ts and te groups split their values into separate year, month, day and hour
     * Strings; nothing here joins them or compares one group with another.
     */
    private String send_type, syear, smonth, sday, eyear, emonth, eday, ehour, emin, tsyear, tsmonth, tsday;
    private String tshour, teyear, temonth, teday, tehour, everymin, owner;

    /**
     * Takes 49 String parameters in a fixed order. Because all share one type, swapping two
     * arguments such as start_mm and start_dd still compiles and silently stores each value under
     * the other's getter.
     */
    public ScheduleInfo(
            String scid, String scname, String schedulefile, String ocxtempletename, String refparaminx,
            String parameters, String start_yyyy, String start_mm, String start_dd, String start_hh,
            String launch_type, String once_yyyy, String once_mm, String once_dd, String once_hh,
            String once_minute, String dayofweek, String dayofweek_hours, String dayofweek_minute,
            String everymonth_type, String everymonth_dd, String everymonth_hh, String everymonth_minute,
            String everymonth_weekweek, String everymonth_dayofweekweek, String everymonth_hoursofweekweek,
            String everymonth_minuteofweekweek, String sendmail, String maillist, String refmaillist,
            String send_type, String syear, String smonth, String sday, String eyear, String emonth,
            String eday, String ehour, String emin, String tsyear, String tsmonth, String tsday, String tshour,
            String teyear, String temonth, String teday, String tehour, String everymin, String owner) {
        // Each assignment copies one parameter to the field of the same name, in declaration
        // order, with no defaulting, so a null argument comes back as null from its getter.
        this.scid = scid;
        this.scname = scname;
        this.schedulefile = schedulefile;
        this.ocxtempletename = ocxtempletename;
        this.refparaminx = refparaminx;
        this.parameters = parameters;
        this.start_yyyy = start_yyyy;
        this.start_mm = start_mm;
        this.start_dd = start_dd;
        this.start_hh = start_hh;
        this.launch_type = launch_type;
        this.once_yyyy = once_yyyy;
        this.once_mm = once_mm;
        this.once_dd = once_dd;
        this.once_hh = once_hh;
        this.once_minute = once_minute;
        this.dayofweek = dayofweek;
        this.dayofweek_hours = dayofweek_hours;
        this.dayofweek_minute = dayofweek_minute;
        this.everymonth_type = everymonth_type;
        this.everymonth_dd = everymonth_dd;
        this.everymonth_hh = everymonth_hh;
        this.everymonth_minute = everymonth_minute;
        this.everymonth_weekweek = everymonth_weekweek;
        this.everymonth_dayofweekweek = everymonth_dayofweekweek;
        this.everymonth_hoursofweekweek = everymonth_hoursofweekweek;
        this.everymonth_minuteofweekweek = everymonth_minuteofweekweek;
        this.sendmail = sendmail;
        this.maillist = maillist;
        this.refmaillist = refmaillist;
        this.send_type = send_type;
        this.syear = syear;
        this.smonth = smonth;
        this.sday = sday;
        this.eyear = eyear;
        this.emonth = emonth;
        this.eday = eday;
        this.ehour = ehour;
        this.emin = emin;
        this.tsyear = tsyear;
        this.tsmonth = tsmonth;
        this.tsday = tsday;
        this.tshour = tshour;
        this.teyear = teyear;
        this.temonth = temonth;
        this.teday = teday;
        this.tehour = tehour;
        this.everymin = everymin;
        this.owner = owner;
    }

    /**
     * Getters return the stored values as given, with nothing computed or combined. A full start
     * time, for instance, needs getStart_yyyy, getStart_mm, getStart_dd and getStart_hh read
     * separately.
     */
    public String getScid() { return scid; }
    public String getScname() { return scname; }
    public String getSchedulefile() { return schedulefile; }
    public String getOcxtempletename() { return ocxtempletename; }
    public String getRefparaminx() { return refparaminx; }
    public String getParameters() { return parameters; }
    public String getStart_yyyy() { return start_yyyy; }
    public String getStart_mm() { return start_mm; }
    public String getStart_dd() { return start_dd; }
    public String getStart_hh() { return start_hh; }
    public String getLaunch_type() { return launch_type; }
    public String getOnce_yyyy() { return once_yyyy; }
    public String getOnce_mm() { return once_mm; }
    public String getOnce_dd() { return once_dd; }
    public String getOnce_hh() { return once_hh; }
    public String getOnce_minute() { return once_minute; }
    public String getDayofweek() { return dayofweek; }
    public String getDayofweek_hours() { return dayofweek_hours; }
    public String getDayofweek_minute() { return dayofweek_minute; }
    public String getEverymonth_type() { return everymonth_type; }
    public String getEverymonth_dd() { return everymonth_dd; }
    public String getEverymonth_hh() { return everymonth_hh; }
    public String getEverymonth_minute() { return everymonth_minute; }
    public String getEverymonth_weekweek() { return everymonth_weekweek; }
    public String getEverymonth_dayofweekweek() { return everymonth_dayofweekweek; }
    public String getEverymonth_hoursofweekweek() { return everymonth_hoursofweekweek; }
    public String getEverymonth_minuteofweekweek() { return everymonth_minuteofweekweek; }
    public String getSendmail() { return sendmail; }
    public String getMaillist() { return maillist; }
    public String getRefmaillist() { return refmaillist; }
    public String getSend_type() { return send_type; }
    public String getSyear() { return syear; }
    public String getSmonth() { return smonth; }
    public String getSday() { return sday; }
    public String getEyear() { return eyear; }
    public String getEmonth() { return emonth; }
    public String getEday() { return eday; }
    public String getEhour() { return ehour; }
    public String getEmin() { return emin; }
    public String getTsyear() { return tsyear; }
    public String getTsmonth() { return tsmonth; }
    public String getTsday() { return tsday; }
    public String getTshour() { return tshour; }
    public String getTeyear() { return teyear; }
    public String getTemonth() { return temonth; }
    public String getTeday() { return teday; }
    public String getTehour() { return tehour; }
    public String getEverymin() { return everymin; }
    public String getOwner() { return owner; }
}
