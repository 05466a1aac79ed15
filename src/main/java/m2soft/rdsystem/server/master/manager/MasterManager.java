/*
 * Keeps one reference per master-side manager, 25 fields in all, and exposes each through a plain
 * getter and setter with no checks or side effects. Every field except the last is a *Manager
 * interface; the last is the ReportLogWriter. The constructor takes the login manager and builds
 * three implementations itself. All other references start null and stay null until a setter
 * supplies them, so code that reads a manager before it has been wired gets null rather than an
 * exception.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.backup.BackupRecoveryManagerImpl;
import m2soft.rdsystem.server.update.UpgradeManagerImpl;
import m2soft.rdsystem.server.update.UpgradeRecoveryManagerImpl;

/**
 * Holds the managers the master console reaches (MasterServer calls get<name>() for the manager name).
 * MasterBase sets the others; the backup recovery and SmartUpdate managers need nothing, so they are made here.
 */
public class MasterManager {

    /**
     * Comes from the constructor argument and can be replaced through setLoginManager. Neither
     * path checks for null, so passing null makes getLoginManager return null.
     */
    private LoginManager loginManager = null;
    private PropertiesManager propertiesManager = null;
    /**
     * Null until setUpdateManager runs. This holds for every field below that the constructor
     * leaves alone.
     */
    private UpdateManager updateManager = null;
    private BackupManager backupManager = null;
    /**
     * Unlike backupManager just above, this field is filled in the constructor.
     * getBackupRecoveryManager is therefore non-null right after construction unless a setter
     * later clears it.
     */
    private BackupRecoveryManager backupRecoveryManager = null;
    /**
     * Built in the constructor, like upgradeRecoveryManager below, from implementations in the
     * server.update package.
     */
    private UpgradeManager upgradeManager = null;
    private UpgradeRecoveryManager upgradeRecoveryManager = null;
    private CacheTableManager cacheTableManager = null;
    private ServerInfoManager serverInfoManager = null;
    private LicenceManager licenceManager = null;
    private UserStatusManager userStatusManager = null;
    private ConnectionPoolManager connectionPoolManager = null;
    private ScheduleTableManager scheduleTableManager = null;
    private ScheduleStatusManager scheduleStatusManager = null;
    private MailerStatusManager mailerStatusManager = null;
    private UserManager userManager = null;
    private ReportSecurityManager reportSecurityManager = null;
    private LogManager logManager = null;
    private ScheduleManager scheduleManager = null;
    private ScheduleFileManager scheduleFileManager = null;
    private DocumentManager documentManager = null;
    private SessionManager sessionManager = null;
    private JobManager jobManager = null;
    private EjbManager ejbManager = null;
    /**
     * The one field that is not a *Manager type. getReportLogWriter hands out whatever
     * ReportLogWriter was last set, or null.
     */
    private ReportLogWriter reportLogWriter = null;

    /**
     * Each construction creates new backup recovery and upgrade implementation objects. Two
     * MasterManager instances therefore do not share them unless a setter later passes the same
     * object to both.
     */
    public MasterManager(LoginManager loginManager) {
        this.loginManager = loginManager;
        // Built with no arguments, so these three need nothing from the other managers at
        // construction time.
        this.backupRecoveryManager = new BackupRecoveryManagerImpl();
        this.upgradeManager = new UpgradeManagerImpl();
        this.upgradeRecoveryManager = new UpgradeRecoveryManagerImpl();
    }

