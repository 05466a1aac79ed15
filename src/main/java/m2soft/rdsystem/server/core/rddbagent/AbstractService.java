/*
 * Holds the request, response and output writers with their encoding flags for a service;
 * subclasses implement process to handle one request and write its reply.
 */
package m2soft.rdsystem.server.core.rddbagent;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

public abstract class AbstractService implements RDService {
	protected RDOutputStream o = null;
	protected RDOutputStreamWriter out = null;
	protected RDHttpResponse response = null;
	protected RDHttpRequest request = null;
	protected boolean iencoding;
	protected boolean oencoding;
	
	protected ErrorLogger logger = null;

	public AbstractService(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) {
		this.o = o;
		this.out = out;
		this.response = response;
		this.request = request;
		this.iencoding = iencoding;
		this.oencoding = oencoding;
		this.logger = RdLogManager.getInstance().getErrorLog();
	}

	/**
	 * True only when the pwkey parameter exactly equals one of the two key strings; a missing
	 * pwkey gives false.
	 */
	protected boolean isViewerRequest() throws Exception {
		String pwKey = this.request.getParameter("pwkey");
		if (pwKey != null && (pwKey.equals("<RDAGENT_PWKEY>") || pwKey.equals("<RDVIEWER_PWKEY>")))
			return true;
		else
			return false;
	}
	
	/**
	 * Called to handle the request; subclasses write their reply through out.
	 */
	abstract public void process() throws Exception;
}
