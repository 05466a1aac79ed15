/*
 * Checks the licence user limit that RDDBAgent.processSession applies before a service runs. With
 * the limit at 1, report a1 takes the only place with opcode 106 and may go on with 108. Report b2
 * is then refused on 106 with 00013 but may still run 101. A request with RDID -a1 and opcode 99
 * frees the place, after which b2's 106 succeeds. service builds each service with null streams
 * and response, since only processSession's decision is checked and process is never called.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import static m2soft.rdsystem.server.core.rddbagent.DataAgentSupport.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.core.rddbagent.RDService;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/** The licence user limit, as RDDBAgent applies it to each service before running it. */
class UserLimitTest {
    static RDService service(int opcode, Parameters p) throws Exception {
        return ServiceFactory.getService(opcode, null, null, null, p, false, false, false);
    }

    @Test
    void limitedServicePastTheLimitIsRefused() throws Exception {
        m2soft.rdsystem.server.TestHome.create();
        RDSessionManager.setLimit(1);
        RDDBAgent agent = new RDDBAgent();
        Parameters a = request("&RDID", "a1", "service", "svc", "selectquery", "select 1");
        // b differs from a only in its RDID, so it counts as a second report.
        Parameters b = request("&RDID", "b2", "service", "svc", "selectquery", "select 1");

        assertTrue(agent.processSession(a, null, service(106, a)));
        assertTrue(agent.processSession(a, null, service(108, request("&RDID", "a1", "service", "svc", "selectquery", "select 1",
                "srownum", "1", "erownum", "9"))));       // the same report goes on
        // The refusal is thrown rather than returned as false, and its message is exactly 00013.
        Exception e = assertThrows(Exception.class, () -> agent.processSession(b, null, service(106, b)));
        assertEquals(ErrorMessage.get("00013"), e.getMessage());
        assertTrue(agent.processSession(b, null, service(101, b)));      // not a limited service

        Parameters done = request("&RDID", "-a1");
        assertTrue(agent.processSession(done, null, service(99, done)));  // end of report a1 frees its place
        assertTrue(agent.processSession(b, null, service(106, b)));
    }
}
