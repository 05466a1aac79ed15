/*
 * Handles ProFrame service requests in the same reply format as the DBIO handler. process maps
 * opcodes 404 to 408 onto service-list, parameter-info, column-info, execute and
 * function-code-list handlers, each using a new ProFrameServicePlugin. Success replies start with
 * "1|1008|0" and a count line, failures are a single "0|" line, and any Throwable is logged and
 * reported rather than rethrown. The transaction code is read from the request parameter dbioname,
 * and execute also takes a function code from fncode.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.log.l.RdLog;

/*-------------------------------------------------------
표준업무개발 실행 클래스
request.getParameter(SERVICEKEYNAME)

request.getParameter("vcount")
for(int i=0; i< vcount; i++){
	request.getParameter(colname);
}
---------------------------------------------------------*/

public class ProFrameService {
	private RDOutputStreamWriter out;
	private RDOutputStream o;
	private RDHttpResponse response;
	private RDHttpRequest request;
	
	/**
	 * debug is static, so turning it on prints timings and stack traces to standard output for
	 * every instance.
	 */
	public static boolean debug = false;
	/**
	 * The transaction code shares the request key dbioname with the DBIO handler.
	 */
	private static String SERVICEKEYNAME = "dbioname";
	private static String SERVICE_FUNCTION_CODE = "fncode";
	
	public ProFrameService(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request) {
        this.out = out;
        this.o = o;
        this.request = request;
        this.response = response;
    }
	
	public void process(int opcode) throws Throwable {
		int reqService = opcode;
		try {
			ProFrameServicePlugin service = new ProFrameServicePlugin();
			switch(reqService){
				case 404 :{
					processServiceList(service);
					break;
				}
				case 405 :{
					processServiceParamInfo(service);
					break;
				}
				case 406 :{
					processServiceSelectedInfo(service);
					break;
				}
				case 407 :{
					processServiceExecute(service);
					break;
				}
				case 408 :{
					processFunctionCodeList(service);
					break;
				}
				
				default:
					// An unknown opcode gets a single error line and no data.
					out.println("0|Service Error(O) - ProFrame Service");
			}
		} catch (Throwable ex) {
			if(debug) ex.printStackTrace();
			RdLog.Log("ProFrameServiceService", "process()", ex, 0);
			// NoClassDefFoundError means a class needed at runtime could not be loaded, which is
			// reported as an unsupported configuration; any other error is sent as its toString
			// text.
			if(ex instanceof java.lang.NoClassDefFoundError){
				out.println("0|ProFrame Service Not Supported On Current Configuraton!!");
			}else{
				out.println("0|" + ex.toString());
			}
		}
	}
	
	private void processServiceList(ProFrameServicePlugin service)throws Throwable {
		if(debug) System.out.println("\n1) Start processServiceList, time=" + System.currentTimeMillis());
		String[] dbionames = service.getServiceList();
		if(debug) System.out.println("\n1) Start processServiceList, call after time=" + System.currentTimeMillis());

		out.println("1|1008|0");
		out.println(dbionames.length);
		for(int i=0; i<dbionames.length; i++){
			// Unlike the DBIO list, names are written without a type suffix.
			out.println(dbionames[i]);
		}
		if(debug) System.out.println("\n1) End processServiceList, time=" + System.currentTimeMillis());
	}

	private void processFunctionCodeList(ProFrameServicePlugin service)throws Throwable {
		if(debug) System.out.println("\n1) Start processFunctionCodeList, time=" + System.currentTimeMillis());
		String txCode = request.getParameter(SERVICEKEYNAME);
		// Function codes are looked up for the transaction code, and one code per line follows the
		// count line.
		String[] fnCodeList = service.getServiceUnit(txCode);
		if(debug) System.out.println("\n1) Start processFunctionCodeList, call after time=" + System.currentTimeMillis());

		out.println("1|1008|0");
		out.println(fnCodeList.length);
		for(int i=0; i<fnCodeList.length; i++){
			out.println(fnCodeList[i]);
		}
		if(debug) System.out.println("\n1) End processFunctionCodeList, time=" + System.currentTimeMillis());
	}

