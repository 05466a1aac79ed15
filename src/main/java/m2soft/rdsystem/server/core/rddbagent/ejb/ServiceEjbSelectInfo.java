/*
 * Reports the selection information of an EJB method. The constructor reads ejbname, method,
 * rdmethod, vcount and values from the request. process() ends the response header and writes a
 * "0|" error line if the agent runs as a daemon or L.isLiteVersion() is true. Otherwise it passes
 * the four values to a loaded plugin or, without one, to EJBMiddleWare over a JNDI InitialContext.
 */
package m2soft.rdsystem.server.core.rddbagent.ejb;

import javax.naming.Context;
import javax.naming.InitialContext;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.ejb.EJBMiddleWare;
import m2soft.rdsystem.server.core.plugin.PluginMiddleWare;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.resource.ErrorMessage;

public class ServiceEjbSelectInfo extends AbstractService {
	public static boolean debug = false;

	private String 	   		ejbname  = null;
	private String 	   		method   = null;
	private String 	   		rdmethod = null;
	private String 			vcount   = null;
	private String[]		values   = null; 

	public ServiceEjbSelectInfo(
			RDOutputStream outputStream,
			RDOutputStreamWriter out,
			RDHttpResponse response,
			RDHttpRequest request,
			boolean iencoding,
			boolean oencoding,
			boolean compress) throws Exception {

		super(outputStream, out, response, request, iencoding, oencoding, compress);

		getParameter();
	}

	/**
	 * EJB 메소드 선택 정보를 조회하여 출력한다.
	 * @throws Exception
	 */
	public void process() throws Exception {
		/* response header 전송 */
		response.endHeader();

		/* Demon 인 경우 EJB서비스 차단 */
		if(AgentProcess.isDemon()) {
			out.println("0|" + ErrorMessage.get("00028"));
			return;
		}
		/* Lite 버전인 경우 EJB 서비스 차단 */
		if(L.isLiteVersion()) {
			out.println("0|" + ErrorMessage.get("00202"));
			return;
		}
		/* PLUGIN 모듈을 로딩한다. */
		PluginMiddleWare pmw = new PluginMiddleWare(out);
		pmw.loadPlugin();

		// When loadPlugin finds a plugin, it is used instead of the EJBMiddleWare path.
		if(pmw.isExistPlugin()) {
			/* PLUGIN 호출방식으로 EJB 처리 */
			pmw.getSelectEJBMethodInfo(
					ejbname, method, rdmethod,
					values);
		}
		else {
			/* EJBMiddleWare 호출방식으로 EJB 처리 */
			Context context = new InitialContext();

			// The output-encoding flag given to the constructor is handed on here, the only place
			// this class uses it.
			EJBMiddleWare mid = new EJBMiddleWare(context, out, oencoding);
			mid.getSelectEJBMethodInfo(
					ejbname, method, rdmethod,
					values);
		}
	}

	private void getParameter() throws Exception {
		ejbname = request.getParameter("ejbname");
		if(ejbname == null || ejbname.equals("")) throw new Exception("Not found request parameter [ejbname]");
		method = request.getParameter("method");
		if(method == null || method.equals("")) throw new Exception("Not found request parameter [method]");
		rdmethod = request.getParameter("rdmethod");
		if(rdmethod == null || rdmethod.equals("")) throw new Exception("Not found request parameter [rdmethod]");
		// vcount and values are not checked for empty. vcount must parse as an integer, or
		// parseInt throws NumberFormatException and construction fails.
		vcount   = request.getParameter("vcount");
		values   = request.getParameterValues("values");

		// A count of 0 discards any submitted values, so the callee receives null rather than an
		// array.
		if(Integer.parseInt(vcount) == 0) values = null;
	}
}
