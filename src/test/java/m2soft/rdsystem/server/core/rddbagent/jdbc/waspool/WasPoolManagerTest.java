/*
 * Checks WasPoolManager when its pools are JNDI DataSources. Jndi is installed as the initial
 * context factory. Its context answers a lookup of jdbc/rdtest with a DataSource that opens a
 * DriverManager connection from the test db.properties entry; any other name throws
 * NameNotFoundException, and other Context methods return null. The test maps jdbc/rdtest to pool
 * rdwas and sets rdwas.autocommit to false. It then checks the in-use count, the two failure
 * messages and that opcode 106 runs on the pool and gives its connection back.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc.waspool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.DataAgentSupport;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/** WAS mode: the pools are JNDI DataSources (here a stand-in JNDI context over the test database). */
class WasPoolManagerTest {

    /** JNDI stand-in: "jdbc/rdtest" is a DataSource opening connections to the test database. */
    public static class Jndi implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> env) {
            // The context and the DataSource are both dynamic proxies, so only the methods handled
            // by name here do anything.
            return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, (p, m, a) -> {
                if (m.getName().equals("lookup")) {
                    // String.valueOf covers both forms of lookup, with a String or with a Name
                    // argument.
                    if (!"jdbc/rdtest".equals(String.valueOf(a[0]))) throw new NameNotFoundException(String.valueOf(a[0]));
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataSource.class }, (p2, m2, a2) -> {
                        // Only methods named getConnection are served; any other DataSource call
                        // throws.
                        if (!m2.getName().equals("getConnection")) throw new UnsupportedOperationException(m2.getName());
                        Properties db = TestHome.dbProperties();
                        String svc = TestHome.serviceName();
                        // Each call opens a new physical connection; this layer keeps no pool of
                        // its own.
                        return DriverManager.getConnection(db.getProperty(svc + ".url"), db.getProperty(svc + ".user"), db.getProperty(svc + ".password"));
                    });
                }
                return null;
            });
        }
    }

    @Test
    void poolsOverJndiDataSources() throws Exception {
        TestHome.create();
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
        DbPropertyManager dp = DbPropertyManager.getInstance();
        // Entries are space-separated: jdbc/rdtest->rdwas gives the JNDI entry a pool name, while
        // jdbc/missing has no arrow and is later requested under its JNDI name.
        dp.setProperty("waspools", "jdbc/rdtest->rdwas jdbc/missing");
        dp.setProperty("rdwas.autocommit", "false");
        WasPoolManager wm = WasPoolManager.getInstance();

        Connection con = wm.getConnection("rdwas");
        // The rdwas.autocommit setting is applied to the connection the pool hands out.
        assertFalse(con.getAutoCommit());
        assertEquals(1, wm.getPoolInfo("rdwas").get7);
        wm.freeConnection("rdwas", con);
        assertEquals(0, wm.getPoolInfo("rdwas").get7);
        assertNull(wm.getConnection("jdbc/missing"));
        // jdbc/missing is configured but its lookup throws, so the pool gives null and records
        // 00017 with the name appended.
        assertEquals(ErrorMessage.get("00017") + " (jdbc/missing)", wm.getLastErrMsg("jdbc/missing"));
        assertNull(wm.getConnection("nosuch"));
        // nosuch is not in waspools at all, so 00055 is recorded without a name.
        assertEquals(ErrorMessage.get("00055"), wm.getLastErrMsg("nosuch"));

        // the data services run on it as on the db.properties pools
        DataAgentSupport.use(wm);
        // select 3+4 returns one row, 7, and afterwards no rdwas connection is left in use.
        assertEquals("1|1008|0\n7|", DataAgentSupport.call(106, "service", "rdwas", "selectquery", "select 3+4"));
        assertEquals(0, wm.getPoolInfo("rdwas").get7);
    }
}
