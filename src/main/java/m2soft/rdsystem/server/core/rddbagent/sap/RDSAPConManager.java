/*
 * Reads sap.properties lazily and hands out JCo clients from pools registered by service name on
 * first request. getConnection registers a pool from the "<name>.*" keys, then borrows a client.
 * The caller hands it back through releaseConnection. Every failure returns null and leaves its
 * reason in lastErrMsg, which callers read with getLastErrMsg. removeConnectionPools drops all
 * pools registered so far, and the log methods write to the configured logfile or to the server
 * log.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import com.sap.mw.jco.JCO;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * SAP client pools named by the request parameter "service", read from sap.properties (conf directory):
 * <pre>
 * logfile=                 log file of the SAP agent (empty: the server's error log)
 * ERP.ashost=127.0.0.1     application server
 * ERP.sysnr=00             system number
 * ERP.client=100 / ERP.user= / ERP.passwd= / ERP.lang=KO
 * ERP.maxconn=5            pool size
 * </pre>
 */
public class RDSAPConManager {
    private static RDSAPConManager instance = null;
    private RdProperties props = null;
    /**
     * Holds the names already passed to JCO.addClientPool, so each pool is registered only once.
     */
    private Vector pools = new Vector();
    /**
     * Is shared by all callers and holds only the latest failure; a success does not clear it.
     */
    private String lastErrMsg = "";

    public static synchronized RDSAPConManager getInstance() {
        if (instance == null)
            instance = new RDSAPConManager();
        return instance;
    }

    private synchronized RdProperties props() {
        if (props == null) {
            String path = RDUtil.getPropDir() + "/sap.properties";
            // props stays null when the file is missing, so each later call looks for it again.
            if (!new File(path).isFile())
                return null;
            props = new RdProperties();
            props.loadFromFile(path);
        }
        return props;
    }

    public synchronized JCO.Client getConnection(String name) {
        try {
            RdProperties p = props();
            if (p == null) {
                lastErrMsg = "Not found " + RDUtil.getPropDir() + "/sap.properties";
                return null;
            }
            if (!pools.contains(name)) {
                String host = name == null ? null : p.getProperty(name + ".ashost");
                // A null name or a missing or empty ashost means the service is unknown, and no
                // pool is added.
                if (host == null || host.equals("")) {
                    lastErrMsg = "Not found SAP service [" + name + "] in sap.properties";
                    return null;
                }
                // The defaults are maxconn 5, lang EN, sysnr 00, and empty client, user and
                // passwd. A non-numeric maxconn throws NumberFormatException, which the catch
                // below turns into null.
                JCO.addClientPool(name, Integer.parseInt(p.getProperty(name + ".maxconn", "5")), p.getProperty(name + ".client", ""),
                        p.getProperty(name + ".user", ""), p.getProperty(name + ".passwd", ""), p.getProperty(name + ".lang", "EN"),
                        host, p.getProperty(name + ".sysnr", "00"));
                pools.add(name);
            }
            // Borrows a client from the named pool; it must be returned through releaseConnection.
            return JCO.getClient(name);
        } catch (Exception e) {
            lastErrMsg = e.toString();
            log(e, "getConnection(" + name + ")");
            return null;
        }
    }

    public void releaseConnection(JCO.Client client) {
        if (client != null)
            JCO.releaseClient(client);
    }

    public String getLastErrMsg() {
        return lastErrMsg;
    }

    public static synchronized void removeConnectionPools() {
        if (instance == null)
            return;
        for (int i = 0; i < instance.pools.size(); i++)
            JCO.removeClientPool((String) instance.pools.get(i));
        instance.pools.clear();
    }

    /** sap.properties is there to connect with */
    public static boolean v() {
        // This check also triggers loading of sap.properties.
        return getInstance().props() != null;
    }

    public static void log(String msg) {
        RdProperties p = getInstance().props();
        String logfile = p == null ? null : p.getProperty("logfile");
        // With no sap.properties, or an empty logfile key, messages go to the server's log.
        if (logfile == null || logfile.equals("")) {
            RdLog.Log("RDSAPConManager", "log", msg, 0);
            return;
        }
        try {
            // Opens the file in append mode and closes it after each message.
            PrintWriter w = new PrintWriter(new FileWriter(logfile, true));
            w.println(new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]").format(new Date()) + " " + msg);
            w.close();
        } catch (Exception e) {
            RdLog.Log("RDSAPConManager", "log", e, 0);
        }
    }

    public static void log(Throwable e, String msg) {
        log(msg + "\n" + RDUtil.getStackTraceAsString(e));
    }
}
