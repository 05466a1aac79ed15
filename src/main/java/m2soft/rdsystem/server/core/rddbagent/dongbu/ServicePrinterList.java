/*
 * Answers a printer-list request for a report file. The constructor reads and checks the custom,
 * mrdname and prntype parameters. process() then asks the printer-list driver for the list and
 * writes it to the client after a fixed status line. Only custom code "1" is handled; any other
 * code ends the request with an exception once the header has been closed.
 */
package m2soft.rdsystem.server.core.rddbagent.dongbu;

import m2soft.db.tps.driver.DongbuPrinterList;
import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

public class ServicePrinterList extends AbstractService
{
	/**
	 * Static, so switching it on turns on parameter and result logging for every instance at once.
	 */
	public static boolean		debug = false;

	ErrorLogger		logger = RdLogManager.getInstance().getErrorLog();

	String							custom = null;
	String							mrdname = null;
	String							prntype = null;

	public ServicePrinterList(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception
	{
		super(o, out, response, request, iencoding, oencoding, compress);

		// Parameters are checked here, so a request missing any of them fails while the service is
		// being built, before process() can run.
		getParameter();
	}
	
	public void process() throws Exception
	{
		// The header is closed first, so both the output lines and the unsupported-code exception
		// come after it.
		response.endHeader();

		if (custom.equals("1"))
		{
			//----------------------------------------------------------------------
			// MRD파일에 대한 프린터 목록을 조회해 온다.
			//----------------------------------------------------------------------
			DongbuPrinterList printerList = new DongbuPrinterList();
			// mrdname arrives here with its ".mrd" suffix already cut off by getParameter().
			String ret = printerList.getPrinterList(mrdname, prntype);
			if (debug) logger.log(ret);

			//----------------------------------------------------------------------
			// 프린터 목록을 클라이언트로 전송한다.
			//----------------------------------------------------------------------
			out.println("1|1008|0");
			// The status line "1|1008|0" goes out first, then the list exactly as the driver
			// returned it.
			out.println(ret);
		}
		else
		{
			throw new Exception("Customer code is not supported. [code:" + custom + "]");
		}
	}

	private void getParameter() throws Exception
	{
		custom = request.getParameter("custom");
		if (custom == null || custom.equals("")) {
			throw new Exception("Not found request parameter [custom]");
		}

		mrdname = request.getParameter("mrdname");
		if (mrdname == null || mrdname.equals("")) {
			throw new Exception("Not found request parameter [mrdname]");
		}
		// When ".mrd" appears anywhere in the name, the last four characters are cut, e.g.
		// "report.mrd" becomes "report".
		if (mrdname.indexOf(".mrd") > -1) {
			mrdname = mrdname.substring(0, mrdname.length() - 4);
		}

		prntype = request.getParameter("prntype");
		if (prntype == null || prntype.equals("")) {
			throw new Exception("Not found request parameter [prntype]");
		}

		if (debug)
		{
			logger.log("");
			logger.log("custom = " + custom);
			logger.log("mrdname = " + mrdname);
			logger.log("prntype = " + prntype);
		}
	}
}
