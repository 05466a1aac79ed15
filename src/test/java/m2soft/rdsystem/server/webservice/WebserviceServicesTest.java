/*
 * Runs RDDBAgent services 600 to 604 through DataAgentSupport.call and compares each whole text
 * answer. setUp builds one HTTP server and one test home for every test in the class, then appends
 * both services to webservice.properties before any call is made. The POST handler works out its
 * answer from the request body alone, so the expected values follow from the inputs. For example,
 * the price is the symbol's length times 6.25, and the "dev" users carry a "|" and a backquote so
 * that escaping can be checked.
 */
package m2soft.rdsystem.server.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static m2soft.rdsystem.server.core.rddbagent.DataAgentSupport.call;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * The web-service services 600-604, as RDDBAgent runs them, against a small SOAP service on 127.0.0.1
 * (a JDK HttpServer answering the WSDL to GET and SOAP 1.1 envelopes to POST).
 * webservice.properties names it "stock" (package ws.stock) and a second service "down" whose WSDL can't be read.
 */
class WebserviceServicesTest {
	static HttpServer server;

	/**
	 * This is a document/literal WSDL. getPrice takes a string symbol and returns a double price.
	 * getUsers takes a string dept and returns an unbounded list of User with a string name and an
	 * int age. PORT is replaced by the real port when the WSDL is served.
	 */
	static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
			+ " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:stock' targetNamespace='urn:stock'>"
			+ "<types><xsd:schema targetNamespace='urn:stock' elementFormDefault='qualified'>"
			+ "<xsd:complexType name='User'><xsd:sequence><xsd:element name='name' type='xsd:string'/>"
			+ "<xsd:element name='age' type='xsd:int'/></xsd:sequence></xsd:complexType>"
			+ el("getPrice", "symbol", "xsd:string", "") + el("getPriceResponse", "price", "xsd:double", "")
			+ el("getUsers", "dept", "xsd:string", "") + el("getUsersResponse", "user", "tns:User", " maxOccurs='unbounded'")
			+ "</xsd:schema></types>" + msgs("getPrice") + msgs("getUsers") + "<portType name='Stock'>" + op("getPrice")
			+ op("getUsers") + "</portType>"
			+ "<binding name='StockSoapBinding' type='tns:Stock'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
			+ bop("getPrice") + bop("getUsers") + "</binding><service name='StockService'><port name='Stock' binding='tns:StockSoapBinding'>"
			+ "<soap:address location='http://127.0.0.1:PORT/stock'/></port></service></definitions>";

	/**
	 * This builds a wrapper element holding one child. The more string is spliced into the child's
	 * attributes, for example maxOccurs='unbounded' for user.
	 */
	static String el(String name, String child, String type, String more) {
		return "<xsd:element name='" + name + "'><xsd:complexType><xsd:sequence><xsd:element name='" + child + "' type='"
				+ type + "'" + more + "/></xsd:sequence></xsd:complexType></xsd:element>";
	}

	/**
	 * This builds the Request and Response messages. Each has a single part named parameters that
	 * points at the wrapper element, as wrapped document style expects.
	 */
	static String msgs(String name) {
		return "<message name='" + name + "Request'><part name='parameters' element='tns:" + name + "'/></message>"
				+ "<message name='" + name + "Response'><part name='parameters' element='tns:" + name + "Response'/></message>";
	}

	static String op(String name) {
		return "<operation name='" + name + "'><input message='tns:" + name + "Request'/><output message='tns:" + name
				+ "Response'/></operation>";
	}

	/**
	 * The binding gives an empty soapAction and literal bodies for both input and output.
	 */
	static String bop(String name) {
		return "<operation name='" + name + "'><soap:operation soapAction=''/><input><soap:body use='literal'/></input>"
				+ "<output><soap:body use='literal'/></output></operation>";
	}

