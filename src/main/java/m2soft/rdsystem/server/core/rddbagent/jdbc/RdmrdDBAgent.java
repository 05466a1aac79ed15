/*
 * Splits a semicolon-separated list of data source names and takes one JDBC connection per name
 * from the process-wide connection manager, recording each source's charset beside it. Callers
 * construct the agent, check isConnection, build statement helpers bound to a chosen connection
 * through createHelper, and hand connections back with disconnect. The connection manager, the
 * WebSphere-pool flag and the last error message are static, so every instance shares them.
 * Metadata queries, driver lookup and the one-argument createHelper all use the first connection.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdFileLogger;

/**
 * DataSource을 통해서 DB Connection을 얻고, Transaction을 위한 인터페이스가 되어줌
 *
 */
public class RdmrdDBAgent {

    /**
     * Helper type codes that createHelper maps to a statement, prepared-statement or
     * callable-statement helper; any other value makes createHelper return null.
     */
    public static final int HELPER_STATEMENT = 1;
    public static final int HELPER_PREPARED_STATEMENT = 2;
    public static final int HELPER_CALLABLE_STATEMENT = 3;

    String sqlLogfile = null;

    /**
     * Shared by all instances and reassigned by getInstance during every constructor call, so
     * release() affects every agent.
     */
    private static ConnectionManager rdConmanager;

    /**
     * Set from the server.usewaspool property when the class loads; setUseWasPool can change it
     * later for all instances.
     */
    private static boolean useWaspool = false;
    /**
     * One connection per data source, at the same index as dsNames; null until connect runs, and
     * rebuilt as a new array on every connect call.
     */
    private Connection[] rdconn = null;
    private String[] rdconn_charset;
    private String dbName = null;
    private boolean connectionSuccess = false;
    private DatabaseMetaData dbinfo = null;
    RdFileLogger logger = null;
    /**
     * Static and only written on failure, so it keeps the most recent failure from any instance
     * until another failure replaces it.
     */
    private static String lastErrMsg = "";
    /**
     * Number of data source names; stays 0 when dbName is null, so the connect and disconnect
     * loops do nothing.
     */
    int _DSNameInx = 0;


    String[] dsNames;

    static {
        RdPropertyManager p = RdPropertyManager.getInstance();

        // Use Webpshere ConnectionPool
        String usewaspool = p.getProperty("server.usewaspool", "false");
        // Only the value true, in any letter case, enables the pool flag; a missing property falls
        // back to false.
        if (usewaspool != null && usewaspool.toLowerCase().equals("true")) {
            useWaspool = true;
        }
    }

    /**
     * 생성자
     * <p>
     * 주어진 DBName(DBName 은 ';' 으로 구분)으로 DB 와 연결을 위한 설정을 한다.
     * <p>
     * <PRE>
     * ex) string dbName = "DB_CIA;DB_DIC";
     * </PRE>
     *
     * @throw           Exception
     * @param dbName    DSName
     * @param logger    RDFileLogger
     */
    public RdmrdDBAgent(String dbName, RdFileLogger logger) throws Exception {
        this.logger = logger;
        this.dbName = dbName;
        if (this.dbName != null) {
            // StringTokenizer skips empty tokens, so "DB_CIA;;DB_DIC" yields exactly two names,
            // and countTokens sizes the array before it is filled.
            StringTokenizer dsnames = new StringTokenizer(this.dbName, ";");

            _DSNameInx = dsnames.countTokens();
            dsNames = new String[_DSNameInx];
            int i = 0;

            while (dsnames.hasMoreElements()) {
                dsNames[i++] = dsnames.nextToken();
            }
        }

        // If the manager is unavailable, the failure is only logged and the object is still built
        // with rdconn left null; exceptions are logged and rethrown.
        try {
            // DataSource 접근하기 위한 인스턴스 가져오기
            if (this.getInstance()) {
                // DataSource에 접근해서 DB와 연결하여 Connection 얻어오기
                if (connect() != 1) {
                    // connect stops at the first failed source, so connections obtained before it
                    // stay in rdconn and still need disconnect.
                    logger.log(Message.get("RdmrdDBAgent_RdmrdDBAgent_04") + " " + dbName + " " + Message.get("RdmrdDBAgent_RdmrdDBAgent_04_1"));
                    this.lastErrMsg = dbName + " " + Message.get("RdmrdDBAgent_RdmrdDBAgent_04_1");
                }
            } else {
                logger.log(Message.get("RdmrdDBAgent_RdmrdDBAgent_05") + " " + dbName + " " + Message.get("RdmrdDBAgent_RdmrdDBAgent_05_1"));
                this.lastErrMsg = dbName + " " + Message.get("RdmrdDBAgent_RdmrdDBAgent_05_1");
            }
        } catch (Exception e) {
            logger.log(e, e.getMessage());
            throw e;
        }
    }

