/*
 * Keeps one JNDI DataSource per configured service and hands out, counts and closes connections on
 * request. The singleton constructor runs init, which reads the whitespace-separated "waspools"
 * property. Each entry is either "jndiName" or "jndiName->serviceName". For each entry init reads
 * that service's charset, SearchAllSpMetaInfo, autocommit and useClobToVarchar properties and
 * stores a WasConnectionPool under the service name in the static waspools table. Callers always
 * pass a service name; the manager finds the pool and delegates to it, returning null or false for
 * unknown names. Pools report each lease and release to the static listener, and
 * reloadConnectionManager rebuilds the table from a freshly loaded property file.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc.waspool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.CInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SessionConManager;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionHandler;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.DbLogger;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.logger.RdLogSweeper;
import m2soft.rdsystem.server.master.event.ConnectionPoolEvent;
import m2soft.rdsystem.server.master.event.ConnectionPoolListener;
import m2soft.rdsystem.server.resource.ErrorMessage;

public class WasPoolManager implements ConnectionManager {

    /**
     * Gates the extra console output and stack traces in both the manager and its pools.
     */
    public static boolean debug = false;
    private static WasPoolManager instance = null;
    /**
     * Static, so every manager instance shares this table keyed by service name; the constructor
     * replaces it and reloadConnectionManager empties it before init refills it.
     */
    private static Hashtable waspools = null;
    /**
     * Holds the JNDI names in the order init parsed them, one per entry even when two entries
     * share a service name.
     */
    private Vector driverClassnames = null;
    private static boolean isValidTime = false;
    /**
     * The pool class declares no field of this name, so every pool writes this one field of the
     * enclosing manager; it holds the most recent error from whichever pool failed last.
     */
    String lastErrMsg = null; 
    DbLogger logger = RdLogManager.getInstance().getDbLog();
    ErrorLogger errlogger = RdLogManager.getInstance().getErrorLog();
    /**
     * Set only by release, and read only by getLastErrMsg to add a note to the unknown-service
     * message.
     */
    private boolean released = false;
    /**
     * Static and shared by every pool; while it is null no lease or release events are built.
     */
    public static ConnectionPoolListener listener = null;

    public static void setConnectionPoolListener(ConnectionPoolListener value) {
        listener = value;
    }

    
    /**
     * Replays the current state to the listener: one leased event per pool with its checkedOut
     * count and service name, or a single event with count 0 and an empty name when the table is
     * empty. An exception thrown by the listener is logged and ends the loop early.
     */
    public void currentConnectionStatus(){
    	if(listener != null && waspools != null){
    		try{
    			if(waspools.size() > 0){
                    for (java.util.Enumeration e = waspools.elements(); e.hasMoreElements();) {
                    	WasConnectionPool wasConnectionPool = (WasConnectionPool) e.nextElement();
                    	ConnectionPoolEvent event = new ConnectionPoolEvent(this, true, wasConnectionPool.get7(), -1, wasConnectionPool.get1());
                  		listener.leased(event);
                	} 
    			}else{
    				ConnectionPoolEvent event = new ConnectionPoolEvent(this, true, 0, -1, "");
              		listener.leased(event);
    			}
    		}catch(Exception e){
    			System.out.println("WasPoolManager: currentConnectionStatus: Exception reported: " + e.getMessage());
    			if (debug)
    				e.printStackTrace();
    			RdLog.Log(getClass().getName(), "currentConnectionStatus()", e, 0);
    		}
    		
            if (debug) {
                System.out.println(":: Send down the initial WAS Pool information.");
                System.out.println("This information only reflects the connections being used by RDServer");
            }
    	} 
    }
    
    /**
     * Inner, non-static class for one JNDI DataSource plus its service settings; it reads the
     * outer debug, logger and listener fields and writes the outer lastErrMsg.
     */
    class WasConnectionPool {

        private Context ctx = null;
        private DataSource ds = null;
        String jndiPoolname = null;
        String serviceName = null;
        String wasname = "";
        private String userName = "";
        private String charset;
        private boolean searchAllSpMetaInfo = false;
        private boolean useClobToVarchar = false;
        private boolean autocommit = false;
        /**
         * Goes up for each non-null connection from getConnection and down for each non-null
         * freeConnection, so it counts only connections passed through this class.
         */
        private int checkedOut = 0;

        /**
         * Looks the DataSource up once and keeps it in ds. On any failure ds stays null, the error
         * text goes to lastErrMsg and no exception escapes. Later getConnection calls then report
         * error 00017. A null or empty serviceName falls back to the JNDI name.
         */
        WasConnectionPool(String jndiPoolname, String serviceName, String charSet, boolean isMetaInfo, boolean isAutocommit, boolean useClobToVarchar) {
            try {
                this.jndiPoolname = jndiPoolname;
                this.charset = charSet;
                this.searchAllSpMetaInfo = isMetaInfo;
                this.autocommit = isAutocommit;
                this.useClobToVarchar = useClobToVarchar;

                if (serviceName == null || serviceName.equals("")) {
                    this.serviceName = jndiPoolname;
                } else {
                    this.serviceName = serviceName;
                }
          
                ctx = getContext();
                // An unbound name makes lookup throw NameNotFoundException, which the catch turns
                // into a quoted-name message.
                ds = (DataSource) ctx.lookup(jndiPoolname);
                
                if (ds == null) {
                    logger.log(Message.get("WasConnectionPool_WasConnectionPool_01"));
                 }else{
                    logger.log(Message.get("WasConnectionPool_WasConnectionPool_02") + jndiPoolname);
                }
                
                System.out.println(Message.get("WasConnectionPool_WasConnectionPool_03")+jndiPoolname);
                
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ClassNotFoundException) {
                    logger.log(e, "(" + jndiPoolname + ") >> " + Message.get("WasConnectionPool_WasConnectionPool_04"));
                    lastErrMsg =  Message.get("WasConnectionPool_WasConnectionPool_04");
                } else if (e instanceof NameNotFoundException){
                    logger.log(e, "(" + jndiPoolname + ") >> " + Message.get("WasConnectionPool_WasConnectionPool_05"));
                    lastErrMsg =  "\"" + jndiPoolname + "\"" + Message.get("WasConnectionPool_WasConnectionPool_05");
                } else {
                    logger.log(e, "(" + jndiPoolname + ") >> " + e.getMessage());
                    lastErrMsg =  e.getMessage();
                }
            }finally{
            	// The context is only needed for the lookup, so it is closed on success and
            	// failure alike, and close errors are ignored.
            	if(ctx!=null){
            		try{
            			ctx.close();
            		}catch(Exception e){
            			
            		}
            	}
            }
        }

        public String get1() {
            return serviceName;
        }

        public boolean isSearchAllSpMetaInfo() {
            return searchAllSpMetaInfo;
        }

        public boolean isUseClobToVarchar() {
            return useClobToVarchar;
        }

        /**
         * Opens a new context and a temporary connection only to read metadata, and returns
         * "url&driverName&userName". The lookup replaces ds, and the user name is cached for get3.
         * Any failure leaves the default "WAS DataSource" text. The temporary connection is closed
         * in finally and is never counted in checkedOut.
         */
        public String get2() {
            String retstr = "WAS DataSource";
            Context ctx = null;
            Connection tmp_connection = null;
            try{
                ctx = getContext();

                if(ctx != null){
                    ds = (DataSource) ctx.lookup(jndiPoolname);
                    tmp_connection = ds.getConnection();
                    
                    if ( tmp_connection != null ) {
                        DatabaseMetaData mdata = tmp_connection.getMetaData();
                        userName = mdata.getUserName();
                        retstr = mdata.getURL() + "&" + mdata.getDriverName() + "&" + userName;
                    }
                }
            }catch(Exception e){
                if ( logger != null )
                    logger.log(e.getMessage());
            }finally{
                if(ctx!=null){
                    try{
                        ctx.close();
                    }catch(Exception e){

                    }
                }
                if(tmp_connection!=null){
                    try{
                        tmp_connection.close();
                    }catch(Exception e){

                    }
                }
            }
            return retstr;

        }

        /**
         * Stays empty until get2 has read the metadata successfully at least once.
         */
        public String get3() {
            return userName;
        }

        /**
         * get4, get5 and get6 return fixed values that getPoolsInfo and getPoolInfo copy into
         * CInfo.
         */
        public String get4() {
            return "";
        }

        public int get5() {
            return 1;
        }

        public int get6() {
            return 0;
        }

        public int get7() {
            return checkedOut;
        }

        public String getCharSet() {
            return charset;
        }

        public boolean isAutocommit() {
            return autocommit;
        }

        /**
         * Builds a new InitialContext on every call; each caller closes it in its own finally
         * block.
         */
        private Context getContext() throws Exception {
            javax.naming.Context ctx = new InitialContext();
            return ctx;
        }

        /**
         * Returns a connection from ds, or null when ds is null or the driver call fails, with the
         * reason put in lastErrMsg. A non-null connection gets its auto-commit and isolation
         * adjusted, is counted and is announced to the listener. Being synchronized, the count
         * update cannot interleave with freeConnection on the same pool.
         */
        public synchronized Connection getConnection() {
            Connection con = null;

            try {
                if (ds != null) {
                    con = ds.getConnection();
                    if (debug) {
                        logger.log(Message.get("WasConnectionPool_getConnection_01") + jndiPoolname + "--" + con + ")");
                    }
                    // Only a configured false is applied; with autocommit true the connection
                    // keeps the driver's own default.
                    if (!autocommit) {
                        if (debug) {
                            System.out.println("WASConnectionPool: getConnection: Setting the auto-commit property to false for service " + jndiPoolname);
                            logger.log("WASConnectionPool: getConnection: Setting the auto-commit property to false for service " + jndiPoolname);

                        }

                        con.setAutoCommit(autocommit);
                    }
                } else {
                    // ds is null only when the constructor's lookup failed.
                    String errmsg = ErrorMessage.get("00017") + " (" + jndiPoolname + ")";
                    logger.log(errmsg);
                    lastErrMsg = errmsg;
                }
            } catch (Throwable e) {
                if (debug) {
                    e.printStackTrace();
                }
                logger.log(e, e.getMessage());
                RdLog.Log(getClass().getName(), "newConnection", e, 0);
                
                // Throwable is caught, so even a JVM Error ends here with a null return and a
                // message instead of propagating.
                lastErrMsg = ErrorMessage.get("00016") + " " + jndiPoolname + " " + e.getMessage();
            }
            if (con != null) {
	            try {
	                // Lowercased so the substring checks below match regardless of how the driver
	                // capitalises its name.
	                String driverName = con.getMetaData().getDriverName().toLowerCase();
	                if (driverName.indexOf("sqlserver") != -1 || driverName.indexOf("jconnect") != -1) {
	                    // Connections reporting TRANSACTION_NONE are left alone, and the others
	                    // drop to READ_UNCOMMITTED.
	                    if (con.getTransactionIsolation() != Connection.TRANSACTION_NONE) {
	                        if (debug) {
	                            System.out.println(">>>>>>>>Mssql setTransaction is before, " + con.getTransactionIsolation());
	                        }
	                        con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
	                        if (debug) {
	                            System.out.println(">>>>>>>>Mssql setTransaction is settion ok, " + con.getTransactionIsolation());
	                        }
	
	                    }
	                }
                    
                    // Informix: lower the isolation level when a pool defines a transactionlevel property
                    DbPropertyManager dp = DbPropertyManager.getInstance();
                    
                    String name;
                    String poolName;
                    String transactionLevel = null;
                    
                    // Every property key ending in ".url" names a pool by its prefix. For example,
                    // "db1.url" gives "db1" and reads "db1.transactionlevel". transactionLevel is
                    // not reset per key, so once any pool defines one, the check below stays true
                    // for each later key and repeats the same isolation change.
                    for (int i = 0; i < dp.getPairs().length; i++) {
                        name = dp.getPairs()[i].getKey();
                        if (name.endsWith(".url")) {
                            poolName = name.substring(0, name.lastIndexOf("."));
                            transactionLevel = dp.getProperty(poolName + ".transactionlevel");
                        }
                        
                        if(driverName.indexOf("informix") != -1 && transactionLevel != null){
	                        if (con.getTransactionIsolation() != Connection.TRANSACTION_NONE) {
	                            if (debug) {
	                                System.out.println(">>>>>>>>>>>>>Before setting Informix setTransaction, " + con.getTransactionIsolation());
	                            }
	                            con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
	                            if (debug) {
	                                System.out.println(">>>>>>>>>>>>>>After setting Informix setTransaction, " + con.getTransactionIsolation());
	                            }
	
	                        }
                        }
                    }
                    
	
	            } catch (Exception ex) {
	                // A metadata or isolation failure is logged only; the connection is still
	                // counted and returned.
	                if (debug) {
	                    ex.printStackTrace();
	                }
	                
	                RdLog.Log(getClass().getName(), "newConnection()", ex, 0);
	            }
	
	            // Counted only here, after a non-null connection, so failed attempts never raise
	            // the count.
	            checkedOut++;
	            if (listener != null) {
	                ConnectionPoolEvent event = new ConnectionPoolEvent(this, true, checkedOut, -1, serviceName);
	                try {
	                    listener.leased(event);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }

            	if (debug) {
	              System.out.println("--- WasPoolManager, getConnection()");
	              System.out.println("jndiPoolname; " + jndiPoolname);
	              System.out.println("checkedOut; " + checkedOut);
	              System.out.println("con; " + con);
	              System.out.println();
	            }
            }

            return con;

        }

        /**
         * Closes the connection, lowers checkedOut and fires a released event; a null connection
         * changes nothing. The count drops even when close throws, and nothing checks that the
         * connection came from this pool.
         */
        public synchronized void freeConnection(Connection con) {
            try {
                if (con != null) {
                    try {
                        con.close();
                    } catch (Exception ex) {
                        logger.log(ex, ex.getMessage() + " (" + con + ")");
                    }

                    // Clears only the local parameter; the caller's own reference is unaffected.
                    con = null;
                    checkedOut--;
                    
                    if (listener != null) {
                        ConnectionPoolEvent event = new ConnectionPoolEvent(this, false, get7(), -1, get1());
                        try {
                            listener.released(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (debug) {
                        System.out.println("--- WasPoolManager, freeConnection(con)");
                        System.out.println("checkedOut; " + checkedOut);
                        System.out.println();
                    }
                }
            } catch (Exception e) {
                logger.log(e, e.getMessage());
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Holds no resources to free; reloadConnectionManager calls it on each pool before
         * dropping the table.
         */
        public synchronized void release(){}
        
        public String getLastErrMsg(){
            return lastErrMsg;
        }
    }

    /**
     * Synchronized so concurrent first calls build only one manager. After release nulls instance,
     * the next call builds a new manager whose constructor replaces the static table.
     */
    public synchronized static WasPoolManager getInstance() {
        if (instance == null) {
            instance = new WasPoolManager();
        }
        return instance;
    }

    /**
     * The table and name list must exist before init fills them; the L.li() result is kept for
     * v().
     */
    private WasPoolManager() {
        waspools = new Hashtable();
        driverClassnames = new Vector();
        init();
        isValidTime = L.li();
        if (debug) {
            System.out.println("====================================");
            System.out.println("WasPoolManager()");
        }
    }

    /**
     * A missing or empty "waspools" property leaves the table empty. An exception while parsing
     * stops the loop, but pools already added stay in the table.
     */
    private void init() {
        System.out.println(Message.get("WasPoolManager_init_01"));
        logger.log(Message.get("WasPoolManager_init_02"));
        
        String waspoolNames = null;
        String wasPoolName = null;
        
        try {
            DbPropertyManager dp = DbPropertyManager.getInstance();
            waspoolNames = dp.getProperty("waspools", "");

            if (waspoolNames.equals("")) {
                logger.log(Message.get("WasPoolManager_init_03"));
                System.out.println(Message.get("WasPoolManager_init_04"));
                return;
            }

            WasConnectionPool pool = null;

            // The default delimiters are whitespace. For example, "jdbc/A jdbc/B->svcB" yields
            // pool "jdbc/A" under service "jdbc/A" and pool "jdbc/B" under "svcB".
            java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(waspoolNames);
            String serviceName = "";


            while (tokenizer.hasMoreElements()) {
                wasPoolName = tokenizer.nextToken().trim();
                if (wasPoolName.indexOf("->") != -1) {
                    // The delimiter string is a set of characters, so each '-' and each '>'
                    // separates tokens; names written with "->" must not contain either character
                    // themselves.
                    StringTokenizer nameTokenizer = new StringTokenizer(wasPoolName, "->");
                    try {
                        wasPoolName = nameTokenizer.nextToken().trim();
                        serviceName = nameTokenizer.nextToken().trim();
                    } catch (NoSuchElementException nse) {
                    	RdLog.Log(getClass().getName(), "init()", nse, 2);
                    }
                    if (debug) {
                        System.out.println("[WasPoolManager.init()] wasPoolName=" + wasPoolName + ":serviceName=" + serviceName);
                    }
                } else {
                    serviceName = wasPoolName;
                }

                // Every setting is keyed by service name rather than JNDI name; the charset
                // default comes from the RDUtil_CharSet message.
                String charset = dp.getProperty(serviceName + ".charset", Message.get("RDUtil_CharSet"));
                String spmetainfo = dp.getProperty(serviceName + ".SearchAllSpMetaInfo", "0");
                String autocommitProp = dp.getProperty(serviceName + ".autocommit", "true");

                String useClobToVarchar = dp.getProperty(serviceName + ".useClobToVarchar", "false");
                boolean bUseClobToVarchar = useClobToVarchar.trim().equalsIgnoreCase("true");

                boolean metainfo = false;
                // Only the exact trimmed value "1" enables it; the default "0" and any other text
                // leave it false.
                if (spmetainfo != null && spmetainfo.trim().equals("1")) {
                    metainfo = true;
                }
                boolean autocommit = false;


                // Only a trimmed, case-insensitive "false" disables auto-commit; any other value,
                // including the default, means true.
                if (autocommitProp.toLowerCase().trim().equals("false")) {
                    autocommit = false;
                } else {
                    autocommit = true;
                }


                pool = new WasConnectionPool(wasPoolName, serviceName, charset, metainfo, autocommit, bUseClobToVarchar);
                driverClassnames.addElement(wasPoolName);
                // A repeated service name replaces the earlier pool in the table, while
                // driverClassnames keeps both JNDI names.
                waspools.put(serviceName, pool);

                if (debug) {
                    System.out.println("[WasPoolManager.init()-Create WasPool]");
                    System.out.println("waspool-seviceName=" + serviceName);
                    System.out.println("waspool-jndiName=" + wasPoolName);
                    System.out.println("waspool-charset=" + charset);
                    System.out.println("waspool-autocommit=" + autocommit);
                    System.out.println("waspool-spmetainfo=" + spmetainfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * serviceName으로 지정된 WAS Pool명에서 Connection경력
     */
    public Connection getConnection(String serviceName) {
        // A null or unknown name returns null without touching lastErrMsg; failures inside the
        // pool are reported through getLastErrMsg.
        if (serviceName == null) {
            return null;
        }
        WasConnectionPool waspool = (WasConnectionPool) waspools.get(serviceName);
        if (waspool != null) {
            return waspool.getConnection();
        } else {
            return null;
        }
    }

    /**
     * Unknown or null service names fall back to false, as in isUseClobToVarchar.
     */
    public boolean isSearchAllSpMetaInfo(String serviceName) {
        if (serviceName == null) {
            return false;
        }
        WasConnectionPool waspool = (WasConnectionPool) waspools.get(serviceName);
        if (waspool != null) {
            return waspool.isSearchAllSpMetaInfo();
        } else {
            return false;
        }
    }

    public boolean isUseClobToVarchar(String serviceName) {
        if (serviceName == null) {
            return false;
        }
        WasConnectionPool waspool = (WasConnectionPool) waspools.get(serviceName);
        if (waspool != null) {
            return waspool.isUseClobToVarchar();
        } else {
            return false;
        }
    }

    /**
     * Returns null for an unknown service instead of the default charset that init applies to
     * configured ones.
     */
    public String getCharSet(String serviceName) {
        if (serviceName == null) {
            return null;
        }
        WasConnectionPool waspool = (WasConnectionPool) waspools.get(serviceName);
        if (waspool != null) {
            return waspool.getCharSet();
        } else {
            return null;
        }
    }

    /**
     * There is no null check here, so a null serviceName reaches Hashtable.get, which throws
     * NullPointerException; an unknown name is ignored.
     */
    public void freeConnection(String serviceName, Connection con) {
        WasConnectionPool pool = (WasConnectionPool) waspools.get(serviceName);
        if (pool != null) {
            pool.freeConnection(con);
        }
    }

    /**
     * Drops all sessions, stops the log sweeper and dummy data manager, and clears the singleton.
     * The static pool table is left as it is, and released only changes later getLastErrMsg text.
     */
    public synchronized void release() {
        RDSessionHandler.getInstance().allRemoveUsers();
        SessionConManager.removeAllClient();
        driverClassnames.clear();
        RdLogSweeper.sweeperStop();
        DummyDataManager.getInstance().stop();
        instance = null;
		Server.debugPrint("RDServer : Connection Pool release...");
        released = true;

    }

    /**
     * For a known service this returns the shared last error, which is null if no pool has failed.
     * For an unknown one it builds message 00055 and adds the release note after release. It also
     * writes that message to the error log.
     */
    public String getLastErrMsg(String serviceName){
        WasConnectionPool pool = (WasConnectionPool) waspools.get(serviceName);
        if (pool != null) {
            return pool.getLastErrMsg();
        } else {
            String msg = ErrorMessage.get("00055");
            if(released ){
                msg += " -  Destroy() already called";
            }
            errlogger.log(getClass().getName(), "newConnection", msg + "(" + serviceName + ")", 0);
            return msg;
            
        }
    }

    /**
     * Returns the value L.li() produced when this manager was constructed.
     */
    public boolean v() {
        return isValidTime;
    }

    /**
     * Builds one CInfo per pool in Hashtable enumeration order, not property order. get2 opens a
     * connection for each pool, so this makes a database round trip per pool. The result is null
     * when the table is null and an empty array when the table is empty.
     */
    public CInfo[] getPoolsInfo() {
        CInfo[] ret = null;
        CInfo info = null;
        if (waspools != null) {

            Enumeration allPools = waspools.elements();
            ret = new CInfo[waspools.size()];

            WasConnectionPool pool = null;
			try
			{
				int i = 0;
				while (allPools.hasMoreElements()) {
				    pool = (WasConnectionPool) allPools.nextElement();
				    info = new CInfo();
				    info.get1 = pool.get1();
				    info.get2 = pool.get2();
				    info.get3 = pool.get3();
				    info.get4 = pool.get4();
				    info.get5 = pool.get5();
				    info.get6 = pool.get6();
				    info.get7 = pool.get7();
				    ret[i++] = info;
				    info = null;
				}
			}
			catch(NullPointerException e)
			{
			}
        }
        return ret;
    }

    /**
     * Returns null for an unknown service. Like getPoolsInfo, it opens a temporary connection
     * through get2.
     */
    public CInfo getPoolInfo(String serviceName) {
        CInfo info = null;
        if (waspools != null) {
            WasConnectionPool pool = (WasConnectionPool) waspools.get(serviceName);
            if (pool != null) {
                info = new CInfo();
                info.get1 = pool.get1();
                info.get2 = pool.get2();
                info.get3 = pool.get3();
                info.get4 = pool.get4();
                info.get5 = pool.get5();
                info.get6 = pool.get6();
                info.get7 = pool.get7();
            }
        }

        return info;
    }

    /**
     * Returns the live Vector that release and reloadConnectionManager clear, not a copy.
     */
    public Vector getDriverClassnames() {
        return driverClassnames;
    }

    /**
     * Drops sessions, empties the table, reloads the property file and runs init again, so each
     * service gets a new pool whose checkedOut starts at zero. It always returns true; init
     * failures show up only in logs and lastErrMsg.
     */
    public boolean reloadConnectionManager() {
        RDSessionHandler.getInstance().allRemoveUsers();
        SessionConManager.removeAllClient();
        Enumeration allPools = waspools.elements();
		try
		{
	        WasConnectionPool pool = null;
	
	        while (allPools.hasMoreElements()) {
	            pool = (WasConnectionPool) allPools.nextElement();
	            if (pool != null) {
	                pool.release();
	                pool = null;
	            }
	        }
	
	        waspools.clear();
		}
		catch(NullPointerException e)
		{
		}
        driverClassnames.clear();
        
        
        //Property파일 로딩
        if(DbPropertyManager.getInstance() != null){
            // The file must be reloaded before init so that init reads the new waspools list and
            // per-service settings.
            DbPropertyManager.getInstance().loadFromFile(RDUtil.getDbPropPath()); 
        }
        
        init();
        return true;
    }
}
