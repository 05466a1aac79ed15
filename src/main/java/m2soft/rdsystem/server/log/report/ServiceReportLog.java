/*
 * Answers a report-log request by fetching the report log manager from the shared master base,
 * setting a WriteReportLog header to TRUE or FALSE by whether one exists, passing the request to
 * it, ending the header, and then asking it to log.
 */
package m2soft.rdsystem.server.log.report;

import m2soft.rdsystem.server.MasterBase;
import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;

public class ServiceReportLog extends AbstractService {
	
	public static boolean	debug	= false;
	
	private ReportLogManager reportLogManager = null;
	
	public ServiceReportLog(RDOutputStream outputStream, RDOutputStreamWriter outputStreamWriter, RDHttpResponse response, RDHttpRequest request, boolean inputEncoding, boolean outputEncoding, boolean compress) throws Exception {
		super(outputStream, outputStreamWriter, response, request, inputEncoding, outputEncoding, compress);
	}
	
	public void process() throws Exception {
		MasterBase masterBase		= AgentProcess.getMasterBase();
		// The manager is looked up again on each call; null means a FALSE header and no
		// requestService or log call.
		reportLogManager = masterBase.getReportLogManager();
		String logManagerHeader = "WriteReportLog";
		if (reportLogManager != null) {
			response.setHeader(logManagerHeader, "TRUE");
			reportLogManager.requestService(request);
		} else {
			response.setHeader(logManagerHeader, "FALSE");
		}
		
		response.endHeader();
		// log() runs only after the header has been ended.
		if (reportLogManager != null) {
			reportLogManager.log();
		}
	}

}
