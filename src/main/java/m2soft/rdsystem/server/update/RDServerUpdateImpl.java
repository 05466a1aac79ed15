/*
 * Updates an installed server by downloading a '|'-separated list of files from a remote update
 * source into local directories, backing up any file it is about to overwrite. The constructor
 * writes a default update/backup properties file if none exists, finding the install directory
 * through the server.webpath property or the setup config. getLocalInfo and getRemoteInfo fill the
 * localInfo and remoteInfo fields, which are null until then and are used by setUpdateInfo,
 * hasUpdate, getUpdateDestFileName and update(int). update(int) picks one file by position and
 * update(String, String) makes its directories, backs it up, streams it and counts down
 * updatefilenum. Progress and result are read through the shared size, count and message fields
 * while an UpdateRun started by startUpdateRun works.
 */
package m2soft.rdsystem.server.update;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.properties.KeyNotFoundException;
import m2soft.rdsystem.server.master.properties.PropertiesFileNotFoundException;

public class RDServerUpdateImpl{

	/**
	 * hasUpdate stores bare message keys here, while getLocalInfo and hasUpdate's missing-jar
	 * branch store text already resolved through Message.get.
	 */
	private String errormessage;
	private String updateinfo;
	private String language;
	private String returnmessage;
	private String prepathcheckmessage;
	private String updatedestfilename;
	private String rdserverLocation;
	
	private boolean backupcheck;
	private boolean pdatecomplete;
	private boolean appUpdate;
	private boolean update;
	private boolean updatesuccess;
	
	private boolean updatecomplete;
	
	/**
	 * totalfilesize comes from the remote info; downfilesize sums finished files and
	 * downprocessfilesize holds the bytes written so far of the current file, and getDownFileSize
	 * adds the two.
	 */
	private long totalfilesize;	
	private long downprocessfilesize;
	private long downfilesize;	
	
	/**
	 * updatefilenum starts equal to filenum in getRemoteInfo and drops by one per successful
	 * download; update(int) marks success once it reaches zero or below.
	 */
	private int updatefilenum;
	private int filenum;
	
	private LocalInfo localInfo;
	private RemoteInfo remoteInfo;
	private Backup backup;
	
	public RDServerUpdateImpl(){
		
		this.errormessage = "";
		this.updateinfo = "";
		this.language = "";
		this.returnmessage = "";
		this.prepathcheckmessage = "";
		this.updatedestfilename = "";
		this.rdserverLocation = "";
		
		this.backupcheck = false;
		this.pdatecomplete = false;
		this.appUpdate = false;
		this.update = false;
		this.updatesuccess = false;
		
		this.updatecomplete = false;
		
		this.totalfilesize = 0;	
		this.downprocessfilesize = 0;
		this.downfilesize = 0;	
		
		this.updatefilenum = 0;
		this.filenum = 0;
		
		this.localInfo = null;
		this.remoteInfo = null;
		this.backup = null;
		
		// Exceptions are swallowed, so construction succeeds even when the location cannot be
		// found or the file cannot be written.
		try {
			File f = new File(RDUtil.getUpdateBackupPropPath());
			if(!f.exists()) {
				searchRDServerLocation();
				makeUpdateBackupProperties();				
			}
		} catch(Exception e) {			
		}
		
	}
	
