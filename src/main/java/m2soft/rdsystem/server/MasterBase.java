/*
 * Builds the server's manager objects during construction and registers each one with a single
 * MasterManager. Later it starts and stops a MasterServer on a port using that MasterManager. Most
 * managers are built inside their own try block: a failure is printed, the field stays null, and
 * the setter is still called with null. The schedule table, schedule status and mailer managers
 * exist only when runscheduleman is true, and the document manager only outside the lite version.
 * Callers construct the object, call startMasterBase, and later call stopMasterBase.
 */
package m2soft.rdsystem.server;

import java.net.BindException;
import java.util.Properties;

import m2soft.rdsystem.server.core.batchjob.JobManagerFactory;
import m2soft.rdsystem.server.core.cache3.CacheTableManagerImpl;
import m2soft.rdsystem.server.core.ejb.EJBManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.UserStatusManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.beans.LoginManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.beans.ScheduleFileManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.beans.ScheduleStatusManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.beans.UserManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionPoolMonitoringImpl;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.role.ReportSecurityManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionHandler;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.PropertiesManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rdscheduler.MailerStatusManagerImpl;
import m2soft.rdsystem.server.core.rdscheduler.ScheduleManagerImpl;
import m2soft.rdsystem.server.core.rdscheduler.ScheduleTableManagerImpl;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.log.m.LogManagerImpl;
import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.master.manager.BackupManager;
import m2soft.rdsystem.server.master.manager.CacheTableManager;
import m2soft.rdsystem.server.master.manager.ConnectionPoolManager;
import m2soft.rdsystem.server.master.manager.DocumentManager;
import m2soft.rdsystem.server.master.manager.EjbManager;
import m2soft.rdsystem.server.master.manager.LicenceManager;
import m2soft.rdsystem.server.master.manager.LogManager;
import m2soft.rdsystem.server.master.manager.LoginManager;
import m2soft.rdsystem.server.master.manager.MailerStatusManager;
import m2soft.rdsystem.server.master.manager.MasterManager;
import m2soft.rdsystem.server.master.manager.PropertiesManager;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;
import m2soft.rdsystem.server.master.manager.ReportSecurityManager;
import m2soft.rdsystem.server.master.manager.ScheduleFileManager;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.manager.ScheduleStatusManager;
import m2soft.rdsystem.server.master.manager.ScheduleTableManager;
import m2soft.rdsystem.server.master.manager.ServerInfoManager;
import m2soft.rdsystem.server.master.manager.SessionManager;
import m2soft.rdsystem.server.master.manager.UpdateManager;
import m2soft.rdsystem.server.master.manager.UserManager;
import m2soft.rdsystem.server.master.manager.UserStatusManager;
import m2soft.rdsystem.server.master.service.MasterServer;
import m2soft.rdsystem.server.rdon.RDRemoteAgent;
import m2soft.rdsystem.server.repository.doc.DocumentManagerImpl;
import m2soft.rdsystem.server.session.SessionManagerImpl;
import m2soft.rdsystem.server.backup.BackupManagerImpl;
import m2soft.rdsystem.server.upgrade.UpdateManagerImpl;

/**
 * Extends Thread only so the object carries a name that includes the port, such as "RDServer
 * MasterBase/8089".
 */
public class MasterBase extends Thread {

    public static boolean debug = false;

    /**
     * Decides whether setManagerImpl builds the schedule table, schedule status and mailer
     * managers.
     */
    boolean  runscheduleman   = false;
    LoginManager    login_manager = null;
    PropertiesManager propertiesManager = null;

    UpdateManager    update_manager    = null;
    BackupManager    backupManager     = null;
    ServerInfoManager serverInfoManager = null;
    UserStatusManager  userStatusManager = null;
    ConnectionPoolManager connectionPoolMonitoringManager = null;
    ScheduleTableManager scheduleTableManager = null;
    UserManager     userManager		  = null;
    ReportSecurityManager reportsecurityManager = null;

    ScheduleStatusManager  shceduleStatusManagear = null;
    LogManager		  logmgr		  = null;
    ScheduleFileManager scFManager = null;
    ScheduleManager schedulemanager=null;
    LicenceManager     licenceManager = null;
    CacheTableManager   cacheTableManager   = null;
    ReportLogManager    reportLogManager    = null;
    DocumentManager     docManager          = null;
    MailerStatusManager mailerManager = null;
    SessionManager sManager = null;

    MasterServer master_server = null;
    MasterManager master_manager = null;
    EjbManager ejbManager = null;
    /**
     * The constructor always overwrites the 8089 default. A value of 0 makes startMasterServer do
     * nothing.
     */
    int port = 8089;

