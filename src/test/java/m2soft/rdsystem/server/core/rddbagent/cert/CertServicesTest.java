/*
 * Runs report services 171 and 170 end to end through ServiceFactory against a local HTTP data
 * source, decoding each binary answer into a bracketed string for comparison. setUp writes a
 * one-line report under the test home. It also starts a loopback server whose /data context
 * returns fixed rows and records the Cookie header it got. run builds the request parameters, runs
 * the service and parses the status and the length-prefixed parts. The tests share static state:
 * the last request's cookie and the configuration paths each test sets.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ServiceFactory;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/** Markany (171) and Bcqre (170) matrices for a report whose data comes from a local URL, on the maker stand-ins. */
class CertServicesTest {
	/**
	 * The report text, and one data row whose two fields each end in ^@^.
	 */
	static final String MRD = "(RD:){(RS:1){0}}", DATA = "KIM^@^30^@^\n";
	static HttpServer http;
	static String dataUrl, cookie;
	static File home;

	@BeforeAll
	static void setUp() throws Exception {
		home = TestHome.create();
		Files.createDirectories(home.toPath().resolve("report"));
		Files.write(home.toPath().resolve("report/a.mrd"), MRD.getBytes());
		// Port 0 lets the system pick a free port, read back into dataUrl after start.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/data", ex -> {
			cookie = ex.getRequestHeaders().getFirst("Cookie");
			String body = "page".equals(ex.getRequestURI().getQuery()) ? DATA + "//EOP//\n" : DATA; // ?page: one page with its end mark
			// body.length() counts characters, which equals the byte count here because the text
			// is ASCII.
			ex.sendResponseHeaders(200, body.length());
			ex.getResponseBody().write(body.getBytes());
			ex.close();
		});
		http.start();
		dataUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/data";
		RdPropertyManager.getInstance().setProperty("server.webpath", home + "/web");
	}

	@AfterAll
	static void tearDown() {
		http.stop(0);
	}

	/** the answer: [status] then length-prefixed parts, or the error text */
	static String run(int opcode, String... params) throws Exception {
		Parameters p = new Parameters();
		p.put("opcode", "1");
		p.put("mrdurl", "/report/a.mrd");
		p.put("dataurl", dataUrl);
		// Extra arguments come in name/value pairs: "Cookie" becomes the request's cookie header,
		// and any other name replaces a parameter, including the defaults set above.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i].equals("Cookie")) p.setCookieHeader(params[i + 1]);
			else p.replace(params[i], params[i + 1]);
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		Response res = new Response(raw);
		ServiceFactory.getService(opcode, res.getOutputStream(), new RDOutputStreamWriter(raw, "UTF-8"), res, p, false, false, false).process();
		byte[] b = raw.toByteArray();
		// The answer begins with HTTP headers, and the body starts four bytes after the first
		// blank line.
		int h = new String(b, "ISO-8859-1").indexOf("\r\n\r\n") + 4;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, h, b.length - h));
		// A leading int of 0 means failure, and the rest is the UTF-8 error text.
		if (in.readInt() == 0) return "[0]" + new String(in.readAllBytes(), "UTF-8");
		StringBuilder sb = new StringBuilder("[1]");
		while (in.available() > 0) {
			byte[] part = new byte[in.readInt()];
			in.readFully(part);
			// ISO-8859-1 maps each byte to one char, so binary parts survive as text.
			String s = new String(part, "ISO-8859-1");
			if (s.startsWith("MAMTX")) // the code of the records MarkanyAgent gave the maker
				s = "MAMTX" + new String(new InflaterInputStream(new ByteArrayInputStream(part, 21, part.length - 21)).readAllBytes(), "ISO-8859-1");
			sb.append('[').append(s).append(']');
		}
		return sb.toString();
	}

	/**
	 * The expected inflated record: each of the two texts, preceded by NUL characters and one
	 * character holding its length.
	 */
	static String record(String mrd, String data) {
		return "\0\0\0\0" + (char) mrd.length() + mrd + "\0\0\0" + (char) data.length() + data;
	}

	@Test
	void markanyMatrix() throws Exception {
		Path conf = Files.write(home.toPath().resolve("conf/markany.conf"), "x".getBytes());
		RdPropertyManager.getInstance().setProperty("markany.confpath", conf.toString());
		// The answer parts are the report, the data and the record built from both.
		assertEquals("[1][" + MRD + "][" + DATA + "][MAMTX" + record(MRD, DATA) + "]", run(171));
		// data given as Base64 XML and the XSL that makes it the report data (ExtendMarkanyAgent)
		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
				+ "<xsl:template match='/'><xsl:for-each select='//e'><xsl:value-of select='.'/>^@^</xsl:for-each></xsl:template></xsl:stylesheet>";
		String xml = java.util.Base64.getEncoder().encodeToString("<r><e>LEE</e><e>41</e></r>".getBytes());
		// The Base64 XML decodes to elements LEE and 41, and the XSL prints each followed by ^@^,
		// giving the data LEE^@^41^@^.
		assertEquals("[1][" + MRD + "][LEE^@^41^@^][MAMTX" + record(MRD, "LEE^@^41^@^") + "]", run(171, "xsldata", xsl, "base64data", xml));
		// a page matrix of one page: the page keeps one end mark
		String page = DATA + "//EOP//\n";
		assertEquals("[1][" + MRD + "][" + page + "][MAMTX" + record(MRD, page) + "]", run(171, "pageMatrix", "1", "dataurl", dataUrl + "?page"));
		RdPropertyManager.getInstance().setProperty("markany.confpath", home + "/none.conf");
		// With no configuration file at the path, the service answers status 0 and the 00232 error
		// text.
		assertEquals("[0]" + ErrorMessage.get("00232") + " 에러코드:[1331]", run(171));
	}

	@Test
	void bcqreMatrix() throws Exception {
		Path xml = Files.write(home.toPath().resolve("conf/bcqre.xml"), "<profile/>".getBytes());
		RdPropertyManager.getInstance().setProperty("bcqre.xmlpath", xml.toString());
		String ok = run(170);
		// Only the text up to the last BCQRE marker is compared; what follows it is not checked.
		assertEquals("[1][" + MRD + "][" + DATA + "][BCQRE", ok.substring(0, ok.lastIndexOf("BCQRE") + 5));
		Path bad = Files.write(home.toPath().resolve("conf/bad.xml"), "no xml".getBytes());
		RdPropertyManager.getInstance().setProperty("bcqre.xmlpath", bad.toString());
		// A profile that is not XML gives the 00212 error text followed by the file's path.
		assertEquals("[0]" + ErrorMessage.get("00212") + " : " + bad, run(170));
	}

	@Test
	void theSessionGoesOnlyToTheHostTheClientCalled() throws Exception {
		// Set here because markanyMatrix leaves the path pointing at a missing file.
		RdPropertyManager.getInstance().setProperty("markany.confpath", Files.write(home.toPath().resolve("conf/markany.conf"), "x".getBytes()).toString());
		run(171, "Cookie", "JSESSIONID=s1", "&host", "127.0.0.1:8282");
		assertEquals("JSESSIONID=s1", cookie);
		run(171, "Cookie", "JSESSIONID=s1", "&host", "localhost:8282");
		// For localhost:8282 the host differs, so the data request carries no Cookie header and
		// the handler stores null.
		assertNull(cookie);
	}
}