	@BeforeAll
	static void setUp() throws Exception {
		File home = TestHome.create();
		// Port 0 lets the system pick a free port, and the next line reads that port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		int port = server.getAddress().getPort();
		server.createContext("/stock", x -> {
			String body;
			// A GET answers the WSDL whatever the query string is. Any other method is treated as
			// a SOAP call.
			if (x.getRequestMethod().equals("GET")) {
				body = WSDL.replace("PORT", String.valueOf(port));
			} else {
				String req = new String(x.getRequestBody().readAllBytes(), "UTF-8");
				// The first symbol or dept element in the request decides which operation is
				// answered, and its text is the argument.
				Matcher m = Pattern.compile("(symbol|dept)>([^<]*)<").matcher(req);
				m.find();
				// With symbol "M2" the price is 2 × 6.25 = 12.5. With a non-empty dept, the first
				// user's name is the dept followed by "|Kim".
				String res = m.group(1).equals("symbol")
						? "<getPriceResponse xmlns='urn:stock'><price>" + m.group(2).length() * 6.25 + "</price></getPriceResponse>"
						: m.group(2).isEmpty() ? "<getUsersResponse xmlns='urn:stock'/>" // no users: a null array
						: "<getUsersResponse xmlns='urn:stock'><user><name>" + m.group(2) + "|Kim</name><age>30</age></user>"
								+ "<user><name>P`ark</name><age>41</age></user></getUsersResponse>";
				body = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>" + res
						+ "</soapenv:Body></soapenv:Envelope>";
			}
			byte[] b = body.getBytes("UTF-8");
			x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The length is the UTF-8 byte count, not the string's character count.
			x.sendResponseHeaders(200, b.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(b);
			}
		});
		server.start();
		// The file is opened with true, so these lines are appended to it. The "down" service
		// points at /none, which has no context, so the JDK server answers 404 there.
		try (FileWriter w = new FileWriter(new File(home, "conf/webservice.properties"), true)) {
			w.write("stock.wsdlurl=http://127.0.0.1:" + port + "/stock?wsdl\nstock.pkgname=ws.stock\n"
					+ "down.wsdlurl=http://127.0.0.1:" + port + "/none?wsdl\n");
		}
	}

	@AfterAll
	static void tearDown() {
		server.stop(0);
	}

	@Test
	void listsTheLoadedServices() throws Exception {
		// Only "stock" is listed, because "down" could not be loaded.
		assertEquals("1|1008|0\n1\nstock\n", call(600));
	}

	@Test
	void listsTheMethodsOrAnswersNoService() throws Exception {
		String r = call(601, "webservicename", "stock");
		assertTrue(r.startsWith("1|1008|0\n2\n"), r);
		assertTrue(r.contains("\ngetPrice|getPrice(String)|2\n") && r.contains("\ngetUsers|getUsers(String)|0\n"), r);
		// A service that is not loaded gives error 00046, followed by its name.
		assertEquals("0|" + ErrorMessage.get("00046") + " - down\n", call(601, "webservicename", "down"));
	}

	@Test
	void paramInfoWithTheWsdlNamesOrAnswersNoMethod() throws Exception {
		// The parameter is named "symbol", the element name from the WSDL.
		assertEquals("1|1008|0\n1\nsymbol|12|16383|1|0\n",
				call(602, "webservicename", "stock", "method", "getPrice", "rdmethod", "getPrice(String)"));
		// A signature that matches no method gives error 00050, followed by "service:signature".
		assertEquals("0|" + ErrorMessage.get("00050") + " - stock:getPrice(int)\n",
				call(602, "webservicename", "stock", "method", "getPrice", "rdmethod", "getPrice(int)"));
	}

	@Test
	void columnInfoOfABeanArray() throws Exception {
		// The fields of the User bean become the columns, age first and then name.
		assertEquals("1|1008|0\n2\nage|4|22\nname|12|16383\n", call(603, "webservicename", "stock", "method", "getUsers",
				"rdmethod", "getUsers(String)", "vcount", "1", "values", "dev"));
	}

	@Test
	void fetchCallsTheServiceAndEscapesValues() throws Exception {
		// The answer is the column info, then a second header, then the values, each followed by
		// "|". Here that is the single value 12.5.
		assertEquals("1|1008|0\n1\ndouble|8|22\n1|1008|0\n12.5|", call(604, "webservicename", "stock", "method",
				"getPrice", "rdmethod", "getPrice(String)", "vcount", "1", "values", "M2"));
		// Inside values, "|" becomes "`|" and "`" becomes "``". So "dev|Kim" is sent as "dev`|Kim"
		// and "P`ark" as "P``ark".
		assertEquals("1|1008|0\n2\nage|4|22\nname|12|16383\n1|1008|0\n30|dev`|Kim|41|P``ark|", call(604, "webservicename",
				"stock", "method", "getUsers", "rdmethod", "getUsers(String)", "vcount", "1", "values", "dev"));
		// An empty dept gets an empty response, so the answer is just the header, with no column
		// info and no rows.
		assertEquals("1|1008|0\n", call(604, "webservicename", "stock", "method", "getUsers", "rdmethod",
				"getUsers(String)", "vcount", "1", "values", "")); // null, as the EJB fetch answers it
	}
}
