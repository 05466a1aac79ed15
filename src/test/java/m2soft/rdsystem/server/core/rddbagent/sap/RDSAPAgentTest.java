/*
 * Runs the SAP opcodes through ServiceFactory on an in-memory SapSystem built with the JCo
 * classes. setUp writes conf/sap.properties with one service, ERP, then registers table ZEMP with
 * two rows and function Z_SUM. run takes the opcode from params[1], so "opcode" must be the first
 * pair. Response headers go to a buffer that is thrown away, and only the body written through the
 * RDOutputStreamWriter is returned.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sap.mw.jco.JCO;
import com.sap.mw.jco.SapSystem;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ServiceFactory;

/** The SAP opcodes 300-306 through ServiceFactory, on the JCo stand-in's in-memory system. */
class RDSAPAgentTest {

	@BeforeAll
	static void setUp() throws Exception {
		File home = TestHome.create();
		try (FileWriter w = new FileWriter(new File(home, "conf/sap.properties"))) {
			// Keys are prefixed with the service name ERP; the host and system number match the
			// SapSystem started below.
			w.write("logfile=\nERP.ashost=127.0.0.1\nERP.sysnr=00\nERP.client=100\nERP.maxconn=1\n");
		}
		SapSystem sys = SapSystem.start("127.0.0.1", "00");
		JCO.MetaData emp = new JCO.MetaData("ZEMP");
		emp.addInfo("NAME", JCO.TYPE_CHAR, 4);
		emp.addInfo("AGE", JCO.TYPE_NUM, 3);
		JCO.Table t = sys.addTable("ZEMP", emp);
		String[][] rows = {{"KIM", "030"}, {"LEE", "041"}};
		for (String[] r : rows) {
			// appendRow moves the cursor to the new row, so the following setValue calls fill that
			// row.
			t.appendRow();
			t.setValue(r[0], "NAME");
			t.setValue(r[1], "AGE");
		}
		// Z_SUM: TOTAL = sum of table IN's X; table OUT gets (P, X) per row
		JCO.MetaData imp = new JCO.MetaData("I"), exp = new JCO.MetaData("E"), in = new JCO.MetaData("IN"),
				out = new JCO.MetaData("OUT"), tab = new JCO.MetaData("T");
		// P is the only import parameter; Z_SUM copies it into the K field of every OUT row.
		imp.addInfo("P", JCO.TYPE_CHAR, 10, JCO.IMPORT_PARAMETER, null);
		exp.addInfo("TOTAL", JCO.TYPE_INT, 4, JCO.EXPORT_PARAMETER, null);
		in.addInfo("X", JCO.TYPE_INT, 4);
		out.addInfo("K", JCO.TYPE_CHAR, 10);
		out.addInfo("V", JCO.TYPE_INT, 4);
		tab.addInfo("IN", JCO.TYPE_TABLE, 0, 0, in);
		tab.addInfo("OUT", JCO.TYPE_TABLE, 0, 0, out);
		// With IN rows 3 and 4 and P set to hi, TOTAL becomes 7 and OUT gets (hi, 3) and (hi, 4),
		// as callFunction expects.
		sys.addFunction(new JCO.FunctionTemplate("Z_SUM", imp, exp, tab), f -> {
			JCO.Table ti = f.getTableParameterList().getTable("IN"), to = f.getTableParameterList().getTable("OUT");
			int sum = 0;
			for (int i = 0; i < ti.getNumRows(); i++) {
				ti.setRow(i);
				sum += ti.getInt("X");
				to.appendRow();
				to.setValue(f.getImportParameterList().getString("P"), "K");
				to.setValue(ti.getInt("X"), "V");
			}
			f.getExportParameterList().setValue(sum, "TOTAL");
		});
	}

	static String run(String... params) throws Exception {
		Parameters p = new Parameters();
		for (int i = 0; i < params.length; i += 2) p.put(params[i], params[i + 1]);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		RDOutputStreamWriter out = new RDOutputStreamWriter(body, "UTF-8");
		Response res = new Response(new ByteArrayOutputStream());
		ServiceFactory.getService(Integer.parseInt(params[1]), res.getOutputStream(), out, res, p, false, false, false).process();
		out.flush();
		return body.toString("UTF-8");
	}

	@Test
	void readTable() throws Exception {
		String err = run("opcode", "303", "service", "ERP", "tblname", "ZNONE");
		// An unknown table gives status 0 with the RFC_READ_TABLE prefix and the
		// TABLE_NOT_AVAILABLE reason.
		assertTrue(err.startsWith("0|RFC_READ_TABLE Execution --> ") && err.contains("TABLE_NOT_AVAILABLE"), err);
		// the pool holds one connection: each request gives it back
		String head = "1|1008|0\n2\nNAME|C|4\nAGE|N|3\n1|1008|0\n";
		// NAME is a CHAR field of length 4, so KIM is padded to "KIM "; AGE is NUM 3 and keeps its
		// leading zero, as in 030; every field ends with ~|~.
		assertEquals(head + "KIM ~|~030~|~LEE ~|~041~|~",
				run("opcode", "303", "service", "ERP", "tblname", "ZEMP", "field", "NAME", "field", "AGE"));
		// options filters on NAME and rowskips 1 drops the first row, so both calls return only
		// the LEE row.
		assertEquals(head + "LEE ~|~041~|~", run("opcode", "303", "service", "ERP", "tblname", "ZEMP", "options", "NAME = 'LEE'"));
		assertEquals(head + "LEE ~|~041~|~", run("opcode", "303", "service", "ERP", "tblname", "ZEMP", "rowskips", "1"));
		// A service missing from sap.properties is reported with its name in parentheses.
		assertEquals("0|(NONE) Not found SAP service [NONE] in sap.properties\n",
				run("opcode", "303", "service", "NONE", "tblname", "ZEMP"));
	}

	@Test
	void callFunction() throws Exception {
		// The answer holds the export list (TOTAL with value 7), then OUT's columns and its rows
		// hi/3 and hi/4; idata IN{3{4 supplies the two IN rows, 3 and 4.
		assertEquals("1|1008|0\n1\nTOTAL|I|4\n\n1|1008|0\n7~|~\n"
				+ "1|1008|0\n2\nK|C|10\nV|I|4\n1|1008|0\nhi~|~3~|~hi~|~4~|~",
				run("opcode", "306", "service", "ERP", "funcname", "Z_SUM", "importparam", "P|C|hi",
						"itable", "IN|X|I", "idata", "IN{3{4", "otable", "OUT"));
		// Called without their specific parameters, each of these five opcodes gives the same
		// error line.
		for (String op : new String[] {"300", "301", "302", "304", "305"})
			assertEquals("0|SAP Service Parameters Error(O)\n", run("opcode", op, "service", "ERP"));
	}
}
