package m2soft.rdsystem.server.master.manager;

/** Reads the licence state (never sets it). */
public interface LicenceManager {

    public boolean isDemo();

    public String getDemoTerm();

    public String getCompanyName();

    public String getLicenseErrorMessage();
}
