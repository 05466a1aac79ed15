/*
 * Runs one report export on the server from HTTP request parameters, then answers with the file,
 * with a link line for the export agent client, or by mail. execute_exportFile copies the request
 * into instance fields, and execute reads the mail fields among them, so those must be set before
 * execute runs. execute either hands the job to SSEAdapter when the server.useSSEmanager property
 * is "true", or checks the license and report file and launches the viewer executable as a child
 * process, parsing its standard output. Failures are recorded in errCode and lastErrMsg for
 * getErrorCode and getLastErrMsg, and the output path stays in export_file_abspath for
 * getExportAbsPath.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.serverexport.SSEAdapter;
import m2soft.rdsystem.server.core.rdscheduler.RdMail;
import m2soft.rdsystem.server.external.CustomLib;
import m2soft.rdsystem.server.external.HanjinLog;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.requestservice.RDServerExportDaemonManager;
import m2soft.rdsystem.server.requestservice.RDServerExportServletManager;

public class RDServerExport
{
	/**
	 * When true, execute_exportFile logs every parameter and prints "export ok" instead of
	 * streaming the file, and execute writes a ".log" file next to the export target.
	 */
	public static boolean debug = false;
	/**
	 * Absolute path of the viewer executable that execute launches once per export; it is checked
	 * for existence only in the constructor.
	 */
	private String viewer_abs_exepath;
	int enc_type = 0;
	String senc_type;
	/**
	 * Raw request values; export_mrd_abspath and export_file_abspath stay null until execute
	 * resolves them.
	 */
	String export_type, mrdname="", exportname="", params="", export_mrd_abspath = null, export_file_abspath = null; 
	/**
	 * Mail settings read by execute; delete_file equal to "1" removes the exported file after it
	 * has been streamed or mailed.
	 */
	String smtphost, sender_name, sender, receiver, carbon_copy, blind_carbon_copy, subject, content, attachFile, signature, mailContentType, etc, delete_file ="1", rdcharset = "";
	ErrorLogger errlogger = RdLogManager.getInstance().getErrorLog(); 
	String lastErrMsg = "";
	String linkUrl;
	String linkUrlForApp;
	/**
	 * Set to 1 on every success path, so callers must check the boolean result rather than this
	 * code alone.
	 */
	int errCode;

	/**
	 * Log line prefix: a bracketed date, the AM/PM marker and a 12-hour time with milliseconds,
	 * each part followed by the ^@^ separator that log also ends lines with.
	 */
	SimpleDateFormat d = new SimpleDateFormat("'['yyyy-MM-dd']^@^'a'^@^' hh:mm:ss.SS'^@^'");

	/**
	 * A null or missing viewer path is logged and kept in lastErrMsg, but construction still
	 * succeeds, so the failure only shows when execute tries to start the process.
	 */
	public RDServerExport(String viewer_abs_exepath, String cabpath)
	{
		this.viewer_abs_exepath = viewer_abs_exepath;		
		
		if( viewer_abs_exepath == null || new File(viewer_abs_exepath).exists() == false){
			errlogger.log("RDServerExport", "RDServerExport()", "Dose not exist rdviewr_u.exe path" , 0);
			lastErrMsg = "Dose not exist rdviewr_u.exe path : " + viewer_abs_exepath;
		}			

		// linkUrlForApp is the bare prefix put in front of the export name in "0|" replies to the
		// export agent.
		linkUrl = "<script>document.URL='"+cabpath;
		linkUrlForApp = cabpath; 
	}

	/**
	 * Any value that does not parse, null included, yields 0 and is logged; for example "abc"
	 * gives 0 and "2" gives 2.
	 */
	public int geEncTypeStringToInteger(String senc_type)
	{
		int enc_type = 0;
		try{
			enc_type = Integer.parseInt(senc_type);
		}catch(Exception e){
			enc_type = 0;
			errlogger.log("RDServerExport","geEncTypeStringToInteger()", e, 0 );
		}
		return enc_type;
	}

	public boolean isNull(String str)
	{
		if(str == null)
			return true;
		return false;
	}

	/**
	 * An IOException while comparing paths counts as outside the server directory, so execute then
	 * rejects the export path.
	 */
	private boolean isUnderServerDir(String path)
	{
		try{
			return RDUtil.isInsideDir(new File(RDUtil.getRDSERVER_DIR()), new File(path));
		}catch(IOException e){
			return false;
		}
	}

	/**
	 * Reads the request, requires five parameters, runs execute, and then writes either an error
	 * reply, a "0|link" line for the export agent, or the file itself as a download.
	 */
	public void execute_exportFile(RDOutputStream out, RDHttpResponse response, RDHttpRequest request) throws Throwable
	{
		if(debug) System.out.println(">>>>>>>>>>>>>Start server side export");
		

		String user_agent = request.getHeader("User-Agent");

		senc_type = request.getParameter("enc_type");

		export_type =      request.getParameter( "export_type" );
		mrdname =          request.getParameter( "mrdpath" );
		exportname =       request.getParameter( "export_filename");	
		params =           request.getParameter( "param" );

		smtphost =         request.getParameter( "smtphost" );
		if(smtphost == null) smtphost="";
		sender_name =      request.getParameter( "sender_name");	
		if(sender_name == null) sender_name="";
		sender =           request.getParameter( "sender" );
		if(sender == null) sender="";
		receiver =         request.getParameter( "receiver" );
		if(receiver == null) receiver="";
		carbon_copy =      request.getParameter( "carbon_copy" );
		if(carbon_copy == null) carbon_copy="";
		blind_carbon_copy= request.getParameter( "blind_carbon_copy" );
		if(blind_carbon_copy== null) blind_carbon_copy="";
		subject =          request.getParameter( "subject" );
		if(subject == null ) subject="";
		content =          request.getParameter( "content" );
		if(content == null ) content="";
		attachFile =       request.getParameter( "attach_file" );
		if(attachFile == null ) attachFile="";
		signature =        request.getParameter( "signature" );
		if(signature == null ) signature="";
		mailContentType =  request.getParameter( "mail_content_type" );
		// Not defaulted, so it stays null when absent and is passed to RdMail as is.
		etc =              request.getParameter( "etc" );
		if(etc == null ) etc="";
		// Defaults to "" here, replacing the field's initial "1", so files are kept unless the
		// request sends delete_file=1.
		delete_file  =     request.getParameter( "delete_file" );
		if(delete_file == null ) delete_file="";
		rdcharset =        request.getParameter( "rdcharset" );
		if(rdcharset == null ) rdcharset = System.getProperty("file.encoding"); // 없을 때 기본 문자셋으로 지정해준다.

		// enc_type, export_type, mrdpath, export_filename and param are all required; the header
		// is ended before the error body is written.
		if(isNull(senc_type) || isNull(export_type) || isNull(mrdname) || isNull(exportname) || isNull(params)) {
			response.endHeader();
			RDServerExportServletManager.errorOutput(out, 7 , "Not enough parameters (server)", user_agent);
			return;
		}

		enc_type = geEncTypeStringToInteger(senc_type);

		if(debug) {
			errlogger.log("[DEBUG RDServerExport] enc_type="+enc_type);
			errlogger.log("[DEBUG RDServerExport] export_type="+export_type);
			errlogger.log("[DEBUG RDServerExport] mrdname="+mrdname);
			errlogger.log("[DEBUG RDServerExport] exportname="+exportname);
			errlogger.log("[DEBUG RDServerExport] params="+params);
			errlogger.log("[DEBUG RDServerExport] receiver="+receiver);
			errlogger.log("[DEBUG RDServerExport] cc="+carbon_copy);
			errlogger.log("[DEBUG RDServerExport] bcc="+blind_carbon_copy);
			errlogger.log("[DEBUG RDServerExport] smtphost="+smtphost);
			errlogger.log("[DEBUG RDServerExport] sender="+sender);
			errlogger.log("[DEBUG RDServerExport] sender_name="+sender_name);
			errlogger.log("[DEBUG RDServerExport] subject="+subject);
			errlogger.log("[DEBUG RDServerExport] content="+content);
			errlogger.log("[DEBUG RDServerExport] attachFile="+attachFile);
			errlogger.log("[DEBUG RDServerExport] signature="+signature);
			errlogger.log("[DEBUG RDServerExport] etc="+etc);
			errlogger.log("[DEBUG RDServerExport] delete_file="+delete_file);
			errlogger.log("[DEBUG RDServerExport] rdcharset="+rdcharset);
		}
		 
		// start export!
		boolean ret = false;	
		// The catch only rethrows, so any failure inside execute reaches the caller before any
		// response is written.
		try{		      
			ret = execute(mrdname,exportname, export_type,  params);
		  }	catch(Throwable ex){
			throw ex;
	     }

		// response...
		if(ret == false){
			// Code and message are whatever execute left in errCode and lastErrMsg.
			RDServerExportDaemonManager.errorOutput(out, getErrorCode(), getLastErrMsg(), user_agent);
			if(debug)
				out.println("export fail :" +"<font color=red> "+ getErrorCode() + getLastErrMsg()+"</font>");
		}else{		
			// The two branches differ only for the agent reply: with prefix P, "/a/b.pdf" gives
			// "0|P/a/b.pdf" and "a/b.pdf" also gives "0|P/a/b.pdf" because the slash is added
			// here.
			if(exportname.startsWith("/")){
				 //웹서비스
				if(user_agent.equals("ReportDesignerExportAgent"))
					out.println("0|" +linkUrlForApp + exportname);
				 //웹브라우저
				else{
					if( debug ){
						out.println("export ok");
					}else{ 

						// Content-Length is taken from the file on disk before streaming, so the
						// browser gets the exact size.
						File file = new File( getExportAbsPath() );
						response.setContentType("application/octet-stream");
						response.setHeader("Content-Disposition", "filename="+file.getName()+";");
						response.setHeader("Content-Length", ""+file.length());
						response.endHeader();

						// The file is deleted only when the copy finished without an exception and
						// delete_file is "1".
						boolean isSuccess = isTransported( new FileInputStream( file ), response.getOutputStream() );
            if(ret == true && isSuccess && delete_file != null && delete_file.equals("1"))
                new File(getExportAbsPath()).delete();
					}
				}	
			}else{
							 //웹서비스
				if(user_agent.equals("ReportDesignerExportAgent"))
					out.println("0|" +linkUrlForApp +"/"+  exportname);
				 //웹브라우저
				else{
					
					if( debug ){
						out.println("export ok");
					}else{ 

						// Same download path as above, for names without a leading slash.
						File file = new File( getExportAbsPath() );
						response.setContentType("application/octet-stream");
						response.setHeader("Content-Disposition", "filename="+file.getName()+";");
						response.setHeader("Content-Length", ""+file.length());
						response.endHeader();
						

						boolean isSuccess = isTransported( new FileInputStream( file ), response.getOutputStream() );

            if(ret == true && isSuccess && delete_file != null && delete_file.equals("1"))
                new File(getExportAbsPath()).delete();
					}
				}
			}
			
		}
	}

	/**
	 * Copies in 2048-byte chunks; any exception during the copy returns false, and the finally
	 * block closes both streams, which also closes the response output, letting a close failure
	 * escape as IOException.
	 */
	private boolean isTransported( InputStream in, OutputStream out ) throws IOException{

			BufferedInputStream bin = null;
			BufferedOutputStream bos = null;
			try{

				bin = new BufferedInputStream(in);
				bos = new BufferedOutputStream(out);

				byte[] buf = new byte[2048];
				int read = 0;

				while( ( read = bin.read(buf, 0, buf.length )) != -1 )
				{
					bos.write(buf, 0, read);
				}
			}catch( Exception e ){
				return false;
			}finally{
				bos.close();
				bin.close();
			}

			return true;
	}

	public String getParameters()
	{
		return this.params;
	}

	public String getMrdName()
	{
		return this.mrdname;
	}

	/**
	 * Maps codes "1" through "16" to type names; any other code returns "". export_type must be
	 * non-null, which execute_exportFile ensures.
	 */
	public String getExportType()
	{
		String ret = "";
		if(export_type.equals("1"))
			return "MRR";
		else if(export_type.equals("2"))
			return "XLS";
		else if(export_type.equals("3"))
			return "TXT";
		else if(export_type.equals("4"))
			return "MRRML";
		else if(export_type.equals("5"))
			return "PDF";
		else if(export_type.equals("6"))
			return "TIF";
		else if(export_type.equals("7"))
			return "BMP";
		else if(export_type.equals("8"))
			return "GIF";
		else if(export_type.equals("9"))
			return "JPG";
		else if(export_type.equals("10"))
			return "XML";
		else if(export_type.equals("11"))
			return "HWP";
		else if(export_type.equals("12"))
			return "HTML";
		else if(export_type.equals("13"))
			return "EMF";
		else if(export_type.equals("14"))
			return "RTF";
		else if(export_type.equals("15"))
			return "PPT";
		else if(export_type.equals("16"))
			return "DOC";

		return ret;
	}

	/**
	 * Groups type names into license categories, with the five image formats sharing 3; HTML, RTF
	 * and unknown types stay -1. The result of L.isSupportedExportLicense decides, and an
	 * exception leaves false with its text in lastErrMsg.
	 */
	private boolean checkExportLicense()
	{
		String extention = getExportType();
		int export_license_type = -1;
		if(extention.equals("MRR")) 
			export_license_type = 0;
		else if(extention.equals("XLS")) 
			export_license_type = 1;
		else if(extention.equals("PDF")) 
			export_license_type = 2;
		else if(extention.equals("BMP")
			|| extention.equals("GIF")
			|| extention.equals("JPG")
			|| extention.equals("TIF")
			|| extention.equals("EMF")) 
			export_license_type = 3;
		else if(extention.equals("HWP")) 
			export_license_type = 4;
		else if(extention.equals("PPT")) 
			export_license_type = 5;
		else if(extention.equals("DOC")) 
			export_license_type = 6;
		else if(extention.equals("TXT")) 
			export_license_type = 7;
		else if(extention.equals("MRRML")) 
			export_license_type = 8;
		else if(extention.equals("XML")) 
			export_license_type = 9;

		boolean ret = false;
		try{
			ret = L.isSupportedExportLicense(export_license_type);
		} catch (Exception ex) { 
			lastErrMsg = ex.toString(); 
			if( debug ) ex.printStackTrace(); 
		}

		return ret;
	}

	protected String getLastErrMsg() {
		return this.lastErrMsg;
	}
	private void setErrorCode(int errCode)
	{
		this.errCode = errCode;
	}
	protected int getErrorCode()
	{
		return this.errCode;
	}


	/**
	 * Returns true only when the export succeeded and, if mail was requested, the mail was sent;
	 * every false return sets lastErrMsg, and errCode too except in a few SSE reply shapes.
	 */
	public boolean execute(String mrdname, String exportname, String export_type, String params) throws Throwable
	{
		RdPropertyManager rp = RdPropertyManager.getInstance();
		
		boolean enable_local_mode = false;
		// A missing property keeps the external viewer path; only a case-insensitive "true"
		// selects SSEAdapter.
		if(rp.getProperty("server.useSSEmanager") != null )
			enable_local_mode = (rp.getProperty("server.useSSEmanager").toLowerCase().equals("true")) ? true : false;

		boolean ret = false;

		boolean isSendMail = false;
		String sendCd = "Unknown";
    
    // Mail goes out only when smtphost, sender and receiver are all non-empty; these must be
    // non-null, which execute_exportFile guarantees by defaulting them to "".
    if( !smtphost.equals("") && !sender.equals("") && !receiver.equals(""))
            isSendMail = true;
    
    // The optional log hook takes the text between the last "_" and the last "." of the file name:
    // "/out/report_A123.pdf" gives "A123"; a name with no "." throws inside the try and falls back
    // to "Unknown".
    if( CustomLib.isLoadedHanjin() ) {
      
      // 문서번호와 보낸시간은 [파일명].substring([파일명].lastIndexOf("/")+1) 로 찾을 수 있으며, [파일명].lastIndexOf("_") 와 [파일명].lastIndexOf(".")사이의 값은 전자결재 문서번호이다. 
       try {
         sendCd = exportname.substring(exportname.lastIndexOf("/")+1);
         sendCd = sendCd.substring(sendCd.lastIndexOf("_")+1, sendCd.lastIndexOf("."));
       } catch( Exception e ) {
         errlogger.log(getClass().getName(), "execute", e, 2);
         sendCd = "Unknown";
       }
			
			HanjinLog.requestedExport( isSendMail, sendCd);
		}
		
		// Names whose second character is ':' and names starting with \\ or // skip this check;
		// every other name must resolve inside the server directory, so "../x.pdf" is rejected
		// with code 3.
		if(exportname.charAt(1)!=':' && !exportname.startsWith("\\\\") && !exportname.startsWith("//")
				&& isUnderServerDir(RDUtil.getRDSERVER_DIR() +"/"+exportname) == false){
			lastErrMsg = "Invalid export path ( \""+exportname+"\")";
			setErrorCode(3);
			errlogger.log("RDServerExport", "execute(..)", "Invalid export path - \"" + exportname+"\"" , 0);
			return ret;
		}

		// In SSE mode the relative exportname is passed on, but the parent directory is created
		// here from the absolute path first.
		if(enable_local_mode)
		{
			if(exportname.charAt(1)==':'){
				export_file_abspath = exportname;
			}else{
				export_file_abspath = RDUtil.getRDSERVER_DIR() +"/"+exportname ;
			}

			if(new File(export_file_abspath).getParentFile().exists() == false)
				if(new File(export_file_abspath).getParentFile().mkdirs() == false){
					String pdir = new File(export_file_abspath).getParentFile().getAbsolutePath();
					pdir=RDUtil.replace(pdir,"\\","/");
					lastErrMsg = "Can't create directory ( \""+pdir+"\")";
					setErrorCode(3);
					errlogger.log("RDServerExport", "execute(..)", "Can't create directory - \"" + pdir+"\"" , 0);
					return ret;
				}

			SSEAdapter sadapater = new SSEAdapter();
			String retString = sadapater.S_Export( ""
					, "" /*request_id*/, "" /*sessiontID*/, mrdname, params, export_type, exportname,
					/*enc_type*/"");
			
			// A two-token reply whose first token is "0" is success with code 1; for three or more
			// tokens with first token "1", the second is the error code and the third the message,
			// e.g. "1|12|m" sets code 12. Other shapes return false without changing errCode, and
			// a non-numeric code token throws out of execute.
			StringTokenizer tokens = new StringTokenizer(retString, "|");
			int count = tokens.countTokens();
			if(count == 2){
				String success = tokens.nextToken();
				tokens.nextToken();
				if(success.equals("0")){
					ret = true;
					setErrorCode(1);
				}
			}
			else if( count >= 3) {

				String  success	=tokens.nextToken();
				String  errCode	=tokens.nextToken();
				String  errMsg =tokens.nextToken();
				if(success.equals("1")){
					setErrorCode(Integer.parseInt(errCode));
					lastErrMsg = "export engine process error ("+errMsg+")"+ errCode+":"+exportname;
				}
			}

		}else{					

			// Only the external viewer path checks the license; SSE mode does not.
			boolean license_check = checkExportLicense();
			if(license_check == false){
				lastErrMsg = getExportType() + " exporting is not permitted by license";
				setErrorCode(5);
				if(debug)
					System.out.println("loastErrMsg="+lastErrMsg);				

				return ret;
			}

			// check mrdfile
			if(mrdname.charAt(1)==':'){
				export_mrd_abspath = mrdname;
			}else{
				export_mrd_abspath = RDUtil.getRDSERVER_DIR() +"/"+mrdname ;
			}

			if(new File(export_mrd_abspath).exists() == false) {
				lastErrMsg = "FileNotFound - \"" + export_mrd_abspath+"\"";
				setErrorCode(2);
				errlogger.log("RDServerExport", "execute(..)", "FileNotFound (mrd)- \"" + export_mrd_abspath+"\"" , 0);
				return ret;
			}

			// check exportfile's parent 
			if(exportname.charAt(1)==':'){
				export_file_abspath = exportname;
				if(new File(export_file_abspath).getParentFile().exists() == false)
					if(new File(export_file_abspath).getParentFile().mkdirs() == false){
						String pdir = new File(export_file_abspath).getParentFile().getAbsolutePath();
						pdir=RDUtil.replace(pdir,"\\","/");
						lastErrMsg = "Can't create directory ( \""+pdir+"\")";
						setErrorCode(3);
						errlogger.log("RDServerExport", "execute(..)", "Can't create directory - \"" + pdir+"\"" , 0);
						return ret;
					}
			}else if(exportname.startsWith("\\\\") || exportname.startsWith("//")){
										

				// Backslashes become slashes, so "\\\\srv\\share\\a.pdf" becomes
				// "//srv/share/a.pdf"; a result starting with "///" is rejected with code 3.
				exportname = RDUtil.replace(exportname,"\\","/");
					
					if(exportname.startsWith("///")){
						lastErrMsg = "Please exactly input your path!";
						setErrorCode(3);
						errlogger.log("RDServerExport", "execute(..)", "Please exactly input your path ( "+exportname + " )" , 0);
						return ret;
					}
				export_file_abspath = exportname;
			}else{
				export_file_abspath = RDUtil.getRDSERVER_DIR() +"/"+exportname ;
				if(new File(export_file_abspath).getParentFile().exists() == false)
					if(new File(export_file_abspath).getParentFile().mkdirs() == false){
						String pdir = new File(export_file_abspath).getParentFile().getAbsolutePath();
						pdir=RDUtil.replace(pdir,"\\","/");
						lastErrMsg = "Can't create directory ( \""+pdir+"\")";
						setErrorCode(3);
						errlogger.log("RDServerExport", "execute(..)", "Can't create directory - \"" + pdir+"\"" , 0);
						return ret;
					}
			}

			// make command line.....
			FileOutputStream logfile = null;
			if(debug)
				logfile = new FileOutputStream(new File(export_file_abspath+".log"));

			// Builds "/rmessageboxshow [0] <params> /rserverrpt /rexport [<type>,<path>]";
			// exportAt marks where the bracketed export target begins.
			StringBuffer makeParams=new StringBuffer();
			makeParams.append("/rmessageboxshow [0] ");
			
			makeParams.append( params);

			makeParams.append(" /rserverrpt /rexport ");
			int exportAt = makeParams.length();
			makeParams.append("[");
			makeParams.append(export_type);
			makeParams.append(",");
			makeParams.append(export_file_abspath);
			makeParams.append("]");

			if(debug)
				log(">>START PARAMS: "+ makeParams.toString(),logfile);

			// make command line
			String cmd =  "\"" + viewer_abs_exepath + "\"" +" /p \"" + export_mrd_abspath + "\" " + makeParams.toString();
			// as an argument list: the viewer, the report and the export target are one argument each, the rest the viewer's switches
			Vector args = new Vector();
			args.add(viewer_abs_exepath);
			args.add("/p");
			args.add(export_mrd_abspath);
			// Everything before exportAt is split on whitespace into separate arguments, while the
			// export target stays one argument even if the path has spaces.
			StringTokenizer switches = new StringTokenizer(makeParams.substring(0, exportAt));
			while (switches.hasMoreTokens()) args.add(switches.nextToken());
			args.add(makeParams.substring(exportAt));

			if(debug) log(">>COMMAND LINE: " + cmd, logfile);
			
			// EXECUTE CMD 
			String retValues = "";
			String retErrors ="";
			Process process = null;
			BufferedReader err = null;
			BufferedReader in = null;
			try
			{
				Runtime rt = Runtime.getRuntime();			    			    			    			   
				// Passing an array starts the viewer directly without a shell, so no quoting from
				// cmd is involved; cmd is only used for logs.
				process = rt.exec((String[]) args.toArray(new String[args.size()]));
				in = new BufferedReader(new InputStreamReader( process.getInputStream() ));				
				
				String currentLine=null;
				// Standard output is read to the end before standard error, and lines are joined
				// without separators.
				while ((currentLine = in.readLine()) != null){
					retValues += currentLine;					
				}

		    retValues = retValues.trim();

				err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				currentLine="";
				while ((currentLine = err.readLine()) != null){
					retErrors += currentLine;
				}

		    retErrors = retErrors.trim();

				// Any output not starting with "1" is recorded with the report path, target,
				// command line and both outputs.
				if(retValues == null || retValues.startsWith("1") == false){
					RDExportErrorLogger exportErrorLogger = RDExportErrorLogger.getInstance();
					HashMap logInfo = new HashMap();
					logInfo.put("MRD_PATH", export_mrd_abspath);
					logInfo.put("EXPORT_FILE_PATH", export_file_abspath);
					logInfo.put("CMD_LINE", cmd);
					logInfo.put("VIEWER_RETURN_MSG", retValues);
					logInfo.put("STANDARD_ERROR_MSG", retErrors);
					exportErrorLogger.log(logInfo);
				}
				if(debug) log("Standard Output >> "+retValues, logfile);
				if(debug) log("Standard Error >> "+retErrors,logfile);
			}
			catch (Throwable e){
				lastErrMsg = e.toString();
				errlogger.log("RDServerExport", "execute(..)", e, 0);
				if(debug)
					e.printStackTrace();
				throw e;
			}finally{
				if( in != null )
					try{ in.close() ; }catch( Exception e ){} 

				if( err != null) 
					try{ err.close() ;}catch( Exception e ){} 

				if(logfile != null){
					log(">>EXPORT FINISHED: ret value="+ retValues + ", ret error="+ retErrors,logfile);
					logfile.close();
				}				
			}

			// parsing result 
			if(retValues.equals("1")){
				setErrorCode(1);
				ret = true;
        if( CustomLib.isLoadedHanjin()) {
          HanjinLog.exportSuccess(isSendMail, sendCd);
        }
			}else{
				int inx = retValues.indexOf("|");

				if(inx != -1){
					int tmp_errorcode = 0;
					try{
						tmp_errorcode = Integer.parseInt(retValues.substring(0, inx));
					}catch( Throwable ex ){
					}

					if(tmp_errorcode== -101){ 
						setErrorCode(1);
					}
					else if(tmp_errorcode== -102){
						setErrorCode(4);
					}
					else if(tmp_errorcode== -103){
						setErrorCode(1);
					}
					else if(tmp_errorcode== -104){
						setErrorCode(7);
					}else{
						setErrorCode(9999);
					}

					lastErrMsg = "export engine process error ("+retValues.substring(inx+1)+")";
          if( CustomLib.isLoadedHanjin()) {
            HanjinLog.exportFail(isSendMail, sendCd, lastErrMsg);
          }
				}else{
					// Without a "|" in the output, the message is built from the standard error
					// text.
					lastErrMsg = "export engine process error ("+retErrors+":"+retErrors +")";
          if( CustomLib.isLoadedHanjin()) {
            HanjinLog.exportFail(isSendMail, sendCd, lastErrMsg);
          }
				}
			}
		}

		// SEND MAIL in this point!
		if(ret == true){
			if(isSendMail)
			{
				RdMail m = new RdMail();
				boolean mret = false;	
				try{
					Vector receiverList = new Vector();
					// StringTokenizer skips empty pieces, so "a@x;;b@x;" yields two receivers.
					StringTokenizer receiver_tokens = new StringTokenizer(receiver,";");
					
					while(receiver_tokens.hasMoreTokens())
						receiverList.addElement(receiver_tokens.nextToken());

					Vector ccList = new Vector();
					if(carbon_copy != null && carbon_copy.equals("") == false){
						StringTokenizer cc_tokens = new StringTokenizer(carbon_copy,";");
						
						while(cc_tokens.hasMoreTokens())
							ccList.addElement(cc_tokens.nextToken());
					}
			
					Vector bccList = new Vector();
					if(blind_carbon_copy!= null && blind_carbon_copy.equals("") == false){
						StringTokenizer bcc_tokens = new StringTokenizer(blind_carbon_copy,";");
						
						while(bcc_tokens.hasMoreTokens())
							bccList.addElement(bcc_tokens.nextToken());
					}
			
					Vector attachList = new Vector();
					// The exported file is always the first attachment, followed by any
					// ";"-separated entries from attach_file.
					attachList.addElement(getExportAbsPath());

					StringTokenizer attach_tokens = new StringTokenizer(attachFile,";");
					
					while(attach_tokens.hasMoreTokens())
						attachList.addElement(attach_tokens.nextToken());
						
					// SETTING MAIL....
					m.setSMTP(smtphost,null,null);
					m.setFrom(sender, sender_name);
					m.setTo(receiverList);
					m.setCC(ccList);
					m.setBCC(bccList);
					m.setSubject(subject);
					// The signature is added to the content field after a blank line.
					if(signature!= null && signature.equals("") == false)
						content += "\r\n\r\n"+signature;
					m.setMailContentType(mailContentType);
					m.setAttacheFiles(attachList, content);
					mret = m.send();
				    
              // Deletion happens once the send attempt returns, whether or not it succeeded, and
              // the overall result becomes the send result.
              if(ret == true && delete_file != null && delete_file.equals("1"))
                  new File(getExportAbsPath()).delete();

          ret = mret;
          
          if( CustomLib.isLoadedHanjin() ) {
            HanjinLog.mailSendSuccess(sendCd);
          }
				} catch (Throwable e) {				
					// A mail exception also deletes the file when requested, returns false with
					// code 9999, and keeps the exception message.
					errlogger.log("RDServerExport", "execute-RdMail()", e, 0);
					mret = false;                 
                      if(ret == true && delete_file != null && delete_file.equals("1"))
                          new File(getExportAbsPath()).delete();
					ret = mret;
					setErrorCode(9999);
					lastErrMsg = e.getMessage();
          if( CustomLib.isLoadedHanjin()) {
            HanjinLog.mailSendFail(sendCd, lastErrMsg);
          }
				}				
			}
		}
		return ret;
	}
	
	/**
	 * Each line gets the date prefix and a "^@^" ending and is encoded with the platform default
	 * charset; a null stream is ignored and write errors are printed, not thrown.
	 */
	public void log(String msg, FileOutputStream log)
	{
		if(log != null){
			try{
				log.write(new String( d.format(new Date())+msg+"^@^\r\n" ).getBytes());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Null until execute resolves the target; for network paths it holds the slash-normalised
	 * name.
	 */
	public String getExportAbsPath()
	{
		return export_file_abspath;
	}
}