	private void processServiceParamInfo(ProFrameServicePlugin service)throws Throwable {
		if(debug) System.out.println("\n2) Start processServiceParamInfo, time=" + System.currentTimeMillis());
		String dbioname = request.getParameter(SERVICEKEYNAME);
		DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);
		if(debug) System.out.println("\n2) Start processServiceParamInfo, call after time=" + System.currentTimeMillis());

		// A null descriptor for an unknown name yields an error line instead of the success
		// header.
		if(dinfo != null){
		    out.println("1|1008|0");
			out.println( dinfo.getParamCount() );
			for( int jj = 0; jj < dinfo.getParamCount(); jj++ ) {
				// Each row is name|type|maxLength followed by the constant fields 1|1.
				out.println(dinfo.getParamInfos()[jj].getParamName() + '|'+ 
					dinfo.getParamInfos()[jj].getType() + '|' + 
					dinfo.getParamInfos()[jj].getMaxLength() + '|'+
					"1|1"
				);
			}
		}else{
			out.println("0|Not Found Service Module Name(" + dbioname + ")");
		}
		if(debug) System.out.println("\n2) End processServiceParamInfo, time=" + System.currentTimeMillis());
	}
	
	private void processServiceSelectedInfo(ProFrameServicePlugin service)throws Throwable {
		if(debug) System.out.println("\n3) Start processServiceSelectedInfo, time=" + System.currentTimeMillis());
		String dbioname = request.getParameter(SERVICEKEYNAME);
		DesignMetaInfo rinfo = service.getDesignMetaInfo(dbioname);
		if(debug) System.out.println("\n3) Start processServiceSelectedInfo, call after time=" + System.currentTimeMillis());

		if(rinfo != null){
 
		    out.println("1|1008|0");
			out.println( rinfo.getColumnCount() );
			for( int i = 0; i < rinfo.getColumnCount(); i++ ) {
				ColumnInfo cinfo = rinfo.getColumnInfo(i);
				// Column rows are name|type|maxLength, with the type taken from
				// getTypeOfJavaSqlTypes.
				out.println(cinfo.getColumnName() + '|'+ 
					cinfo.getTypeOfJavaSqlTypes() + '|' + 
					cinfo.getMaxLength() 
				);
			}
		}else{
			out.println("0|Not Found Service Module Name(" + dbioname + ")");
		}
		if(debug) System.out.println("\n3) End processServiceSelectedInfo, time=" + System.currentTimeMillis());
	}

	private void processServiceExecute(ProFrameServicePlugin service)throws Throwable {
		if(debug) System.out.println("\n4) Start processServiceExecute, time=" + System.currentTimeMillis());
		String txcode = request.getParameter(SERVICEKEYNAME);
		String fncode = request.getParameter(SERVICE_FUNCTION_CODE);
		
		String tmp_count_str;
		int count = 0; 
		String paramName; 
		tmp_count_str = request.getParameter("vcount");
		
		// vcount must be present even though the values are fetched by name below.
		if(tmp_count_str == null){
			out.println( "0|vcount is null" );
			return;
		}
		// An empty vcount counts as zero; a non-numeric one throws NumberFormatException, which
		// process reports as an error line.
		if(tmp_count_str.equals("")) tmp_count_str = "0";
		count = Integer.parseInt(tmp_count_str); 

		DesignParamInfo dinfo = service.getDesignParamInfo(txcode);
		ArgumentInfo[] ainfos = new ArgumentInfo[dinfo.getParamCount()];
		// Each argument's value is fetched by the parameter's own name, not by position as in the
		// DBIO execute, so the request needs one parameter per declared name.
		for (int i = 0; i < dinfo.getParamCount(); i++) {
			paramName = dinfo.getParamInfo(i).getParamName();
			ainfos[i] = new ArgumentInfo(i, paramName, request.getParameter(paramName));
			if(debug) System.out.println(paramName+"="+ request.getParameter(paramName));
		}

		// Unlike the DBIO execute, the function code from fncode is passed as the second name.
		service.service(o, out, txcode, fncode, ainfos);
		if(debug) System.out.println("\n4) End processServiceExecute, time=" + System.currentTimeMillis());
	}
	
	
	public static void main(String[] args){
	}
	
}
