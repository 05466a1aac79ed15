/*
 * Describes one schedule run: schedule id and name, report and output files, parameters, owner,
 * run time as year, month, day and hour strings, launch type and extra properties.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventObject;
import java.util.Properties;

public class ScheduleStatusEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * A flag set by the sender. The listener interface has only scheduleStarted, so both values
     * reach that one method.
     */
    private boolean started;
    /**
     * The date parts stay exactly as the sender passed them; nothing is parsed or checked here.
     */
    private String scid, scname, reportfile, outfile, params, owner, yyyy, mm, dd, hh, launchType;
    /**
     * Kept by reference, so later changes by the sender show through getProperties.
     */
    private Properties properties;

    public ScheduleStatusEvent(Object source, boolean started, String scid, String scname, String reportfile,
            String outfile, String params, String owner, String yyyy, String mm, String dd, String hh,
            String launchType, Properties properties) {
        super(source);
        this.started = started;
        this.scid = scid;
        this.scname = scname;
        this.reportfile = reportfile;
        this.outfile = outfile;
        this.params = params;
        this.owner = owner;
        this.yyyy = yyyy;
        this.mm = mm;
        this.dd = dd;
        this.hh = hh;
        this.launchType = launchType;
        this.properties = properties;
    }

    public boolean isStarted() { return started; }
    public String getScid() { return scid; }
    public String getScname() { return scname; }
    public String getReportFile() { return reportfile; }
    public String getOutFile() { return outfile; }
    public String getParams() { return params; }
    public String getOwner() { return owner; }
    public String getYyyy() { return yyyy; }
    public String getMm() { return mm; }
    public String getDd() { return dd; }
    public String getHh() { return hh; }
    public String getLaunchType() { return launchType; }
    public Properties getProperties() { return properties; }
}
