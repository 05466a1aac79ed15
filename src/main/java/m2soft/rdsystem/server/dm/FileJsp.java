/*
 * Serves a file from below the RDSERVER directory without reading it itself. process takes "file",
 * sets "filename" to dir + "/" + file and "abspath" to "1", then passes the request to
 * WebDownloadJsp, which writes to out.
 */
package m2soft.rdsystem.server.dm;

import java.io.OutputStream;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.WebDownloadJsp;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * file.jsp of the DM port: the file named by "file", under RDSERVER_DIR (ocxhtm/..., reports/data/...).
 */
public class FileJsp {

	Parameters params;
	String host;
	String ua;
	OutputStream out;
	/**
	 * Subclasses may extend dir in their constructor, before process runs.
	 */
	String dir = RDUtil.getRDSERVER_DIR();

	public FileJsp(Parameters params, String host, String ua, OutputStream out) {
		this.params = params;
		this.host = host;
		this.ua = ua;
		this.out = out;
	}

	public void process() throws Exception {
		String file = params.getParameter("file");
		// A missing or empty name, or one containing "..", returns with nothing written.
		if (file == null || file.equals("") || file.indexOf("..") != -1)
			return;
		params.replace("filename", dir + "/" + file);
		params.replace("abspath", "1");
		new WebDownloadJsp(params, host, ua, out).process();
	}
}