    public MasterBase(int port, boolean runscheduleman) {
        super("RDServer MasterBase/"+ port);
        this.port = port;
        this.runscheduleman = runscheduleman;
        // Every manager is created here, so constructing a MasterBase already runs all their
        // constructors and side effects.
        setManagerImpl();
    }

    public MasterManager getMasterManager() { return master_manager; }
    public boolean hasMasterManager() { if (master_manager == null) return false; else return true; }

    public void startMasterBase() {
        startMasterServer();
    }

    public void setManagerImpl() {


        // The login manager comes first because MasterManager takes it in its constructor.
        login_manager = new LoginManagerImpl();

        master_manager = new MasterManager(login_manager);


        // Set propertyManager
        try {

            propertiesManager = new PropertiesManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        // The setter runs even when construction failed, so MasterManager can receive null here;
        // the same holds for each manager below.
        master_manager.setPropertiesManager(propertiesManager);


        // Set updateManager
        try {

            update_manager = new UpdateManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setUpdateManager(update_manager);


        // Set backupManager
        try {

            backupManager = new BackupManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setBackupManager(backupManager);


        // Set cacheTableManager
        try {

            cacheTableManager = new CacheTableManagerImpl();

        }

        catch ( Exception e ) {

            e.printStackTrace();

        }

        master_manager.setCacheTableManager( cacheTableManager );

        // Has to run after master_manager exists, because it passes the report log writer to it.
        setReportLogManager();

        // Set serverInfoManager
        try {

            serverInfoManager = new ServerInfoManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setServerInfoManager(serverInfoManager);


        // Set licenceManager
        try {

            licenceManager = new LicenceManagerImpl();

        } catch( Exception e) {

            e.printStackTrace();

        }

        master_manager.setLicenceManager(licenceManager);


        // Set user monitering manager
        try {

            userStatusManager = new UserStatusManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setUserStatusManager(userStatusManager);
        // The same user status manager is also handed to the session handler and the remote agent
        // through static setters.
        RDSessionHandler.setUserStatusManager(userStatusManager);
        RDRemoteAgent.setUserStatusManager(userStatusManager);


        // Set connection pool monitering manager
        try {

            connectionPoolMonitoringManager = new ConnectionPoolMonitoringImpl();


        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setConnectionPoolManager(connectionPoolMonitoringManager);



        if( runscheduleman ) {

            // Set scheduleTableManager
            try{

                scheduleTableManager = new ScheduleTableManagerImpl();

            }

            catch( Exception e ) {

            	// Unlike the other managers, failures of the schedule managers are printed only
            	// when debug is on.
            	if( debug ) e.printStackTrace();

            }

            master_manager.setScheduleTableManager(scheduleTableManager);


            // Set scheduleStatusManager
            try{

                shceduleStatusManagear = new ScheduleStatusManagerImpl();

            }

            catch( Exception e ) {

            	if( debug ) e.printStackTrace();

            }

            master_manager.setScheduleStatusManager(shceduleStatusManagear);



            // Set MailerStatusManager
            mailerManager = new MailerStatusManagerImpl();
            // The mailer manager above is built outside any try block, so an exception there
            // propagates out of setManagerImpl and the constructor.
            master_manager.setMailerStatusManager(mailerManager);

        }


        // Set UserManager
        try{

            userManager = new UserManagerImpl();

        }

        catch( Exception e ) {

            e.printStackTrace();

        }

        master_manager.setUserManager( userManager );


        // Set ReportSecurityManager
        try{

            reportsecurityManager = new ReportSecurityManagerImpl();

        }

        catch( Exception e ) {

            e.printStackTrace();

        }

        master_manager.setReportSecurityManager( reportsecurityManager );


        // Set LogManager
        try {

            logmgr = new LogManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setLogManager(logmgr);

        // Set schedulemanager
        try {

            schedulemanager = new ScheduleManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setScheduleManager(schedulemanager);

        // Set ScheduleFileManager
        try {

            scFManager = new ScheduleFileManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setScheduleFileManager( scFManager );


        // Document manager is only created when not running the Lite version
        try {

            // In the lite version docManager stays null and is passed to setDocumentManager as
            // null.
            if( !L.isLiteVersion() ) {

                docManager = new DocumentManagerImpl();

 		    }

        } catch( Exception e ) {

        	e.printStackTrace();

        }


        master_manager.setDocumentManager( docManager );


        // Set SessionManager
        try {

            sManager = new SessionManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setSessionManager(sManager);
        // The job manager comes from a factory call with no try block, so its failure would also
        // propagate out of the constructor.
        master_manager.setJobManager(JobManagerFactory.getJobManager());


        // Set ejbManager
    	try {

            ejbManager = new EJBManagerImpl();

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        master_manager.setEjbManager( ejbManager );



    }

    void startMasterServer() {

        // Port 0 disables the master server, and master_server stays null.
        if (port == 0) return;
        master_server = new MasterServer(port, master_manager);
        try {
            master_server.start();
            Server.debugPrint("RDServer : Master starting on "+ MasterServer.getPort());
        }
        catch (BindException e) {
        	Server.debugPrint( RDUtil.getStackTraceAsString(e));
            RdLog.Log( getClass().getName(), "startMasterServer(), port="+port, e, 0 );
            master_server = null;
        }
        catch (Throwable ioe) {
        	Server.debugPrint( RDUtil.getStackTraceAsString(ioe));
            RdLog.Log( getClass().getName(), "startMasterServer(),port="+port, ioe, 0 );
            master_server = null;
        }
    }

    public void stopMasterBase() {

        // The null check and reset mean repeated calls stop the server at most once.
        if (master_server != null) {
            master_server.stop();
            master_server = null;
            Server.debugPrint("RDServer : Master shutting down ... "+ MasterServer.getPort());
        }

    }

    /**
     * Report logging is turned on only when "log.writereportlog" equals "true" in any letter case.
     * Otherwise reportLogManager stays null and MasterManager gets no report log writer.
     */
    public void setReportLogManager(){

        String[] logKeys = { "log.writereportlog", "log.reportlogmethod",
                "log.reportlogdir", "log.moniteringlogServiceName", "log.searchrange" };

        // Every key is present in the result, with "" for unset keys, so the getProperty calls
        // below do not return null.
        Properties logManagerProp = getValuesFromLogProp( logKeys );

        String writeReportLog = logManagerProp.getProperty( logKeys[0] );
        writeReportLog = writeReportLog.toUpperCase();

        if( writeReportLog.equals("TRUE") ){

            String method = logManagerProp.getProperty( logKeys[1] );
            String logdir = logManagerProp.getProperty( logKeys[2] );
            String searchRange = logManagerProp.getProperty( logKeys[4] );


            if( searchRange.equals("") || searchRange == null ){

                searchRange = "30";

            }

            // If directory for report log is not set, set default directory
            if( logdir.equals("") ) logdir = setDefaultReportLogDir( logKeys );

            // An empty log directory has already been replaced with the default that
            // setDefaultReportLogDir also saves.
            String servicename = logManagerProp.getProperty( logKeys[3] );

            // A non-numeric search range throws NumberFormatException here, which is not caught
            // and leaves setManagerImpl.
            int searchrange = Integer.parseInt( searchRange );

            reportLogManager = new ReportLogManager( method, servicename, logdir, searchrange );

  						
            // The writer is created by the log manager and shared with MasterManager.
            ReportLogWriter reportLogWriter =
            	reportLogManager.getReportLogWriter();

            master_manager.setReportLogWriter( reportLogWriter );

        }

    }

    /**
     * Return ReportLogManager.
     * @return reportLogManager, or null if report logging is disabled.
     */

    public ReportLogManager getReportLogManager(){

        return reportLogManager;

    }


    /**
     * Copies the given keys from the log properties into a new Properties, using "" for any key
     * that is unset.
     */
    public Properties getValuesFromLogProp( String[] keys ){

        LogPropertyManager p = LogPropertyManager.getInstance();
        Properties prop = new Properties();

        for( int i = 0; i < keys.length; i++ ){

            prop.put( keys[i], p.getProperty( keys[i], "" ) );

        }


        return prop;

    }

    /**
     * Uses keys[2] as the report log directory key, so callers pass the same key order as
     * setReportLogManager.
     */
    public String setDefaultReportLogDir( String[] keys ){

        String value;
        LogPropertyManager p = LogPropertyManager.getInstance();

        if( p != null ){

            // Besides returning the default "<server dir>/ReportLog", this writes it into the log
            // properties and saves the file, so later starts read it as configured.
            value = RDUtil.getRDSERVER_DIR() + "/ReportLog";
            p.put( keys[2], value );
            p.saveToFile( RDUtil.getLogPropPath() );
            return value;

        }

        // Returns null when no LogPropertyManager instance is available, and the caller then uses
        // null as the log directory.
        RdLog.Log( getClass().getName(), "setDefaultReportLogDir", "Unable to load log.properties. Check the conf dir.", 0 );

        return null;

    }

}