    /**
     * Each getter returns the stored reference directly and each setter overwrites it. No pair
     * below falls back to a default, creates anything lazily or rejects null.
     */
    public LoginManager getLoginManager() { return loginManager; }
    public void setLoginManager(LoginManager loginManager) { this.loginManager = loginManager; }
    public PropertiesManager getPropertiesManager() { return propertiesManager; }
    public void setPropertiesManager(PropertiesManager propertiesManager) { this.propertiesManager = propertiesManager; }
    public UpdateManager getUpdateManager() { return updateManager; }
    public void setUpdateManager(UpdateManager updateManager) { this.updateManager = updateManager; }
    public BackupManager getBackupManager() { return backupManager; }
    public void setBackupManager(BackupManager backupManager) { this.backupManager = backupManager; }
    public BackupRecoveryManager getBackupRecoveryManager() { return backupRecoveryManager; }
    /**
     * Replacing this discards the instance the constructor built. Passing null makes the getter
     * return null from then on.
     */
    public void setBackupRecoveryManager(BackupRecoveryManager backupRecoveryManager) { this.backupRecoveryManager = backupRecoveryManager; }
    public UpgradeManager getUpgradeManager() { return upgradeManager; }
    /**
     * Same as the backup recovery pair: setting this overrides the UpgradeManagerImpl made in the
     * constructor.
     */
    public void setUpgradeManager(UpgradeManager upgradeManager) { this.upgradeManager = upgradeManager; }
    public UpgradeRecoveryManager getUpgradeRecoveryManager() { return upgradeRecoveryManager; }
    public void setUpgradeRecoveryManager(UpgradeRecoveryManager upgradeRecoveryManager) { this.upgradeRecoveryManager = upgradeRecoveryManager; }
    public CacheTableManager getCacheTableManager() { return cacheTableManager; }
    public void setCacheTableManager(CacheTableManager cacheTableManager) { this.cacheTableManager = cacheTableManager; }
    public ServerInfoManager getServerInfoManager() { return serverInfoManager; }
    public void setServerInfoManager(ServerInfoManager serverInfoManager) { this.serverInfoManager = serverInfoManager; }
    public LicenceManager getLicenceManager() { return licenceManager; }
    public void setLicenceManager(LicenceManager licenceManager) { this.licenceManager = licenceManager; }
    public UserStatusManager getUserStatusManager() { return userStatusManager; }
    public void setUserStatusManager(UserStatusManager userStatusManager) { this.userStatusManager = userStatusManager; }
    public ConnectionPoolManager getConnectionPoolManager() { return connectionPoolManager; }
    public void setConnectionPoolManager(ConnectionPoolManager connectionPoolManager) { this.connectionPoolManager = connectionPoolManager; }
    public ScheduleTableManager getScheduleTableManager() { return scheduleTableManager; }
    public void setScheduleTableManager(ScheduleTableManager scheduleTableManager) { this.scheduleTableManager = scheduleTableManager; }
    public ScheduleStatusManager getScheduleStatusManager() { return scheduleStatusManager; }
    public void setScheduleStatusManager(ScheduleStatusManager scheduleStatusManager) { this.scheduleStatusManager = scheduleStatusManager; }
    public MailerStatusManager getMailerStatusManager() { return mailerStatusManager; }
    public void setMailerStatusManager(MailerStatusManager mailerStatusManager) { this.mailerStatusManager = mailerStatusManager; }
    public UserManager getUserManager() { return userManager; }
    public void setUserManager(UserManager userManager) { this.userManager = userManager; }
    public ReportSecurityManager getReportSecurityManager() { return reportSecurityManager; }
    public void setReportSecurityManager(ReportSecurityManager reportSecurityManager) { this.reportSecurityManager = reportSecurityManager; }
    public LogManager getLogManager() { return logManager; }
    public void setLogManager(LogManager logManager) { this.logManager = logManager; }
    public ScheduleManager getScheduleManager() { return scheduleManager; }
    public void setScheduleManager(ScheduleManager scheduleManager) { this.scheduleManager = scheduleManager; }
    public ScheduleFileManager getScheduleFileManager() { return scheduleFileManager; }
    public void setScheduleFileManager(ScheduleFileManager scheduleFileManager) { this.scheduleFileManager = scheduleFileManager; }
    public DocumentManager getDocumentManager() { return documentManager; }
    public void setDocumentManager(DocumentManager documentManager) { this.documentManager = documentManager; }
    public SessionManager getSessionManager() { return sessionManager; }
    public void setSessionManager(SessionManager sessionManager) { this.sessionManager = sessionManager; }
    public JobManager getJobManager() { return jobManager; }
    public void setJobManager(JobManager jobManager) { this.jobManager = jobManager; }
    public EjbManager getEjbManager() { return ejbManager; }
    public void setEjbManager(EjbManager ejbManager) { this.ejbManager = ejbManager; }
    /**
     * As with every pair here, calling the setter twice keeps only the second reference.
     */
    public ReportLogWriter getReportLogWriter() { return reportLogWriter; }
    public void setReportLogWriter(ReportLogWriter reportLogWriter) { this.reportLogWriter = reportLogWriter; }
}
