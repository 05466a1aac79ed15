/*
 * Carries the four search strings that ReportLogWriter.select receives. All are set once in the
 * constructor and have no setters.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class ReportLogParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Dates stay Strings here; nothing in this class parses or orders them.
     */
    private String input, startDate, endDate, currentDate;

    public ReportLogParam(String input, String startDate, String endDate, String currentDate) {
        this.input = input;
        this.startDate = startDate;
        this.endDate = endDate;
        this.currentDate = currentDate;
    }

    public String getInput() { return input; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
    public String getCurrentDate() { return currentDate; }
}
