/*
 * Reports parameter information for one EJB method for the client. The constructor requires
 * non-empty ejbname, method and rdmethod parameters. process() closes the header and answers "0|"
 * with message 00028 when AgentProcess.isDemon() is true. Otherwise it passes the three values to
 * a loaded plugin's middleware, or to EJBMiddleWare over a new JNDI InitialContext, which writes
 * the answer to out.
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
import m2soft.rdsystem.server.resource.ErrorMessage;

public class ServiceEjbMethodParamInfo extends AbstractService
{
	public static boolean	debug		= false;

	private String					ejbname	= null;
	private	String					method	= null;
	private String					rdmethod	= null;

	public ServiceEjbMethodParamInfo(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception
	{
		super(o, out, response, request, iencoding, oencoding, compress);

		// All three parameters are required; the first one found missing or empty throws an
		// exception naming it, before process() can run.
		getParameter();
	}
	
	public void process() throws Exception
	{
		// The header is closed first, so both the error line and the middleware output go into the
		// body.
		response.endHeader();

		if (AgentProcess.isDemon())
		{
			out.println("0|" + ErrorMessage.get("00028"));
			return ;
		}

		PluginMiddleWare pmw = new PluginMiddleWare(out);
		pmw.loadPlugin();

		// With a plugin, its middleware answers; otherwise EJBMiddleWare does, built with a new
		// InitialContext and the oencoding flag.
		if (pmw.isExistPlugin())
		{
			pmw.getEJBMethodParamInfo(ejbname, method, rdmethod);
		}
		else
		{
			Context context = new InitialContext();
	
			EJBMiddleWare mid = new EJBMiddleWare(context, out, oencoding);
			mid.getEJBMethodParamInfo(ejbname, method, rdmethod);
		}
	}

	private void getParameter() throws Exception
	{
		ejbname = request.getParameter("ejbname");
		if (ejbname == null || ejbname.equals("")) {
			throw new Exception("Not found request parameter [ejbname]");
		}
	
		method = request.getParameter("method");
		if (method == null || method.equals("")) {
			throw new Exception("Not found request parameter [method]");
		}

		rdmethod = request.getParameter("rdmethod");
		if (rdmethod == null || rdmethod.equals("")) {
			throw new Exception("Not found request parameter [rdmethod]");
		}
	}
}
