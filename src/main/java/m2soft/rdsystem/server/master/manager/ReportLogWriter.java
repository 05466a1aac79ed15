/*
 * log takes one Properties record and returns a boolean. select wraps its matches in a ReportSet,
 * while the other reads return bare arrays.
 */
package m2soft.rdsystem.server.master.manager;

import java.util.Properties;

import m2soft.rdsystem.server.master.properties.ReportLogParam;

public interface ReportLogWriter {

    public boolean log(Properties info);

    public ReportSet select(ReportLogParam reportLogParam);

    public Properties[] selectByDate(String date);

    public String[] getLoggedDates();

    public Properties[] getCurrentSearchResult();
}
