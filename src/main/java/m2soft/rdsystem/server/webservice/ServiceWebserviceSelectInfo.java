/*
 * Handles a request for information about one web service method. All request parameters are read
 * and checked in the constructor, so a missing one makes construction fail before process() runs.
 * process() then either writes a "0|" error line or hands the parameters to
 * WebServicePluginMiddleWare, which writes its reply to the same output writer.
 */
package m2soft.rdsystem.server.webservice;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.WebServicePluginMiddleWare;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.resource.ErrorMessage;

public class ServiceWebserviceSelectInfo extends AbstractService
{
    public static boolean debug = false;

    private String webservicename = null;
    private String method = null;
    private String rdmethod = null;
    private String vcount = null;
    private String[] values = null;

    public ServiceWebserviceSelectInfo(RDOutputStream outputStream,
                                       RDOutputStreamWriter out,
                                       RDHttpResponse response,
                                       RDHttpRequest request,
                                       boolean inputEncoding,
                                       boolean outputEncoding,
                                       boolean compress) throws Exception
    {
        super(outputStream, out, response, request, inputEncoding, outputEncoding, compress);


        // Runs after super(...) because it reads the request field that the superclass constructor
        // sets up.
        getParameter();
    }

    public void process() throws Exception{
        // The header is ended first, so that the "0|" error line below is sent as body text.
        response.endHeader();

        // When this check is true, the reply is the "0|" error line and the plugin is never
        // created.
        if (L.isLiteVersion()) {
            out.println("0|" + ErrorMessage.get("00202"));
            return;
        }

        WebServicePluginMiddleWare pmw = new WebServicePluginMiddleWare(out);

        // vcount itself is not passed on; it only decides whether values is nulled in
        // getParameter().
        pmw.getSelectServiceMethodInfo(webservicename,method,rdmethod,values);
    }

    private void getParameter() throws Exception
    {
        // Each of the four parameters checked here must be present and non-empty, otherwise an
        // Exception naming the parameter is thrown.
        webservicename = request.getParameter("webservicename");
        if (webservicename == null || webservicename.equals(""))
            throw new Exception("Not found request parameter [webservicename]");

        method = request.getParameter("method");
        if (method == null || method.equals(""))
            throw new Exception("Not found request parameter [method]");

        rdmethod = request.getParameter("rdmethod");
        if (rdmethod == null || rdmethod.equals(""))
            throw new Exception("Not found request parameter [rdmethod]");

        vcount = request.getParameter("vcount");
        if (vcount == null || vcount.equals(""))
            throw new Exception("Not found request parameter [vcount]");

        values = request.getParameterValues("values");
        // vcount must be an integer, or parseInt throws NumberFormatException. A count of 0
        // discards any submitted values, so the plugin gets null instead of an array. For any
        // other count, values is passed on as submitted, which may still be null when no "values"
        // parameter is present.
        if(Integer.parseInt(vcount)==0) values = null;
    }

}
