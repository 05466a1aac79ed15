/*
 * Exercises the EJB services 500 to 504 through DataAgentSupport.call, with the JNDI initial
 * context factory set to ejbcontainer.StubContextFactory. setUp builds sample.jdbc.url from the
 * test database properties, adding the user and password as query parameters. It also refills an
 * ejbitem table so the bean's select method has rows to return. The test walks the opcodes in
 * order: list beans, list methods, describe parameters, describe result columns, fetch, then
 * failures. It ends by constructing an AgentProcess, after which 500 refuses, so that step must
 * stay last.
 */
package m2soft.rdsystem.server.core.rddbagent.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import static m2soft.rdsystem.server.core.rddbagent.DataAgentSupport.call;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.resource.ErrorMessage;

/** The EJB services 500-504 against the stand-in container (stubs/ejbcontainer), as RDDBAgent runs them. */
class EjbServicesTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestHome.create();
		Properties db = TestHome.dbProperties();
		String svc = TestHome.serviceName();
		System.setProperty("java.naming.factory.initial", "ejbcontainer.StubContextFactory");
		System.setProperty("sample.jdbc.url", db.getProperty(svc + ".url") + "?user=" + db.getProperty(svc + ".user")
				+ "&password=" + db.getProperty(svc + ".password"));
		try (Connection con = TestHome.db(); Statement st = con.createStatement()) {
			st.execute("drop table if exists ejbitem");
			st.execute("create table ejbitem (id int, name varchar(10))");
			// The value 'a|b' contains the field separator; the 504 expectation shows it written
			// as a`|b, so the escaping is checked.
			st.execute("insert into ejbitem values (1, 'a|b'), (2, 'c')");
		}
	}

	@Test
	void listDescribeAndCallTheBean() throws Exception {
		assertEquals("1|1008|0\n1\nejb/Sample\n", call(500));
		assertEquals("1|1008|0\n3\nadd|add(int,int)|2\necho|echo(String)|2\nselect|select(String)|2\n",
				call(501, "ejbname", "ejb/Sample"));
		// An unknown bean gives status 0 and message 00053, followed by the bean name in
		// parentheses.
		assertEquals("0|" + ErrorMessage.get("00053") + " (ejb/None)\n", call(501, "ejbname", "ejb/None"));
		assertEquals("1|1008|0\n2\narg0|4|22|1|0\narg1|4|22|1|0\n",
				call(502, "ejbname", "ejb/Sample", "method", "add", "rdmethod", "add(int,int)"));

		String sql = "select id, name from ejbitem order by id";
		String columns = "2\nid|4|10\nname|12|10\n";
		assertEquals("1|1008|0\n" + columns, call(503, "ejbname", "ejb/Sample", "method", "select",
				"rdmethod", "select(String)", "vcount", "1", "values", sql));
		// 504 repeats the 503 column header, then a second status line, then the rows as id|name|
		// fields with no break between rows.
		assertEquals("1|1008|0\n" + columns + "1|1008|0\n1|a`|b|2|c|", call(504, "ejbname", "ejb/Sample",
				"method", "select", "rdmethod", "select(String)", "vcount", "1", "values", sql));
		// values carries several arguments joined by ~|~; with vcount 2 the bean adds 2 and 3, and
		// its single result column is named int_add.
		assertEquals("1|1008|0\n1\nint_add|4|1\n1|1008|0\n5|", call(504, "ejbname", "ejb/Sample", "method", "add",
				"rdmethod", "add(int,int)", "vcount", "2", "values", "2~|~3"));
		// add(long) is not among the signatures 501 lists, so the fetch fails with message 00054,
		// wrapped with the bean and method name.
		assertTrue(call(504, "ejbname", "ejb/Sample", "method", "add", "rdmethod", "add(long)", "vcount", "0")
				.startsWith("0|getEJBMethodFetch(ejb/Sample:add) - java.lang.Exception: " + ErrorMessage.get("00054")));

		new AgentProcess(false, false, 8089, false); // the daemon: no EJB
		assertEquals("0|" + ErrorMessage.get("00028") + "\n", call(500));
	}
}
