/*
 * Checks how RDDBAgent.requestService refuses requests, and reaches the private checks it runs
 * before dispatch through reflection. requestService sends a request through a Response backed by
 * a byte buffer and returns only the trimmed body. check looks up a private method that takes an
 * RDHttpRequest, invokes it on a fresh agent and rethrows the method's own exception. RDUtil and
 * RdPropertyManager settings made in one step carry into the next, so the order of steps inside
 * each test matters.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.DataAgentSupport;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * RDDBAgent.requestService refusals. The licence gate stays in force (Cd refuses every licence), so a POST
 * stops there; the checks behind it are run one by one as requestService calls them.
 */
class RDDBAgentTest {
    static String requestService(Parameters p) throws Throwable {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Response r = new Response(bytes);
        new RDDBAgent().requestService(r.getOutputStream(), r, p, false, false, false);
        String all = bytes.toString("UTF-8");
        // Adding 4 to the index of the blank line skips the status line and headers; if no blank
        // line is present, indexOf gives -1 and the body starts at index 3.
        return all.substring(all.indexOf("\r\n\r\n") + 4).trim();
    }

    static Object check(String name, Parameters p) throws Throwable {
        Method m = RDDBAgent.class.getDeclaredMethod(name, m2soft.rdsystem.server.RDHttpRequest.class);
        m.setAccessible(true);
        try {
            return m.invoke(new RDDBAgent(), p);
        } catch (InvocationTargetException e) {
            // Unwrapping the reflection exception lets callers compare the method's own message,
            // as the getOpcode check does.
            throw e.getCause();
        }
    }

    @Test
    void noConfigThenLicence() throws Throwable {
        File home = TestHome.create();
        Parameters p = DataAgentSupport.request("opcode", "101", "service", "rdserver", "User-Agent", "ReportDesigner",
                "pwkey", RDDBAgent.PWKEY_VIEWER, "charset", "UTF-8");
        // With an empty temporary directory as the config dir, the agent answers 00001 followed by
        // a parenthesised detail.
        RDUtil.setRDServerSetupConfigDir(Files.createTempDirectory("noconf").toString());
        String out = requestService(p);
        assertTrue(out.startsWith("0|" + ErrorMessage.get("00001") + " ("), out);
        // With the test home's config restored, the same request gets past the config step and
        // stops at the licence check with 00005.
        RDUtil.setRDServerSetupConfigDir(home.getPath());
        assertEquals("0|" + ErrorMessage.get("00005"), requestService(p));
    }

    @Test
    void checksBehindTheGate() throws Throwable {
        TestHome.create();
        assertFalse((Boolean) check("isValidUserAgent", DataAgentSupport.request()));
        // A request with no User-Agent fails; only the one carrying ReportDesigner passes.
        assertTrue((Boolean) check("isValidUserAgent", DataAgentSupport.request("&User-Agent", "ReportDesigner")));
        assertFalse((Boolean) check("isValidPwKey", DataAgentSupport.request("pwkey", "YOUR_PWKEY")));
        assertTrue((Boolean) check("isValidPwKey", DataAgentSupport.request("pwkey", RDDBAgent.PWKEY_EDITOR)));

        RdPropertyManager rp = RdPropertyManager.getInstance();
        // The expectations imply the request comes from an address matching neither entry here,
        // but matching the 127.0.* entry in the second list, so the viewer key is refused and then
        // accepted.
        rp.setProperty("rdeditor.connectip", "10.1.*,192.168.0.7");
        assertFalse((Boolean) check("isAllowedClient", DataAgentSupport.request("pwkey", RDDBAgent.PWKEY_VIEWER)));
        rp.setProperty("rdeditor.connectip", "10.1.*,127.0.*");
        assertTrue((Boolean) check("isAllowedClient", DataAgentSupport.request("pwkey", RDDBAgent.PWKEY_VIEWER)));
        // Turning rdeditor.connect off refuses the viewer key even though the connect list still
        // matches.
        rp.setProperty("rdeditor.connect", "false");
        assertFalse((Boolean) check("isAllowedClient", DataAgentSupport.request("pwkey", RDDBAgent.PWKEY_VIEWER)));
        Parameters agent = DataAgentSupport.request("pwkey", RDDBAgent.PWKEY_AGENT);
        Method pw = RDDBAgent.class.getDeclaredMethod("isValidPwKey", m2soft.rdsystem.server.RDHttpRequest.class);
        Method ip = RDDBAgent.class.getDeclaredMethod("isAllowedClient", m2soft.rdsystem.server.RDHttpRequest.class);
        pw.setAccessible(true);
        ip.setAccessible(true);
        RDDBAgent a = new RDDBAgent();
        // isValidPwKey runs on the same agent instance before isAllowedClient, in the order
        // requestService uses; its result is not asserted.
        pw.invoke(a, agent);
        assertTrue((Boolean) ip.invoke(a, agent)); // the agent key is not limited by rdeditor.connect

        // AssertionError is not an Exception, so if getOpcode accepts the empty request, the catch
        // below cannot swallow the failure.
        try {
            check("getOpcode", DataAgentSupport.request());
            throw new AssertionError("no opcode accepted");
        } catch (Exception e) {
            assertEquals("Not found request parameter [opcode]", e.getMessage());
        }
        // An opcode ServiceFactory does not map yields status 0 with the number in brackets.
        assertEquals("0|Unknown opcode [102]\n", DataAgentSupport.call(102));
    }
}
