/*
 * Runs RdmrdDBAgent and RDDBConManager against the test database pools named in db.properties.
 * setUp starts the data agent through DataAgentSupport, keeps its connection manager in cm and
 * recreates da_mrd with one dated row and one row whose date is null. One test drives a
 * prepared-statement helper through select, bind, execute and next while watching the pool's
 * in-use count. The other drains the pool to maxconn, checks that one more request fails, and
 * checks that a freed connection is handed out again.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.DataAgentSupport;
import m2soft.rdsystem.server.resource.ErrorMessage;

/** Server-side DB access (scheduler, login, repository) through the db.properties pools. */
class RdmrdDBAgentTest {
    /**
     * Shared by both tests, so each must give back every connection it takes, or the other's pool
     * counts are off.
     */
    static RDDBConManager cm;
    static String svc;

    @BeforeAll
    static void setUp() throws Exception {
        cm = (RDDBConManager) DataAgentSupport.start();
        svc = TestHome.serviceName();
        try (Connection c = TestHome.db(); Statement st = c.createStatement()) {
            st.execute("drop table if exists da_mrd");
            st.execute("create table da_mrd (id int primary key, name varchar(20), born date)");
            // Row 2's null date lets the test check that getString returns null for SQL NULL.
            st.execute("insert into da_mrd values (1,'kim','2001-02-03'),(2,'lee',null)");
        }
    }

    @Test
    void selectBindNextRoundTrip() throws Exception {
        RdmrdDBAgent agent = new RdmrdDBAgent(svc);
        assertTrue(agent.isConnection());
        // The order is fixed: select sets the SQL, setInt binds the single ? parameter, execute
        // runs the query, and only then can next walk the rows.
        RDJDBCHelper helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
        helper.select("select name, born from da_mrd where id >= ? order by id");
        helper.setInt(1, 1);
        helper.execute();
        ColInfo born = (ColInfo) helper.getSelectColumninfo().get(1);
        assertEquals("born", born.colName);
        assertEquals(RDJDBCHelper.S_DATE, born.rdTypeToString);
        assertEquals(9, born.type);
        assertTrue(helper.next());
        assertEquals("kim", helper.getString(1));
        assertEquals("2001-02-03", helper.getString("born"));
        assertTrue(helper.next());
        assertNull(helper.getString(2));
        assertFalse(helper.next());
        helper.close();
        // After helper.close the pool still shows one connection in use; it drops to 0 only after
        // disconnect.
        assertEquals(1, cm.getPoolInfo(svc).get7);
        agent.disconnect();
        assertEquals(0, cm.getPoolInfo(svc).get7);

        // An unknown pool name leaves the agent without a connection, so createHelper gives null
        // and the manager records 00055 under that name.
        RdmrdDBAgent bad = new RdmrdDBAgent("nosuch");
        assertFalse(bad.isConnection());
        assertNull(bad.createHelper(RdmrdDBAgent.HELPER_STATEMENT));
        assertTrue(cm.getLastErrMsg("nosuch").startsWith(ErrorMessage.get("00055")));
    }

    @Test
    void poolHandsOutUpToMaxconnThenWaits() throws Exception {
        // A short wait keeps the request made on the exhausted pool from blocking the test for
        // long before it gives up.
        RDDBConManager.waitTime = 300;
        int max = Integer.parseInt(TestHome.dbProperties().getProperty(svc + ".maxconn"));
        Connection[] cons = new Connection[max];
        for (int i = 0; i < max; i++) cons[i] = cm.getConnection(svc);
        // With all max connections handed out, the next request returns null and records 00016.
        assertNull(cm.getConnection(svc));
        assertTrue(cm.getLastErrMsg(svc).startsWith(ErrorMessage.get("00016")), cm.getLastErrMsg(svc));
        cm.freeConnection(svc, cons[0]);
        Connection again = cm.getConnection(svc);
        // The freed connection comes back as the very same object, not as a new one.
        assertTrue(again == cons[0]);
        cons[0] = again;
        for (int i = 0; i < max; i++) cm.freeConnection(svc, cons[i]);
        assertEquals(0, cm.getPoolInfo(svc).get7);
        // Once all are freed, none is in use and get6 equals max.
        assertEquals(max, cm.getPoolInfo(svc).get6);
    }
}
