/*
 * Holds one report-log search answer: a Properties array and four date strings. All five are set
 * in the constructor and only read afterward.
 */
package m2soft.rdsystem.server.master.manager;

import java.util.Properties;

public class ReportSetImpl implements ReportSet {

    private static final long serialVersionUID = 1L;

    /**
     * getResults returns this same array, not a copy, so changes to its elements are seen by every
     * holder.
     */
    private Properties[] results;
    private String startDate, endDate, nextDate, finalDate;

    public ReportSetImpl(Properties[] results, String startDate, String endDate, String nextDate, String finalDate) {
        this.results = results;
        this.startDate = startDate;
        this.endDate = endDate;
        this.nextDate = nextDate;
        this.finalDate = finalDate;
    }

    public Properties[] getResults() { return results; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
    public String getNextDate() { return nextDate; }
    public String getFinalDate() { return finalDate; }
}