    public boolean isConnection() {
        return connectionSuccess;
    }

    public static String getErrMsg() {
        return lastErrMsg;
    }

    /**
     * 생성자
     * <p>
     * 주어진 DBName(DBName 은 ';' 으로 구분)으로 DB 와 연결을 위한 설정을 한다.
     * <p>
     * <PRE>
     * ex) string dbName = "DB_CIA;DB_DIC";
     * </PRE>
     *
     * @throw           Exception
     * @param dbName    DSName
     */
    public RdmrdDBAgent(String dbName) throws Exception {
        // Unlike the other constructor, this one creates its own logger, and a failed connect here
        // leaves lastErrMsg unchanged.
        this.dbName = dbName;
        if (this.dbName != null) {
            StringTokenizer dsnames = new StringTokenizer(this.dbName, ";");
            _DSNameInx = dsnames.countTokens();
            dsNames = new String[_DSNameInx];
            int i = 0;
            while (dsnames.hasMoreElements()) {
                dsNames[i++] = dsnames.nextToken();
            }
        }

        try {
            logger = new RdFileLogger();

            // DataSource 접근하기 위한 인스턴스 가져오기
            if (this.getInstance()) {
                // DataSource에 접근해서 DB와 연결하여 Connection 얻어오기
                if (connect() != 1) {
                    logger.log(Message.get("RdmrdDBAgent_RdmrdDBAgent_09") + " " + dbName + " " + Message.get("RdmrdDBAgent_RdmrdDBAgent_09_1"));
                }
            } else {
                logger.log(Message.get("RdmrdDBAgent_RdmrdDBAgent_05") + " " + dbName + " " + Message.get("RdmrdDBAgent_RdmrdDBAgent_05_1"));
                this.lastErrMsg = dbName + " " + Message.get("RdmrdDBAgent_RdmrdDBAgent_05_1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * WebSphere Connection pool으로 DB와 연결할지 여부를 셋팅
     *
     * @param use WebSphere Connection pool으로 DB와 연결할지 여부
     */
    public static void setUseWasPool(boolean use) {
        useWaspool = use;
    }

    public static boolean getUseWasPool() {
        return useWaspool;
    }

    /**
     * 주어진 service index의 dsName의 charset을 넘긴다.
     *
     * @param _DsNameIndex dsName 인덱스
     * @return charset (조회 중 오류가 나면 기본 CharSet을 넘김)
     */
    public String getCharSet(int _DsNameIndex) {
        String charset = null;

        try {
            // The index is used directly as zero-based; an out-of-range index throws inside the
            // try and yields the default charset, while a null dsNames returns null.
            if (dsNames != null) charset = rdConmanager.getCharSet(dsNames[_DsNameIndex]);
        } catch (Exception e) {
            charset = Message.get("RDUtil_CharSet");
        }

        return charset;
    }

    /**
     * DataSource에 접근하기 위한 인스턴스 얻어오기
     *
     * @return ConnectionManager 획득 여부
     */
    public boolean getInstance() {
        // Writes the static field, so the lookup made by the newest instance is the one every
        // instance uses.
        rdConmanager = AgentProcess.getConnectionManager();
        return (rdConmanager != null);
    }

    /**
     * DataSource에 접근해서 DB와 연결하여 Connection 얻어오기
     *
     * @return 모든 Connection 획득 시 1, 실패 시 0
     */
    private byte connect() {
        // Returns 1 only when every source gives a non-null connection. With sources A;B where B
        // fails, rdconn[0] holds A, rdconn[1] is null, connectionSuccess ends false and 0 is
        // returned. With zero names, the loop never runs, 0 is returned and connectionSuccess is
        // left as it was.
        byte ret = 0;

        rdconn = new Connection[_DSNameInx];
        this.rdconn_charset = new String[_DSNameInx]; // ds별 char set 저장
        for (int i = 0; i < _DSNameInx; i++) {
            rdconn[i] = rdConmanager.getConnection(dsNames[i]);
            // ds별 char set 저장
            this.rdconn_charset[i] = rdConmanager.getCharSet(dsNames[i]);
            if (rdconn[i] == null) {
                connectionSuccess = false;
                logger.log(dsNames[i] + " connection failed. " + rdConmanager.getLastErrMsg(dsNames[i]));
                ret = 0;
                break;
            } else {
                connectionSuccess = true;
                ret = 1;
            }
        }

        return ret;
    }

    /**
     * 트랜젝션 완료 후 Connection Pool에 Connection 반환
     */
    public void disconnect() {

        // Every slot, including a null one from a failed connect, is passed back to the manager
        // under its own data source name.
        if (rdConmanager == null) {
            return;
        } else {
            for (int i = 0; i < _DSNameInx; i++) {
                rdConmanager.freeConnection(dsNames[i], rdconn[i]);
            }

            connectionSuccess = false;
        }
    }

    /**
     * 트랜젝션 완료 후 Connection Pool에 Connection 반환
     * <p>
     * close 여부 결정
     * <p>
     * <PRE>
     * ex) true : close 후 pool 반환
     * false : pool 반환
     * </PRE>
     *
     @param isclose boolean
     */
    public void disconnect(boolean isclose) {

        if (rdConmanager == null) {
            return;
        } else {
            for (int i = 0; i < _DSNameInx; i++) {
                // The connection is closed before it is freed; a close failure is printed and
                // ignored, and the connection is still handed to the manager.
                if (isclose) {
                    try {
                        this.rdconn[i].close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                rdConmanager.freeConnection(dsNames[i], rdconn[i]);
            }

            connectionSuccess = false;
        }
    }

    /**
     * Releases the shared manager used by every agent instance, not just this one's connections.
     */
    public static void release() {
        if (rdConmanager == null) {
            return;
        }

        rdConmanager.release();
    }


    public RDJDBCHelper createHelper(int HelperType) {
        try {
            // Reconnects every source when the first connection is null or closed; if isClosed
            // itself throws, one more connect is attempted before giving up.
            if ((rdconn[0] == null) || (rdconn[0].isClosed())) connect();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                connect();
            } catch (Exception ee) {
                return null;
            }
        }

        if (rdconn[0] == null) {
            logger.log(Message.get("RdmrdDBAgent_createHelper_01") + dsNames[0]);
            return null;
        }

        RDJDBCHelper helper = null;
        switch (HelperType) {
            case HELPER_STATEMENT:
                helper = new RDJDBCStatementHelper(rdconn[0]);
                break;
            case HELPER_PREPARED_STATEMENT:
                helper = new RDJDBCPrepareStatementHelper(rdconn[0]);
                break;
            case HELPER_CALLABLE_STATEMENT:
                helper = new RDJDBCCallableStatementHelper(rdconn[0]);
                break;
            default:
                helper = null;
                break;
        }
        return helper;
    }

    /**
     * serviceInx is one-based: 1 selects index 0 and 2 selects index 1, while 0 or any negative
     * value falls back to index 0. For example, 0 is not decremented and is not below 0, so it
     * stays 0.
     */
    public RDJDBCHelper createHelper(int HelperType, int serviceInx) {
        RDJDBCHelper helper = null;

        if (serviceInx > 0) {
            serviceInx--;
        }

        if (serviceInx < 0) {
            serviceInx = 0;
        }

        try {
            // Unlike the one-argument overload, a null connection does not trigger a reconnect
            // here; it falls through to the null check below and returns null.
            if ((rdconn[serviceInx] != null) && (rdconn[serviceInx].isClosed())) connect();
        } catch (Exception e) {
            try {
                connect();
            } catch (Exception ee) {
                return null;
            }
        }

        if (rdconn[serviceInx] == null) {
            logger.log(Message.get("RdmrdDBAgent_createHelper_01") + dsNames[0]);
            return null;
        }

        switch (HelperType) {
            case HELPER_STATEMENT:
                // This overload also hands the selected source's charset, captured during connect,
                // to the helper.
                helper = new RDJDBCStatementHelper(rdconn[serviceInx], this.rdconn_charset[serviceInx]);
                break;
            case HELPER_PREPARED_STATEMENT:
                helper = new RDJDBCPrepareStatementHelper(rdconn[serviceInx], this.rdconn_charset[serviceInx]);
                break;
            case HELPER_CALLABLE_STATEMENT:
                helper = new RDJDBCCallableStatementHelper(rdconn[serviceInx], this.rdconn_charset[serviceInx]);
                break;
            default:
                helper = null;
                break;
        }
        return helper;
    }

    /**
     * Returns null when not connected or when the metadata call fails, because exceptions are
     * swallowed; the caller owns and must close a returned ResultSet.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) {
        ResultSet rs = null;
        if ((connectionSuccess) && (rdconn != null)) {
            try {
                dbinfo = rdconn[0].getMetaData();
                rs = dbinfo.getTables(catalog, schemaPattern, tableNamePattern, types);
            } catch (Exception e) {
            }
        }

        return rs;

    }

    public String getDriverName() {
        String drvName = null;

        if ((connectionSuccess) && (rdconn != null)) {
            try {
                dbinfo = rdconn[0].getMetaData();
                drvName = dbinfo.getDriverName();
            } catch (Exception e) {
            }
        }

        // The driver name is lower-cased; null comes back when not connected or when metadata
        // lookup fails.
        return drvName == null ? null : drvName.toLowerCase();

    }


    /**
     * Writes the column count, then one line per column as name, type name, length and type,
     * separated by commas. For example, a column named ID with type name VARBINARY, length 16 and
     * type t prints ID,VARBINARY,16,t and makes the result true. An empty vector prints nothing
     * and returns false.
     */
    public boolean printSelectColumninfo(Vector retmt, PrintStream out) throws Exception {

        boolean blobField = false;
        int colCount = retmt.size();

        if (colCount == 0) return blobField;

        ColInfo values = null;

        out.println(colCount);
        for (int i = 0; i < colCount; i++) {
            values = (ColInfo) retmt.get(i);
            out.print((new StringBuffer()).append(values.colName).append(',').toString());

            // Any column of type name BINARY, VARBINARY or LONGVARBINARY makes the method report
            // binary content.
            if ((values.rdTypeToString.equals("BINARY")) || (values.rdTypeToString.equals("VARBINARY")) || (values.rdTypeToString.equals("LONGVARBINARY"))) {
                blobField = true;
            }

            out.print((new StringBuffer()).append(values.rdTypeToString).append(',').toString());

            out.print((new StringBuffer()).append(values.length).append("").append(',').toString());

            out.println(values.type);
        }

        return blobField;
    }

    /**
     * Both log methods prefix the message with the same localized agent tag before passing it to
     * the logger.
     */
    public void log(String msg) {
        logger.log(Message.get("RdmrdDBAgent_log_01") + msg);
    }

    public void log(Throwable e, String msg) {
        logger.log(e, Message.get("RdmrdDBAgent_log_01") + msg);
    }

}