	/**
	 * Tries server.webpath plus "/RDServer", then the RDSERVER_DIR line of the setup config; the
	 * field is set only when bin/rdserver.jar exists under the result, otherwise it keeps its
	 * previous value.
	 */
	public void searchRDServerLocation() {
		
		String rdserverLocation = "";
		
		try {
			
			// server.webpath
			RdPropertyManager pm = RdPropertyManager.getInstance();
	        // With no manager instance yet, it is initialised from the update backup properties
	        // path before server.webpath is read.
	        if (pm == null) {
	        	RdPropertyManager.init(RDUtil.getUpdateBackupPropPath());
	            pm = RdPropertyManager.getInstance();
	        }
	        
	        // Backslashes become slashes, so a webpath of "C:\web" gives "C:/web/RDServer".
	        rdserverLocation = (pm.getProperty("server.webpath").replace('\\', '/')) + "/RDServer";
	        
	        File f = new File(rdserverLocation + "/bin/rdserver.jar");
	        
	        if(!f.exists()) {
	        	rdserverLocation = "";
	        }
	        
		}catch (Exception e){
			rdserverLocation = "";
			e.printStackTrace();
		}
		
		if(rdserverLocation.equals("")) {
			
			// setup config: RDSERVER_DIR entry
			File f = new File(RDUtil.getRDServerSetupConfig());
			
			if(f.exists()) {	
				
				BufferedReader in = null;
				
				try {
					String qrystr = "";
					in = new BufferedReader(new FileReader(RDUtil.getRDServerSetupConfig()));
					
					while( (qrystr = in.readLine()) != null ){
						// A line with '#' anywhere in it is skipped; the value is everything after
						// the first '=', untrimmed, so "RDSERVER_DIR=/opt/rd" gives "/opt/rd".
						if(qrystr.indexOf("#") == -1) {
		    				if(qrystr.indexOf("RDSERVER_DIR")!=-1) {
		    					rdserverLocation = qrystr.substring(qrystr.indexOf("=")+1, qrystr.length());
		    					break;
		    				}
		    			}						
					}
										
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					try {
						if(in != null) {in.close();}
					} catch(Exception ce) {}
				}
			}
		}
		
		// ".." resolves to the grandparent of the working directory: with /opt/x/RDServer/bin as
		// working directory the absolute path is "/opt/x/RDServer/bin/.", and two getParent calls
		// give "/opt/x/RDServer".
		if(rdserverLocation.equals("..")) {
			rdserverLocation = new File(".").getAbsolutePath();
			rdserverLocation = new File(rdserverLocation).getParent();
			rdserverLocation = new File(rdserverLocation).getParent();			
		}
		
		rdserverLocation = rdserverLocation.replace('\\', '/');		
		File f = new File(rdserverLocation + "/bin/rdserver.jar");
        
        if(f.exists()) {
        	setRDServerLocation(rdserverLocation);
        }
	}
	
    /**
     * Overwrites the properties file with defaults built from the current location; if no location
     * was found the paths begin at the root, e.g. "update.path=/backup/UpdateBackup".
     */
    public void makeUpdateBackupProperties() {

    	BufferedWriter fout = null;		

        try {
			
        	fout = new BufferedWriter(new FileWriter(RDUtil.getUpdateBackupPropPath(), false));
        	
        	fout.write("## RDServer location(Absolute Path)\n");
        	fout.write("server.location=" + getRDServerLocation() + "\n\n");
        	
        	fout.write("## update backup target directory\n");
        	fout.write("update.path=" + getRDServerLocation() + "/backup/UpdateBackup\n\n");
			fout.write("## maximum directory of update backup target directory\n");
			fout.write("update.maxdirectory=10\n\n");
			fout.write("## auto update\n");
			fout.write("update.auto=false\n\n");
			fout.write("## auto update time\n");
			fout.write("update.autotime=0\n\n");
			
        	fout.write("## backup backup target directory\n");
        	fout.write("backup.path=" + getRDServerLocation() + "/backup/All\n\n");
			fout.write("## maximum directory of backup target directory\n");
			fout.write("backup.maxdirectory=10\n\n");
			fout.write("## auto backup\n");
			fout.write("backup.auto=false\n\n");
			fout.write("## auto backup\n");
			fout.write("backup.autotime=0\n\n");
			
			fout.flush();		
        	fout.close();		
        	
        	System.out.println(RDUtil.getUpdateBackupPropPath() + " file create complete!!");
		}catch (Exception e) {
			e.printStackTrace();
		}
        finally { 
        	try {
        		if(fout != null) fout.close();
        	} catch(Exception ce) {}
        }
    }    
	
	/**
	 * Each call builds a fresh RemoteInfo and resets the download countdown to the remote file
	 * count.
	 */
	public RemoteInfo getRemoteInfo(String language) {
		
		remoteInfo = new RemoteInfo(language);
		
		setFileNum(remoteInfo.getFileNum());
		setUpdateFileNum(filenum);
		setTotalFileSize(remoteInfo.getTotalfilesize());
		
		return remoteInfo;
	}
	
