/*
 * Returns the methods of one named web service. The constructor reads and checks webservicename,
 * and process ends the response header and has the plugin middleware write the method list to out.
 * A missing name makes construction fail, so process never runs for it.
 */
package m2soft.rdsystem.server.webservice;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.WebServicePluginMiddleWare;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;

/**
 * WebService의 ServiceMethod를 조회하기 위한 서비스
 * 
 * 파리미터
 * 1.webservicename - WebService이름
 */
public class ServiceWebserviceMethodList extends AbstractService {
	public static boolean debug = false;

	//파라미터에서 가져오는 변수들
	private String webservicename = null;

	public ServiceWebserviceMethodList(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response,
			RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		
		getParameter();
		
	}
	
	public void process() throws Exception {
		// The header is ended before the middleware writes the body to out.
		response.endHeader(); 

		WebServicePluginMiddleWare pmw = new WebServicePluginMiddleWare(out);
		pmw.getServiceMethod(webservicename);	
	}
	
	/**
	 * Both a null and an empty name are rejected.
	 */
	private void getParameter() throws Exception {
		//1.webservicename 값이 넘어오지 않으면 exception
		webservicename = request.getParameter("webservicename");
		if( webservicename == null || "".equals(webservicename)) {
			throw new Exception("Not found request parameter [webservicename]");
		}
	}

}
