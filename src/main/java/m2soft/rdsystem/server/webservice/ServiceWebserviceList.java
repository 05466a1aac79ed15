/*
 * Returns the list of web services. process ends the response header, and then the plugin
 * middleware writes the list to out. No request parameters are read here.
 */
package m2soft.rdsystem.server.webservice;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.WebServicePluginMiddleWare;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;

/**
 * WebService List를 가저오기 위한 서비스
 * 
 * 파라미터는 없음
 */
public class ServiceWebserviceList extends AbstractService {
	public static boolean debug = false;

	public ServiceWebserviceList(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response,
			RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		
	}

	public void process() throws Exception {
		// The header must be ended before the middleware writes the body.
		response.endHeader(); 

		WebServicePluginMiddleWare pmw = new WebServicePluginMiddleWare(out);
		pmw.getServcieList();
	}

}
