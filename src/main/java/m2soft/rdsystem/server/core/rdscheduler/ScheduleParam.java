/*
 * Holds one schedule job's settings as public fields with no checks. The scheduler fills it and
 * GenMrdData reads it, writing back only real_create_filename after the viewer page exists. Unset
 * fields stay null, 0 or false.
 */
package m2soft.rdsystem.server.core.rdscheduler;

/**
 * 스케줄 작업 하나를 수행하는 데 필요한 값 (RDScheduleMan 이 채우고 GenMrdData 가 쓴다).
 */
public class ScheduleParam {
    public String webabspath;
    public String scname;
    public String reportfilename;
    public String tmpdatapath1;
    public String cabpath;
    public String cabversion;
    public String isunicodecab;
    public String abstmpocxhtmname;
    public String refparaminx;
    public String tmpocxhtmurl;
    public String logpath;
    public String webmrdPath;
    public String webmrdDataPath;
    public String smtpname;
    public String smtpid;
    public String smtppass;
    public String adminemail;
    public String mailto;
    public String smsto;
    /**
     * Held as an int, so it is converted to a string where an id string is needed, as in the DM
     * upload.
     */
    public int scid;
    public String send_type;
    public String sdate;
    public String servicename;
    public String parameters;
    public boolean wasencoding;
    public String mailtempletename;
    public String userpath;
    public String purefilename;
    public String mailserverdomain;
    public String paramseparator;
    /** 작업이 만든 결과 파일 (server.webpath 기준 상대 경로의 html) */
    public String real_create_filename;
    public String schedule_disabletoolbar;

    public ScheduleParam() {
    }
}
