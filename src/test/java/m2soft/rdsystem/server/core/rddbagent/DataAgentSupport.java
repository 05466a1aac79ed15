package m2soft.rdsystem.server.core.rddbagent;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ServiceFactory;

/**
 * Test helper for the data services: a test home with the connection manager AgentProcess would make,
 * and a request run as RDDBAgent runs it behind the licence gate (ServiceFactory.getService(..).process()).
 */
public final class DataAgentSupport {
    private DataAgentSupport() {}

    /** A fresh home and RDDBConManager as AgentProcess.createConManager sets it (AgentProcess has no setter). */
    public static ConnectionManager start() throws Exception {
        TestHome.create();
        return use(RDDBConManager.getInstance());
    }

    public static ConnectionManager use(ConnectionManager cm) throws Exception {
        // The field is static, so the target passed to set is null.
        Field f = AgentProcess.class.getDeclaredField("rdConManager");
        f.setAccessible(true);
        f.set(null, cm);
        return cm;
    }

    /** A POST request: "&Name" keys are headers, the others parameters. */
    public static Parameters request(String... kv) {
        Parameters p = new Parameters();
        p.setMethod("POST");
        p.setRemoteAddr("127.0.0.1");
        // kv holds key, value pairs. An odd length fails on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i].startsWith("&")) p.setHeader(kv[i].substring(1), kv[i + 1]);
            else p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    /** Runs the opcode's service; the body of the answer, or "0|"+message as RDDBAgent prints a failure. */
    public static String call(int opcode, String... kv) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Response response = new Response(bytes);
        RDOutputStream o = response.getOutputStream();
        RDOutputStreamWriter out = new RDOutputStreamWriter(o, "UTF-8");
        try {
            ServiceFactory.getService(opcode, o, out, response, request(kv), false, false, false).process();
        } catch (Exception e) {
            // A failure is written into the body, so callers compare it like any answer.
            out.println("0|" + e.getMessage());
        }
        // Text still buffered in the writer would be missing from the bytes without this flush.
        out.flush();
        String all = bytes.toString("UTF-8");
        // Headers end at the first blank line. Output without one is returned whole, and CRLF
        // becomes \n.
        int body = all.indexOf("\r\n\r\n");
        return (body < 0 ? all : all.substring(body + 4)).replace("\r\n", "\n");
    }
}
