/*
 * Serves DBIO requests for a report client. process maps opcodes 400 to 403 onto list,
 * parameter-info, column-info and execute handlers, each backed by a new ProFrameDBIOPlugin.
 * Replies are text lines on out: a success line "1|1008|0" followed by a count and pipe-separated
 * rows, or a single line starting with "0|" on failure. Handlers that need a module name read it
 * from the request parameter dbioname, and any Throwable from a handler is logged and turned into
 * an error line rather than propagated.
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
request.getParameter(DBIOKEYNAME)

request.getParameter("vcount")
for(int i=0; i< vcount; i++){
	request.getParameter("colval");
}
---------------------------------------------------------*/

public class ProFrameDBIOService {
	private RDOutputStreamWriter out;
	private RDOutputStream o;
	private RDHttpResponse response;
	private RDHttpRequest request;
	
	/**
	 * debug is static, so turning it on prints timings and stack traces to standard output for
	 * every instance.
	 */
	public static boolean debug = false;
	private static String DBIOKEYNAME = "dbioname";
	
	public ProFrameDBIOService(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request) {
		this.out = out;
		this.o = o;
		this.request = request;
		this.response = response;
    }

    private void initParameter(){
    }
	
	public void process(int opcode) throws Throwable {
		int reqService = opcode;
		try {
			// A new plugin is created on each call to process.
			ProFrameDBIOPlugin service = new ProFrameDBIOPlugin();
			switch(reqService){
				case 400 :{
					processDBIOList(service);
					break;
				}
				case 401 :{
					processDBIOParamInfo(service);
					break;
				}
				case 402 :{
					processDBIOSelectedInfo(service);
					break;
				}
				case 403 :{
					processDBIOExecute(service);
					break;
				}
				default:
					// An unknown opcode gets a single error line and no data.
					out.println("0|Service Error(O) - ProFrame DBIO");
			}
		} catch (Throwable ex) {
			if(debug) ex.printStackTrace();
			RdLog.Log("ProFrameDBIOService", "process()", ex, 0);
			// NoClassDefFoundError means a class needed at runtime could not be loaded, which is
			// reported as an unsupported configuration; any other error is sent as its toString
			// text.
			if(ex instanceof java.lang.NoClassDefFoundError){
				out.println("0|ProFrame DBIO Not Supported On Current Configuraton!!");
			}else{
				out.println("0|" + ex.toString());
			}
		}
	}
	
	private void processDBIOList(ProFrameDBIOPlugin service)throws Throwable {
		if(debug) System.out.println("\n1) Start processDBIOList, time=" + System.currentTimeMillis());
		String[] dbionames = service.getServiceList();
		if(debug) System.out.println("\n1) Start processDBIOList, call after time=" + System.currentTimeMillis());

		out.println("1|1008|0");
		// The count line tells the client how many name rows follow, and each row carries the
		// fixed suffix |2.
		out.println(dbionames.length);
		for(int i=0; i<dbionames.length; i++){
			out.println(dbionames[i] + "|2");
		}
		if(debug) System.out.println("\n1) End processDBIOList, time=" + System.currentTimeMillis());
	}
	
	private void processDBIOParamInfo(ProFrameDBIOPlugin service)throws Throwable {
		if(debug) System.out.println("\n2) Start processDBIOParamInfo, time=" + System.currentTimeMillis());
		String dbioname = request.getParameter(DBIOKEYNAME);
		DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);
		if(debug) System.out.println("\n2) Start processDBIOParamInfo, call after time=" + System.currentTimeMillis());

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
			out.println("0|Not Found DBIO Module Name(" + dbioname + ")");
		}
		if(debug) System.out.println("\n2) End processDBIOParamInfo, time=" + System.currentTimeMillis());
	}
	
	private void processDBIOSelectedInfo(ProFrameDBIOPlugin service)throws Throwable {
		if(debug) System.out.println("\n3) Start processDBIOSelectedInfo, time=" + System.currentTimeMillis());
		String dbioname = request.getParameter(DBIOKEYNAME);
		DesignMetaInfo rinfo = service.getDesignMetaInfo(dbioname);
		if(debug) System.out.println("\n3) Start processDBIOSelectedInfo, call after time=" + System.currentTimeMillis());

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
			out.println("0|Not Found DBIO Module Name(" + dbioname + ")");
		}
		if(debug) System.out.println("\n3) End processDBIOSelectedInfo, time=" + System.currentTimeMillis());
	}

	private void processDBIOExecute(ProFrameDBIOPlugin service)throws Throwable {
		if(debug) System.out.println("\n4) Start processDBIOExecute, time=" + System.currentTimeMillis());
		String dbioname = request.getParameter(DBIOKEYNAME);
		int vcount = 0; 
		String[] values = null;
		
		String tmpqueryinfo = request.getParameter("vcount");
		if(tmpqueryinfo == null){
			out.println( "0|vcount is null" );
			return;
		}
		// An empty vcount counts as zero; a non-numeric one throws NumberFormatException, which
		// process reports as an error line.
		if(tmpqueryinfo.equals("")) tmpqueryinfo = "0";
		vcount = Integer.parseInt(tmpqueryinfo);

		values = request.getParameterValues("colval");
		if(values == null){
			out.println( "0|colval(s) is null" );
			return;
		}
		// With vcount 0 exactly one colval is required; otherwise vcount may not exceed the number
		// of colvals. Example: vcount=2 with three colvals passes, vcount=3 with two is rejected.
		if((vcount == 0 && values.length != 1) || vcount > values.length){
			out.println( "0|colvalues not matched count" );
			return;
		}

		DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);
		ArgumentInfo[] ainfos = new ArgumentInfo[dinfo.getParamCount()];
		// Arguments are matched to the module's parameters by position, so the i-th colval goes to
		// the i-th declared parameter.
		for (int i = 0; i < dinfo.getParamCount(); i++) {
			ainfos[i] = new ArgumentInfo(i, dinfo.getParamInfo(i).getParamName(), values[i]);
			if(debug) System.out.println(dinfo.getParamInfo(i).getParamName()+"="+ values[i]);
		}

		// The module name fills both name positions of service, which is given the streams for the
		// result.
		service.service(o, out, dbioname, dbioname, ainfos);
		if(debug) System.out.println("\n4) End processDBIOExecute, time=" + System.currentTimeMillis());
	}
	
}
