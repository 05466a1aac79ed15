/*
 * Keeps one Catalog per service name in a singleton that is created on first use. The constructor
 * reads the database properties file and registers each pool whose key ends in .catalogpath under
 * an empty-string placeholder. getCatalog treats any entry that is not a Catalog as absent,
 * including that placeholder or a missing entry. It then builds a catalog from the given
 * connection through newCatalog and caches it under the service name.
 */
package m2soft.rdsystem.server.core.rddbagent.catalog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * <p>Description : catalog management class</p>
**/
public class RdCatalogManager {
  private Hashtable catalogPools = new Hashtable();

  private static RdCatalogManager instance = null;

  public static synchronized RdCatalogManager getInstance() {
    if (instance==null) {
      instance = new RdCatalogManager();
    }
    return instance;
  }

  RdCatalogManager() {
    init();
  }

  public Catalog getCatalog(String serviceName, Connection con) {
    Catalog rdCatalog = (catalogPools.get(serviceName) instanceof Catalog) ? (Catalog)catalogPools.get(serviceName) : null;
    if (rdCatalog == null) {
      rdCatalog = newCatalog(con);
      // A null connection or a metadata failure yields null, which is returned without being
      // cached, so a later call with a usable connection can still fill the entry.
      if (rdCatalog==null) return null;
      catalogPools.put(serviceName, rdCatalog);
      return rdCatalog;
    }else {
      return rdCatalog;
    }
  }

  public Catalog newCatalog(Connection con) {
    if (con == null) return null;
    else {
      try {
        // The driver name is compared case-insensitively. Any driver whose name contains as/400
        // gets the IBM library catalog, and every other driver gets the general one.
        if (con.getMetaData().getDriverName().toLowerCase().indexOf("as/400") != -1) {
          return new IbmLibCatalog(con);
        }
        else {
          // other dbms
          return new GeneralCatalog(con);
        }
      }catch(SQLException e) {
        e.printStackTrace();
        return null;
      }
    }
  }

  /**
   * Initialize
   */
  public void init() {
    String dbPropPath = RDUtil.getDbPropPath();
    FileInputStream reader = null;
    BufferedInputStream breader = null;
    Properties dbProps = new Properties();
    try {
      reader = new FileInputStream(dbPropPath);
      breader = new BufferedInputStream(reader);
      dbProps.load(breader);
    }
    catch(Exception exception) {
      exception.printStackTrace();
    } finally{
      try {
        if (breader != null) {
          breader.close();
        }
      }
      catch(IOException e) {}
    }
    createPools(dbProps);
  }

  /**
   * Create the pools defined.
   */
  private void createPools(Properties props) {
    Enumeration propNames = props.propertyNames();
    while(propNames.hasMoreElements()) {
      String name = (String)propNames.nextElement();
      if (name.endsWith(".catalogpath")) {
        // For example, the key sales.catalogpath gives the pool name sales, cut at the last dot.
        String poolName = name.substring(0,name.lastIndexOf("."));

        String catalogpath = props.getProperty(poolName + ".catalogpath");
        System.out.println(poolName + ":" + catalogpath);
        if (catalogpath == null) {
          System.out.println(Message.get("RdCatalogManager_createPools_01") + poolName);
          continue;
        }
        catalogPools.put(poolName,"");
      }
    }
  }
}