	/**
	 * Throws PropertiesFileNotFoundException when the properties file is missing; with appUpdate
	 * set, an empty jar path throws KeyNotFoundException, while without it only the error message
	 * is set and localInfo is still returned.
	 */
	public LocalInfo getLocalInfo() throws KeyNotFoundException, PropertiesFileNotFoundException, Exception {
		
		String jarpath = null;
		
		localInfo = new LocalInfo();
		
		File f = new File(RDUtil.getUpdateBackupPropPath());
		if(!f.exists()) {
			PropertiesFileNotFoundException ex = new PropertiesFileNotFoundException();
			ex.setPropertiesFileName("updatebackup.properties");
			
			ex.setMessage( RDUtil.getUpdateBackupPropPath() + Message.get("solve3") + RDUtil.getPropDir() + Message.get("solve3-1") + RDUtil.getPropDir() + Message.get("solve3-1") );
			throw ex;
		}
		
		try{
			if(getAppUpdate()) {
				localInfo.setAppUpdate(true);
				localInfo.setRDDBAgentjarPath();	
			}				
		}catch(Exception e){
			e.printStackTrace();
		}
		
		jarpath = localInfo.getRDDBAgentjarPath();
		
		if( jarpath != null && !jarpath.equals("") ){			
			localInfo.setLocalInfo();
		}
		else {		
			
			if(getAppUpdate()){
				KeyNotFoundException ex = new KeyNotFoundException();
				
				if( localInfo.getWASInstallPath().equals("") ){
					ex.setPropertiesFileName("updatebackup.properties");
        	   		ex.setKey("server.location");					
					ex.setMessage(RDUtil.getUpdateBackupPropPath() + Message.get("RDServerUpdateImpl_hasUpdate_13") + "\n" + Message.get("solve0") + " : " + Message.get("solve2") );
        	   	}
        		else{
        			ex.setPropertiesFileName("updatebackup.properties");
        	   		ex.setKey("server.location");					
        			ex.setMessage(localInfo.getWASInstallPath()+ "/bin " + Message.get("RDServerUpdateImpl_hasUpdate_12") + "\n" + Message.get("solve0") + " : " + Message.get("solve2") );
        		}

				throw ex;
			}
			else{
				setErrorMessage(localInfo.getWASInstallPath() + " " + Message.get("RDServerUpdateImpl_hasUpdate_01"));
			}
		}
		
		setLanguage(localInfo.getLanguage());
		
		return localInfo;
	}
    
