package m2soft.rdsystem.server.core.rddbagent.tpmonitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ServiceFactory;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.WebTPlugin;
import tmax.webt.TmaxServer;
import tmax.webt.WebtBuffer;
import tmax.webt.WebtField;
import tmax.webt.WebtFieldSet;

/** WebT services through WebTPlugin, ProFrame DBIO (400-403) and services (404-408) through ServiceFactory, on the Tmax stand-in. */
class TpMonitorTest {

	@BeforeAll
	static void setUp() throws Exception {
		File home = TestHome.create();
		try (FileWriter w = new FileWriter(new File(home, "conf/webt.properties"))) {
			// Each parameter and column is three '|'-separated fields starting with its name; all
			// three services point at the same address, and TX01 also has parameters and columns
			// at service level.
			w.write("webt.services=EMP,PFDBIO,TX01\nproframe.services=TX01\n"
					+ "EMP.ip=127.0.0.1\nEMP.port=8888\nEMP.units=SELEMP,ECHO\n"
					+ "EMP.SELEMP.params=DEPT|12|10\nEMP.SELEMP.columns=NAME|12|20,AGE|4|3\n"
					+ "EMP.ECHO.params=S|12|10,N|4|5\nEMP.ECHO.columns=S|12|10\n"
					+ "PFDBIO.ip=127.0.0.1\nPFDBIO.port=8888\nPFDBIO.units=SELEMP\n"
					+ "PFDBIO.SELEMP.params=DEPT|12|10\nPFDBIO.SELEMP.columns=NAME|12|20,AGE|4|3\n"
					+ "TX01.ip=127.0.0.1\nTX01.port=8888\nTX01.units=SELEMP\nTX01.params=DEPT|12|10\nTX01.columns=NAME|12|20,AGE|4|3\n");
		}
		TmaxServer tmax = TmaxServer.start("127.0.0.1", 8888);
		// SELEMP: the employees of department DEPT, as a field buffer
		tmax.advertise("SELEMP", req -> {
			WebtBuffer r = new WebtBuffer(WebtBuffer.FIELD);
			// Only department D1 has rows; any other DEPT gets an empty field buffer.
			if (new WebtFieldSet(req).getString("DEPT", 0).equals("D1")) {
				WebtFieldSet fs = new WebtFieldSet(r);
				// Fields repeat once per row, so the pairs KIM 30 and LEE 41 make two rows.
				fs.add("NAME", "KIM");
				fs.add("AGE", 30);
				fs.add("NAME", "LEE");
				fs.add("AGE", 41);
			}
			return r;
		});
		// ECHO: S and N back in a string buffer
		tmax.advertise("ECHO", req -> {
			WebtBuffer r = new WebtBuffer(WebtBuffer.STRING);
			WebtFieldSet in = new WebtFieldSet(req);
			// One unnamed string field holding S, '*' and N: S x and N 7 give x*7.
			r.getFields().add(new WebtField(null, in.getString("S", 0) + "*" + in.getString("N", 0)));
			return r;
		});
	}

	static String call(String svc, String unit, ArgumentInfo... args) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		RDOutputStreamWriter out = new RDOutputStreamWriter(body, "UTF-8");
		new WebTPlugin().service(out, svc, unit, args);
		// Flushed so the writer's buffered text reaches body before it is read.
		out.flush();
		return body.toString("UTF-8");
	}

	static String run(int opcode, String... params) throws Exception {
		Parameters p = new Parameters();
		for (int i = 0; i < params.length; i += 2) p.put(params[i], params[i + 1]);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		RDOutputStreamWriter out = new RDOutputStreamWriter(body, "UTF-8");
		// The response headers go to a separate stream that is thrown away; only the body written
		// through out is compared.
		Response res = new Response(new ByteArrayOutputStream());
		ServiceFactory.getService(opcode, res.getOutputStream(), out, res, p, false, false, false).process();
		out.flush();
		return body.toString("UTF-8");
	}

	/**
	 * The rows come flattened after the column lines, each value followed by '|': KIM|30|LEE|41|.
	 */
	static final String EMP = "1|1008|0\nNAME|12|20\nAGE|4|3\n1|1008|0\nKIM|30|LEE|41|\n";

	@Test
	void webtServiceCall() throws Exception {
		for (int i = 0; i < 12; i++) // each call gives its connection back to the pool of 10
			assertEquals(EMP, call("EMP", "SELEMP", new ArgumentInfo(0, "DEPT", "D1")));
		assertEquals("1|1008|0\nS|12|10\n1|1008|0\nx*7|\n", call("EMP", "ECHO", new ArgumentInfo(0, "S", "x"), new ArgumentInfo(1, "N", "7")));
		// ECHO declares S and N, so passing only S gives the invalid parameter count error.
		assertEquals("0|Service Error(P) EMP(ECHO) invalid parameter count \n", call("EMP", "ECHO", new ArgumentInfo(0, "S", "x")));
		// A unit the properties do not list for EMP gives the not-found message.
		assertEquals("0|Not found EMP(NONE) parameter information\n", call("EMP", "NONE"));
		// Services are listed in the order of webt.services.
		assertArrayEquals(new String[] {"EMP", "PFDBIO", "TX01"}, new WebTPlugin().getServiceList());
	}

	@Test
	void proFrameDbio() throws Exception {
		assertEquals("1|1008|0\n1\nSELEMP|2\n", run(400));
		assertEquals("1|1008|0\n1\nDEPT|12|10|1|1\n", run(401, "dbioname", "SELEMP"));
		assertEquals("1|1008|0\n2\nNAME|12|20\nAGE|4|3\n", run(402, "dbioname", "SELEMP"));
		assertEquals("0|Not Found DBIO Module Name(NONE)\n", run(402, "dbioname", "NONE"));
		// vcount 1 with colval D1 binds the single DEPT parameter and gives the same rows as the
		// direct SELEMP call.
		assertEquals(EMP, run(403, "dbioname", "SELEMP", "vcount", "1", "colval", "D1"));
		assertEquals("0|vcount is null\n", run(403, "dbioname", "SELEMP"));
	}

	@Test
	void proFrameService() throws Exception {
		assertEquals("1|1008|0\n1\nTX01\n", run(404));
		// TX01 has its parameters and columns at service level, and these opcodes return them.
		assertEquals("1|1008|0\n1\nDEPT|12|10|1|1\n", run(405, "dbioname", "TX01"));
		assertEquals("1|1008|0\n2\nNAME|12|20\nAGE|4|3\n", run(406, "dbioname", "TX01"));
		// Here fncode names the unit and DEPT is passed by name, unlike colval in opcode 403.
		assertEquals(EMP, run(407, "dbioname", "TX01", "fncode", "SELEMP", "vcount", "1", "DEPT", "D1"));
		assertEquals("1|1008|0\n1\nSELEMP\n", run(408, "dbioname", "TX01"));
	}
}
