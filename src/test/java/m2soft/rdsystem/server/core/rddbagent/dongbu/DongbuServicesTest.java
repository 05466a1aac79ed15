/*
 * Runs the Dongbu printer-list service (700) and sign-image service (701) through ServiceFactory
 * and checks the exact bytes each one writes, headers included. setUp writes a printer list file
 * and a sign directory under the test home. It then points the dongbu.printerlist and
 * japilsign.dir system properties at them, so it must run before either test. run turns name/value
 * pairs into Parameters, sends the service output into one buffer and returns that buffer as text.
 */
package m2soft.rdsystem.server.core.rddbagent.dongbu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ServiceFactory;

/** Dongbu printer list (700) and sign image (701) through ServiceFactory, on the Dongbu stand-ins. */
class DongbuServicesTest {

	@BeforeAll
	static void setUp() throws Exception {
		File home = TestHome.create();
		File list = new File(home, "printers.txt");
		// Two of the three lines have 1 in the middle field, and the printerList expectation lists
		// exactly those two printers, LASER-1 then LASER-2, in file order; DOT-1 is left out.
		Files.write(list.toPath(), "bill|1|LASER-1\nbill|2|DOT-1\nbill|1|LASER-2\n".getBytes());
		System.setProperty("dongbu.printerlist", list.getPath());
		new File(home, "sign").mkdir();
		Files.write(new File(home, "sign/K01.jpg").toPath(), new byte[] {1, 2, 3});
		System.setProperty("japilsign.dir", home + "/sign");
	}

	static String run(int opcode, String... params) throws Exception {
		Parameters p = new Parameters();
		// Parameters arrive as name, value pairs; an odd count would index past the end of the
		// array.
		for (int i = 0; i < params.length; i += 2) p.put(params[i], params[i + 1]);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		RDOutputStreamWriter out = new RDOutputStreamWriter(raw, "UTF-8");
		Response res = new Response(raw);
		ServiceFactory.getService(opcode, res.getOutputStream(), out, res, p, false, false, false).process();
		out.flush();
		// ISO-8859-1 maps each byte to one char, so the image bytes 1, 2, 3 compare one for one
		// with the \1\2\3 escapes.
		return raw.toString("ISO-8859-1");
	}

	@Test
	void printerList() throws Exception {
		assertEquals("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n1|1008|0\nLASER-1|LASER-2|\n",
				run(700, "custom", "1", "mrdname", "bill.mrd", "prntype", "1"));
		// A custom value other than 1, or a missing mrdname, must make the service throw rather
		// than write an error line.
		assertThrows(Exception.class, () -> run(700, "custom", "2", "mrdname", "bill", "prntype", "1"));
		assertThrows(Exception.class, () -> run(700, "custom", "1", "prntype", "1"));
	}

	@Test
	void signImage() throws Exception {
		assertEquals("HTTP/1.0 200 OK\r\nContent-Type: image/jpeg\r\n\r\n\1\2\3", run(701, "custom", "1", "signkey", "K01"));
	}
}
