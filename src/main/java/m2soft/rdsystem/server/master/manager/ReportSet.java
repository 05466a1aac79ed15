package m2soft.rdsystem.server.master.manager;

import java.io.Serializable;
import java.util.Properties;

/** One page of report log search results. */
public interface ReportSet extends Serializable {

    /**
     * Each entry is a Properties, so the whole set can be written to an object stream.
     */
    public Properties[] getResults();

    public String getStartDate();

    public String getEndDate();

    public String getNextDate();

    public String getFinalDate();
}
