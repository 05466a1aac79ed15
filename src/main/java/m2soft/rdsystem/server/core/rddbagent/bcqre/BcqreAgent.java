/*
 * Serves one request that downloads a report definition (.mrd) and its data from URLs given as
 * request parameters, stores both under a folder named by the RD ID, and streams them back to the
 * client. The constructor runs the whole service: checkServiceType parses the opcode,
 * getParameters validates the parameters for it, and process downloads, saves and writes. Replies
 * go through dout as an int status followed by either an error message or length-prefixed byte
 * blocks. Only opcode 0xAA does any work; any other integer opcode passes validation and produces
 * no output.
 */
package m2soft.rdsystem.server.core.rddbagent.bcqre;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import m2soft.rdsystem.server.RDDataOutputStream;
import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;
import m2soft.rdsystem.server.log.l.RdLog;

public class BcqreAgent {
	boolean iencodingFlag = false;
	boolean encodingFlag = false;
	RDHttpRequest req;
	RDHttpResponse res;
	RDOutputStream out = null;
	RDDataOutputStream dout = null;	
	/**
	 * Stays -1 until checkServiceType parses the request; the switches in getParameters and
	 * process read it afterwards.
	 */
	int opcode = -1;
	
	public static boolean debug = false;

	/**
	 * writeError sends FAIL as the status, while writeData writes the literal 1 that matches
	 * SUCCESS.
	 */
	private final int SUCCESS = 1;
	private final int FAIL = 0;
	
	String mrdUrl;
	String dataUrl;
	String mrdName;
	String dataName;
	String rdID;
	
	byte[] mrdBytes = null;
	byte[] dataBytes = null;
	byte[] matrixBytes = null;

	public BcqreAgent(RDOutputStream out, RDHttpResponse response, RDHttpRequest request, boolean iencoding,boolean oencoding) throws Exception {
		this.iencodingFlag = iencoding;
		this.encodingFlag = oencoding;
		this.req = request;
		this.res = response;
		this.out = out;
		// Every reply is written through this wrapper, so it must exist before requestService
		// runs.
		this.dout = new RDDataOutputStream(out);
		// The whole request is handled inside the constructor, so building the object is what
		// serves it.
		requestService();
	}

	private void requestService() throws Exception{
		try{
			//serviceType Check
			if(checkServiceType() == true && getParameters() == true)
				process();

		}catch(FileNotFoundException e){
			// Exceptions from any step are logged and turned into a FAIL reply instead of being
			// rethrown; a missing file gets a prefixed message.
			if (debug) e.printStackTrace();
			RdLog.Log(getClass().getName(), "requestService", e, 2);
			writeError("File Not Found!! \r" + e.getMessage() );
		}catch(Exception e){
			if (debug) e.printStackTrace();
			RdLog.Log(getClass().getName(), "requestService", e, 2);
			writeError(e.getMessage());
		}finally{
			// deleteFiles runs whether the request succeeded or not.
			deleteFiles();
		}
	}

	private boolean checkServiceType() throws Exception{		
		String stropcode = req.getParameter("opcode");		

		if(debug)
			System.out.println("[DEBUG BcqreAgent] opcode=   " + stropcode);

		// A missing or empty opcode, or one that is not a decimal integer, ends the request; "170"
		// is accepted as 0xAA, but "0xAA" itself fails parseInt.
		if( stropcode == null || stropcode.equals("") ){
			writeError("Invalid opcode!");
			return false;
		}

		try {
			opcode = Integer.parseInt(stropcode);
		} catch(NumberFormatException e) {
			writeError("Invalid opcode!");
			return false;
		}	

		return true;
	}
	
	private boolean getParameters() throws Exception {
		switch(opcode){
			case 0xAA :
				mrdUrl = req.getParameter("mrdurl");
				dataUrl = req.getParameter("dataurl");
				rdID = req.getParameter("RDID");
				
				if(debug){
					System.out.println("[DEBUG BcqreAgent] mrdUrl= " + mrdUrl);
					System.out.println("[DEBUG BcqreAgent] dataUrl= " + dataUrl);
					System.out.println("[DEBUG BcqreAgent] RDID= " + rdID);
				}
				
				// Each check writes an error and returns false at the first missing or bad
				// parameter.
				if( mrdUrl == null || mrdUrl.equals("") ) {
					writeError("Invalid Mrd Url!\r" + mrdUrl);
					return false;
				}					
				
				// The suffix test ignores case, so "Report.MRD" passes.
				if( mrdUrl.toLowerCase().endsWith(".mrd") == false ) {
					writeError("Invalid Mrd Url!\r" + mrdUrl);
					return false;
				}

				// Backslashes become slashes so lastIndexOf('/') finds the file name; for
				// "reports\pay.mrd" mrdName becomes "pay.mrd".
				mrdUrl = RDUtil.replace(mrdUrl, "\\", "/");					
				mrdName = mrdUrl.substring(mrdUrl.lastIndexOf('/') + 1);	
				
				if( dataUrl == null || dataUrl.equals("") ) {
					writeError("Invalid Data Url!");
					return false;
				}	
				
				// The data is saved under the report name with .txt in place of .mrd, e.g. pay.mrd
				// gives pay.txt; dataUrl itself is only checked for presence.
				dataName = RDUtil.replace(mrdName, ".mrd", ".txt");				
				
				if( rdID == null || rdID.equals("") ) {
					writeError("Invalid RD ID!");
					return false;
				}
				break;
		}
		return true;
	}

