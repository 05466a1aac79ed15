/*
 * Sends one HTTP/1.0 request over a raw socket and hands back the status and the still-open
 * response stream. The constructors only store host, port, method, path and form parameters.
 * getHttpResult opens the socket, writes the request, reads the header block and wraps the input
 * stream in an HttpResult. The socket and streams stay open after that call so the caller can read
 * the body, and close must be called afterwards to release them. main posts A-encoded report
 * export parameters and prints the reply.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

public class HttpResource {
	public static boolean debug = false;

	private String host = null;

	private int port = 80;

	private String path = null;

	private String method = "GET";

	private Properties params = null;

	private Socket soc = null;

	private InputStream in = null;

	private OutputStream out = null;

	private String user_agent = null;

	/**
	 * A port of -1 is taken as 80 and the method defaults to GET; params must not be null, because
	 * getHttpResult calls size on it.
	 */
	public HttpResource(String aHost, int aPort, String aPath, Properties aParams)
			throws IOException {
		if (aPort == -1)
			aPort = 80;
		this.host = aHost;
		this.port = aPort;
		this.path = aPath;
		this.params = aParams;
	}

	public HttpResource(String aHost, int aPort, String aMethod, String aPath,
			Properties aParams) throws IOException {
		if (aPort == -1)
			aPort = 80;
		this.host = aHost;
		this.port = aPort;
		this.method = aMethod;
		this.path = aPath;
		this.params = aParams;
	}

	/**
	 * Closes input, output and socket independently and ignores errors, so one failure does not
	 * stop the others; before getHttpResult all three are null and nothing happens.
	 */
	public void close() {
		if (in != null)
			try {
				in.close();
			} catch (Exception e) {
			}
		if (out != null)
			try {
				out.close();
			} catch (Exception e) {
			}
		if (soc != null)
			try {
				soc.close();
			} catch (Exception e) {
			}
	}

	public HttpResult getHttpResult() throws IOException {
		// Builds key=value& pairs with URLEncoder's single-argument form, which uses the platform
		// default charset; the result keeps a trailing '&'.
		String query = "";
		if (params.size() > 0) {
			Enumeration en = params.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				String value = params.getProperty(key);
				query += key + "=" + URLEncoder.encode(value) + "&";
			}
		}

		soc = new Socket(host, port);
		out = soc.getOutputStream();

		String path_q = path;
		// For GET the query goes in the request line; for POST it is sent as the body after the
		// blank line.
		if (query != null && method.toUpperCase().equals("GET"))
			path_q = path_q + "?" + query;

		String s = method + " " + path_q + " HTTP/1.0\r\n"; // HTTP Version
		out.write(s.getBytes());

		s = "Host: " + host;
		// The port is added to the Host header only when it differs from 80.
		if (port != 80)
			s += ":" + port;
		s += "\r\n";
		out.write(s.getBytes());

		if (method.toUpperCase().equals("POST")) {
			s = "Content-Type: application/x-www-form-urlencoded\r\n";
			out.write(s.getBytes());
		}

		if (method.toUpperCase().equals("POST")) {
			// Content-Length counts the query's bytes in the default charset, the same bytes
			// written as the body below.
			s = "Content-Length: " + query.getBytes().length + "\r\n";
			out.write(s.getBytes());
		}

		s = "Connection: close\r\n";
		out.write(s.getBytes());

		if (user_agent != null)
			s = "User-Agent: " + user_agent + "\r\n";
		else
			s = "User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)\r\n";

		out.write(s.getBytes());

		s = "\r\n";
		out.write(s.getBytes());
		if (method.toUpperCase().equals("POST"))
			out.write(query.getBytes());

		out.flush();

		in = soc.getInputStream();

		// read the response header up to the first empty line
		int i = -1;
		// last ignores carriage returns, so both "\n\n" and "\r\n\r\n" end the header; the CRs are
		// still kept in buf, and the body bytes stay unread in the stream.
		int last = -1;
		boolean header = true;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		while ((i = in.read()) != -1) {
			if (header) {
				if ((i == '\n') && (last == '\n')) {
					header = false;
					break;
				}
				if (i != 13)
					last = i;

				buf.write(i);
			}

		}

		s = new String(buf.toByteArray());
		int index = s.indexOf(" ");
		int index2 = s.indexOf(" ", index + 1);
		// Takes the code between the first two spaces, so "HTTP/1.0 200 OK" gives 200; msg takes
		// everything after the second space, so it holds the reason phrase followed by any later
		// header lines.
		int code = Integer.parseInt(s.substring(index + 1, index2).trim());
		String msg = s.substring(index2 + 1).trim();

		// The HttpResult receives the stream positioned at the start of the body.
		HttpResult result = new HttpResult(in, code, msg);

		return result;
	}

	public void setUserAgent(String aUserAgent) {
		user_agent = aUserAgent;
	}

	/**
	 * Encodes each report parameter with A.process type 2 and sends that type number as the plain
	 * enc_type value.
	 */
	public static void main(String[] args) throws Exception {
		int enctype = 2;
		String mrdPath = "/sample/se.mrd";
		String exportName = "/reports/export/export" + System.currentTimeMillis() + ".pdf";
		String exportType = "5";
		String parameters = "/rp [G]";
		String enc_type = String.valueOf(enctype);

		Properties params = new Properties();
		params.put("mrdpath", new String(A.process(mrdPath, enctype)));
		params.put("export_filename", new String(A.process(exportName, enctype)));
		params.put("export_type", new String(A.process(exportType, enctype)));
		params.put("param", new String(A.process(parameters, enctype)));
		params.put("enc_type", enc_type);
		

		HttpResource http = null;
		
		try {
			String IP = "192.168.1.39";
			String PORT = "8282";

			http = new HttpResource(IP, Integer.parseInt(PORT),
					"POST", "/RDServer/rdserverexport.jsp", params);
			http.setUserAgent("ReportDesigner");

			HttpResult result = http.getHttpResult();
			BufferedReader br = null;
			if (result.isOk()) {
				InputStream in = result.getInputStream();
				br = new BufferedReader(new InputStreamReader(in));
				String line = null;
				String retString = "";
				
				while ((line = br.readLine()) != null) {
					retString += line;
				}
				
				System.out.println(retString);

				try{
					// The first two characters of user.home give the drive prefix, e.g. "C:" from
					// a home path starting with "C:\".
					String default_dir = System.getProperty( "user.home" );
					String[] str = { default_dir.substring(0,2) + "\\Program Files\\Internet Explorer\\IEXPLORE.EXE",
						"http://" + IP + ":" + PORT + "/RDServer"+exportName };
					Runtime.getRuntime().exec(str);
				} catch (Exception e){
					System.err.println("File not opened properly\n"
							+ e.toString());
				}
				
				
			} else {
				System.out.println(result.getResponseCode());
				System.out.println(result.getResponseMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the request succeeded, so the socket is always released.
			if (http != null)
				http.close();
		}
	}
}
