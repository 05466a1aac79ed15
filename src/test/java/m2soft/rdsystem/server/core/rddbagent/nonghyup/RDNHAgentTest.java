/*
 * Runs the NH message services 162 to 164 through ServiceFactory against an in-process HTTP server
 * whose URLs are appended to conf/xml.properties. The server echoes each request's path and raw
 * query inside an XML body, so each expected answer shows exactly which URL and parameters the
 * agent built. run puts the opcode and the name/value pairs into Parameters and lets the service
 * write to the response stream. It returns what follows the first blank line, read as ISO-8859-1
 * so that each byte stays one char.
 */
package m2soft.rdsystem.server.core.rddbagent.nonghyup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ServiceFactory;

/** The NH message services 162-164 through ServiceFactory against a local HTTP server named in xml.properties. */
class RDNHAgentTest {

	static String run(int opcode, String... params) throws Exception {
		Parameters p = new Parameters();
		p.put("opcode", String.valueOf(opcode));
		for (int i = 0; i < params.length; i += 2) p.put(params[i], params[i + 1]);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		Response res = new Response(raw);
		ServiceFactory.getService(opcode, res.getOutputStream(), new RDOutputStreamWriter(raw, "UTF-8"), res, p, false, false, false).process();
		String s = raw.toString("ISO-8859-1"); // the agent answers on the response stream
		return s.substring(s.indexOf("\r\n\r\n") + 4);
	}

	@Test
	void messageServices() throws Exception {
		File home = TestHome.create();
		// Port 0 lets the system pick a free port; the real port is read back when the URLs are
		// written.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// Requests with biz_id=UP get an upper-case charset label and the rest a lower-case
			// one, so both spellings are exercised.
			String label = ex.getRequestURI().getRawQuery().contains("biz_id=UP") ? "UTF-8" : "utf-8";
			// The | before </r> comes back as `|, and in every expected answer the declared
			// encoding reads euc-kr whatever label the server sent.
			byte[] b = ("<?xml version=\"1.0\" encoding=\"" + label + "\"?><r>" + ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery() + "|</r>").getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		// Opening in append mode adds the two URLs to whatever conf/xml.properties already holds.
		try (FileWriter w = new FileWriter(new File(home, "conf/xml.properties"), true)) {
			String url = "http://127.0.0.1:" + http.getAddress().getPort();
			w.write("nh.list_url=" + url + "/list\nnh.service_url=" + url + "/svc\n");
		}
		try {
			String x = "1|1008|0\n<?xml version=\"1.0\" encoding=\"euc-kr\"?><r>";
			// When no msg_id is given, 162 sends msg_id=*.
			assertEquals(x + "/list?msg_id=*&tran_type=T&biz_id=B`|</r>\n", run(162, "service", "nh", "tran_type", "T", "biz_id", "B"));
			// 163 asks twice, with msg_type RQ and then RS, and writes both answers on one line.
			assertEquals(x + "/list?msg_id=M1&tran_type=T&biz_id=B&msg_type=RQ`|</r>"
					+ "<?xml version=\"1.0\" encoding=\"euc-kr\"?><r>/list?msg_id=M1&tran_type=T&biz_id=B&msg_type=RS`|</r>\n",
					run(163, "service", "nh", "msg_id", "M1", "tran_type", "T", "biz_id", "B"));
			// The space in msg_data reaches the server form-encoded as +.
			assertEquals(x + "/svc?msg_data=a+b&msg_channel=C`|</r>\n", run(164, "service", "nh", "msg_data", "a b", "msg_channel", "C"));
			// an upstream declaring its charset in upper case gets the same label
			assertEquals(x + "/list?msg_id=*&tran_type=T&biz_id=UP`|</r>\n", run(162, "service", "nh", "tran_type", "T", "biz_id", "UP"));
			// Without tran_type, the service refuses with this fixed text.
			assertEquals("0|Invalid transmission type!\n", run(162, "service", "nh"));
			// A service name with no URLs in xml.properties gets this message.
			assertEquals("0|Check xml.properties file!\n", run(164, "service", "none", "msg_data", "a", "msg_channel", "C"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			http.stop(0);
		}
	}
}