	private void process() throws Exception{
		switch(opcode){
			case 0xAA :		// For BCQRE				
				//Download mrd and Save	
				downloadMrd();
				// A null download stops the request; the mrd is saved before the data is fetched,
				// so a data failure still leaves the mrd on disk.
				if(mrdBytes == null){
					writeError("Fail get mrd file!!");
					return;
				}
				saveFile(mrdBytes, mrdName);
				
				//Download data
				downloadData();
				if(dataBytes == null){
					writeError("Fail get data file!!");
					return;
				}
				saveFile(dataBytes, dataName);
				
				// Runs after both files have been downloaded and passed to saveFile.
				writeData();
				break;
		}
	}
	
	private void downloadMrd() throws Exception {
		URLData url = new URLData();
		// URLData returns the whole body in memory; a null result is handled by process.
		mrdBytes = url.getBytes(mrdUrl);
	}
	
	private void downloadData() throws Exception {
		URLData url = new URLData();
		dataBytes = url.getBytes(dataUrl);
	}
	
	private void getMatrix() throws Exception {
		
	}
	
	/**
	 * Writes data to webpath/mrdpath/bcqre/rdID/fileName, taking both roots from the RD property
	 * file and loading that file first if the manager is not yet initialised.
	 */
	private void saveFile(byte[] data, String fileName) throws Exception {
		RdPropertyManager rp = null;
		rp = RdPropertyManager.getInstance();
		
		// If initialisation fails, the error is sent to the client and this call returns without
		// writing.
		if(rp == null) {						
			try {
				RdPropertyManager.init(RDUtil.getRdPropPath());
			} catch(Exception e) {
				if (debug) e.printStackTrace();
				RdLog.Log(getClass().getName(), "saveFile", e, 2);
				writeError(e.getMessage());
				return;
			}
			rp = RdPropertyManager.getInstance();
		}		
		
		String reportAbsPath = rp.getProperty("server.webpath") + File.separator + rp.getProperty("server.mrdpath");						
		String tempMrdPath = reportAbsPath + File.separator + "bcqre" + File.separator + rdID;
		// Canonical paths resolve ".." and links, so an rdID such as "../x" that lands outside the
		// bcqre folder is refused; the trailing separator also keeps a sibling like "bcqre2" from
		// matching.
		String bcqreBasePath = new File(reportAbsPath + File.separator + "bcqre").getCanonicalPath() + File.separator;
		if( new File(tempMrdPath).getCanonicalPath().startsWith(bcqreBasePath) == false )
			throw new Exception("Invalid RD ID!");
		
		// The RD ID folder is created if needed before the file is opened.
		RDUtil.checkingMakeDirectory(tempMrdPath);
		
		// An existing file of the same name is overwritten.
		FileOutputStream fos = new FileOutputStream(tempMrdPath + File.separator + fileName);
		fos.write(data);
		fos.close();
	}
	
	private void writeData() throws Exception{
		// Reply layout: status 1, then for each non-null array its length followed by its bytes,
		// in mrd, data, matrix order; the client must read them in that order.
		dout.print(1);
		
		if(mrdBytes != null) {
			if(debug)
				System.out.println("[DEBUG BcqreAgent] Write mrd File !! filesize= " + mrdBytes.length);
			
			dout.print(mrdBytes.length);			
			dout.print(mrdBytes);
		}			
		
		if(dataBytes != null) {
			if(debug)
				System.out.println("[DEBUG BcqreAgent] Write data File !! filesize= " + dataBytes.length);
			
			dout.print(dataBytes.length);			
			dout.print(dataBytes);
		}	
		
		if(matrixBytes != null) {
			if(debug)
				System.out.println("[DEBUG BcqreAgent] Write matrix File !! filesize= " + matrixBytes.length);
			
			dout.print(matrixBytes.length);			
			dout.print(matrixBytes);
		}			
	}

	private void writeError(String msg) throws Exception{
		dout.print(FAIL);		
		// The message is encoded with the platform default charset.
		dout.print(msg.getBytes());
	}

	private void deleteFiles(){

	}
}