    /**
     * If the local subject list is no longer than the remote one, only the remote entries past the
     * local count are kept; otherwise the whole remote list is used.
     */
    public void setUpdateInfo() {
    	
    	String lInfo = getSubjectInfo( localInfo.getThisVersionInfo() );
    	String rInfo = getSubjectInfo( remoteInfo.getThisVersionInfo() );
    	
    	try{
    		if( lInfo.length() <= rInfo.length() ){
    			setUpdateInfo( getAppendInfo(lInfo, rInfo) );	
    		}
    		else{
    			setUpdateInfo( rInfo );
    		}
    	}catch(Exception e){ 
    		setUpdateInfo( rInfo );	
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * From each '|' token takes the text after the last '[' up to one character before the first
     * ':', so "a[Fix :x]" gives "Fix"; with no usable ':' the substring throws and the text up to
     * the last ']' is used, so "[Fix]" gives "Fix".
     */
    public String getSubjectInfo(String data){
    	
    	String info = "";
    	String temp = "";
    	
    	StringTokenizer dataSt = new StringTokenizer(data, "|");
    	
    	while(dataSt.hasMoreElements()){
    		
    		temp = dataSt.nextToken();
    		
    		try{
    			info += temp.substring(temp.lastIndexOf("[")+1, temp.indexOf(":")-1) + ", ";
    		}catch(Exception e){
    			info += temp.substring(temp.lastIndexOf("[")+1, temp.lastIndexOf("]")) + ", ";
    		}
    		
    	}
    	
    	try{
    		// Drops the trailing ", "; on empty input the substring throws and "" is returned.
    		info = info.substring(0, info.length()-2);
    	}catch(Exception e){}
    	
    	return info;
    	
    }
    
    /**
     * Counts local tokens and returns the remote tokens after that count: local "A, B" and remote
     * "A, B, C, D" give lCount 2, and tokens 3 and 4 are joined as " C, D", keeping their leading
     * spaces.
     */
    public String getAppendInfo(String lInfo, String rInfo){
    	
    	int lCount = 0;
    	int rCount = 0;
    	String info = "";
    	String temp = "";
    	
    	StringTokenizer localSt = new StringTokenizer(lInfo, ",");
    	StringTokenizer remoteSt = new StringTokenizer(rInfo, ",");
    	
    	while( localSt.hasMoreElements() ) {
    		localSt.nextElement();
    		lCount++;
    	}
    	
    	while( remoteSt.hasMoreElements() ) {
    		
    		temp = remoteSt.nextToken();
    		
    		if( lCount < ++rCount)
    			info += temp + ",";
    	}
    	
    	try{
    		info = info.substring(0, info.length()-1);   	   			
    	}catch(Exception e){}
    	
    	return info;
    }    
    
	/**
	 * Each failed precondition stores its message key and leaves the update flag as it was; only
	 * the all-pass branch sets it true.
	 */
	public boolean hasUpdate() {		
		
		if(remoteInfo.isSmartUpdateiniExists()){
	 		
			 if(remoteInfo.IsAlive()) {
				 
				 if(localInfo.isjarfileExists()) 
	    		 {
					 if(localInfo.isalive()){						 	
						 setUpdate(true);	
					 }
					 else{
			   	   		setErrorMessage("RDServerUpdateImpl_hasUpdate_02");		   	    		
			   	   	}	 					
	    		 }					
				 else 
				 {		
					setErrorMessage(localInfo.getWASInstallPath() + " " + Message.get("RDServerUpdateImpl_hasUpdate_01"));
				 }																		
			 }
			 else {		
				 setErrorMessage("RDServerUpdateImpl_hasUpdate_04");
			 }						
		}			
		else {
			 setErrorMessage("RDServerUpdateImpl_hasUpdate_03");
		}				
		
		if( getUpdate() == false )
			return getUpdate();		
		
		// version check
		if(!remoteInfo.isMasterVersionUpdate()) {
			
			int rv = (int)remoteInfo.getVersion();
			int lv = (int)localInfo.getVersion();
			
			if( rv != lv) {
				setUpdate(false);
				setErrorMessage("RDServerUpdateImpl_hasUpdate_05");		
			}				
		}	
		
		return getUpdate();			
	}	
	
	/**
	 * front is a 1-based position in the remote file list; a token whose hashCode is 13, or a
	 * position past the end, leaves dest empty, and the message suffix is appended in every case.
	 */
	public String getUpdateDestFileName(int front){
		
		StringTokenizer files = new StringTokenizer(remoteInfo.getFileName(), "|");		
		
		String dest = "";
		String temp = "";
		
		int count = 0;
		
		while (files.hasMoreTokens()) 
		{
			temp = files.nextToken();
			
			if(front == ++count)
			{
				if(temp.hashCode()!=13) {
					
					// A jar entry keeps only its file name under the jar path ("lib/a.jar" becomes
					// jarPath + "/a.jar"), while other entries keep their relative path under the
					// web path.
					if(temp.indexOf(".jar")>-1) 
					{	
						temp = temp.substring(temp.lastIndexOf("/")+1, temp.length());
						dest = localInfo.getRDDBAgentjarPath() + "/" + temp;
					}
					else
					{
						dest = localInfo.getWebPath() + "/" + temp;
					}
				}		
				
				break;					 
			}						
		}
		
		dest += Message.get("RDServerUpdateImpl_hasUpdate_08");
		
		return dest;
	}
	
	public String update(int front) {
		
		StringTokenizer files = new StringTokenizer(remoteInfo.getFileName(), "|");
		
		String sour = "";
		String dest = "";		
		String temp = "";
		
		int count = 0;
		
		// A position of 0 drops the backup so the next overwritten file opens a new backup folder;
		// since count starts at 1, no token matches 0 and nothing is downloaded.
		if(front == 0) {
			backup = null;	
		}		
		
		while (files.hasMoreTokens()) {
			
			temp = files.nextToken();
			
			if (front == ++count) 
			{
				if (temp.hashCode() != 13) 
				{
					// The source URL keeps the full relative token, even for jar entries whose
					// destination uses only the file name.
					sour = RemoteInfo.SMARTUPDATE_URL + "/" + temp;

					if (temp.indexOf(".jar") > -1) {
						temp = temp.substring(temp.lastIndexOf("/") + 1,
								temp.length());
						dest = localInfo.getRDDBAgentjarPath() + "/" + temp;
					} else {
						dest = localInfo.getWebPath() + "/" + temp;
					}

					setUpdateDestFileName(dest);
					update(sour, dest);
				}				
				break;
			}
		}
		
		// all files processed
		if(getUpdateFileNum() <= 0){		
			setUpdateSuccess(true);
		}

		return getReturnMessage();
	}
	
    /**
     * Returns false with the path and an HTML-bold message in returnmessage when the directory or
     * backup step fails or the download throws; the countdown drops only on a completed download.
     */
    public boolean update(String sour, String dest) {

    	setPrePathCheckMessage("");
 	   	boolean precheck = false;
 	   				
		try{
			precheck = prePathCheck(dest);			
		}
		catch(Exception e){
			RdLog.Log("RDServerUpdateImpl", "update()", e.toString(), 0);
			setReturnMessage(dest + "  <b>" + getPrePathCheckMessage() + "</b>");
			return false;			
		}
		
    	if(!precheck){
			setReturnMessage(dest + "  <b>" + getPrePathCheckMessage() + "</b>");
			return false;
    	}
    	if(precheck){
			
			URL u = null;
			InputStream in = null;
			FileOutputStream out = null;
			
			try {
				
				int p = -1;
				// Copies in 1024-byte chunks, flushing after each and sleeping 5 ms, so another
				// thread polling getDownFileSize sees steady progress.
				byte[] buff = new byte[1024];
				
				File df = new File(dest);					
				u = new URL(sour);
				in = u.openStream();
				out = new FileOutputStream(dest);
				
				while( (p=in.read(buff)) != -1) { 
			     	out.write(buff, 0, p); 
			     	out.flush();
			     	
			     	// The file length after the flush equals the bytes written so far for this
			     	// file.
			     	downprocessfilesize = df.length();
			     	
			     	try{				     		
			     		Thread.sleep(5);
			     	}catch(Exception e){
			     		e.printStackTrace();
			     	}
			    }	
				// The finished file's size moves into downfilesize and the in-progress count is
				// cleared, so the sum seen by getDownFileSize does not double count.
				setDownFileSize(downfilesize + downprocessfilesize);				
				downprocessfilesize = 0;
			}
			catch (Exception e) {
				RdLog.Log("RDServerUpdateImpl", "update()", e.toString(), 0);
				setReturnMessage(dest + "  <b>" + Message.get("RDServerUpdateImpl_hasUpdate_06") + "</b>");
				return false;
			}
			finally{
				try {
					in.close(); 
					out.close();
				} catch(Exception e) {}
			}	
    	}

 	   setReturnMessage(dest + "  <b>" + Message.get("RDServerUpdateImpl_hasUpdate_07") + "</b>");
 	   int tempNum = getUpdateFileNum();
 	   tempNum--;
 	   setUpdateFileNum(tempNum);
 	   return true;
    }
    
    public long getDownFileSize() {
    	return downfilesize + downprocessfilesize;
    }
    
    public void setDownFileSize(long downfilesize) {
    	this.downfilesize = downfilesize;
    }
        

	public boolean prePathCheck(String dest) throws Exception{
		
		if(!checkDirectory(dest)){
			setPrePathCheckMessage(Message.get("RDServerUpdateImpl_hasUpdate_10"));
			return false;
		}
		else if(!backupFile(dest)){
			setPrePathCheckMessage(Message.get("RDServerUpdateImpl_hasUpdate_11"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Walks dest one character at a time and creates each prefix that ends in '/' as a single
	 * directory, so "/a/b/c.txt" creates "/", "/a/" and "/a/b/" in order; then only the parent up
	 * to the last '/' must exist.
	 */
	public boolean checkDirectory(String dest) throws Exception { 		 
    	
		String temp_dest = "";
    	for(int i=0; i<=dest.length()-1; i++) 
		{			  	
			temp_dest += dest.substring(i,i+1);
			if( dest.substring(i,i+1).equals("/") )
			{	
				File f = new File(temp_dest);
				if(!f.exists()) 
				{		
					f.mkdir();
				}
			}			
		}		
    	File f = new File( dest.substring(0, dest.lastIndexOf("/")) );
    	if (!f.exists())
    	{
    		return false;
    	}
		
		return true; 
	}
    
	/**
	 * Only an existing file is backed up; one Backup is created lazily and reused for later files
	 * until update(0) clears it, and the method returns true unless something throws.
	 */
	public boolean backupFile(String dest) throws Exception { 		 
    	
		File f = new File(dest);
        if(f.exists())
        {			
			if(backup == null) {
				backup = new Backup();
				backup.isUpdate = true;
				backup.makeFolder();
	 			backup.setProp_rdpath();			
			}
			backup.startBackup(dest);        
        }
		return true; 
	}
    
	/**
	 * The resets apply to this object, while the started UpdateRun receives ru.
	 */
	public void startUpdateRun(RDServerUpdateImpl ru) 
    {
		setDownFileSize(0);
		setUpdateDestFileName("");
		setUpdateComplete(false);
		setBackUpCheck(true);
		setReturnMessage("");
		
		UpdateRun updaterun = new UpdateRun(ru);
		updaterun.start();
		
    }

	public String getErrorMessage() {return errormessage;}	
	private void setErrorMessage(String errormessage) {this.errormessage = errormessage;}
	
	public String getUpdateInfo() {return updateinfo;}
	private void setUpdateInfo(String updateinfo) {this.updateinfo = updateinfo;}

	public String getLanguage() {return language;}	
	private void setLanguage(String language) {this.language = language;}
	
	public String getReturnMessage() {return returnmessage;}
	private void setReturnMessage(String returnmessage) {this.returnmessage = returnmessage;}

	public String getPrePathCheckMessage() {return prepathcheckmessage;}		
	private void setPrePathCheckMessage(String prepathcheckmessage) {this.prepathcheckmessage = prepathcheckmessage;}
	
	public String getUpdateDestFileName() {return updatedestfilename;}
	private void setUpdateDestFileName(String updatedestfilename) {this.updatedestfilename = updatedestfilename;}
		
	public int getUpdateFileNum() {return updatefilenum;}
	private void setUpdateFileNum(int updatefilenum) {this.updatefilenum = updatefilenum;}
	
	public int getFileNum() {return filenum;}
	private void setFileNum(int filenum) {this.filenum = filenum;}	
	
	public boolean getBackUpCheck() {return backupcheck;}
	private void setBackUpCheck(boolean backupcheck) {this.backupcheck = backupcheck;}

	public boolean getUpdatComplete() { return updatecomplete;	}
	public void setUpdateComplete(boolean updatecomplete) { this.updatecomplete = updatecomplete; }

	public void setRDServerLocation(String rdserverLocation) {this.rdserverLocation = rdserverLocation;}
	public String getRDServerLocation() {return rdserverLocation;}
	
	public void setAppUpdate(boolean appUpdate) {
		this.appUpdate = appUpdate;
	}
	public boolean getAppUpdate() {
		return appUpdate;
	}
	
    public void setTotalFileSize(long totalfilesize) {
    	this.totalfilesize = totalfilesize;
    }   
    public long getTotalFileSize() {
    	return totalfilesize;
    }
    
    public void setUpdate(boolean update) {this.update = update;}
    public boolean getUpdate() {return update;}
    
    public boolean getUpdateSuccess(){ return updatesuccess; }	
    public void setUpdateSuccess(boolean updatesuccess) { this.updatesuccess = updatesuccess; }  
	
}
