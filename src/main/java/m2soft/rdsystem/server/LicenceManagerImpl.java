package m2soft.rdsystem.server;

import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.master.manager.LicenceManager;

/** The licence state for the master console, read from L (it never sets it). */
public class LicenceManagerImpl implements LicenceManager {

    public boolean isDemo() { return L.IsDemo(); }

    public String getDemoTerm() { return L.getDemoTerm(); }

    public String getCompanyName() { return L.getCompanyName(); }

    public String getLicenseErrorMessage() { return L.getLicenseErrorMessage(); }
}
