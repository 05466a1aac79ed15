/*
 * Checks for, downloads and installs server updates from the update server named by the
 * update.serverurl property. checkLicense picks the remote file-list name and remote directory.
 * makeUpdateFileList downloads that list and saves it as update.log in the server directory.
 * updateServer then downloads every file named in update.log into a timestamped staging folder,
 * copies the staged tree over the server directory and deletes the staging folder. The fileList
 * and remoteDir fields stay empty until checkLicense returns true, so calling it first is what
 * gives the later URLs their path parts.
 */
package m2soft.rdsystem.server.upgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;
import m2soft.rdsystem.server.core.rddbagent.util.UpdataBackupPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.UtilFile;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.event.ErrorEvent;
import m2soft.rdsystem.server.master.event.ErrorListener;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.event.UpdateEvent;
import m2soft.rdsystem.server.master.event.UpdateListener;
import m2soft.rdsystem.server.master.manager.UpdateManager;
import m2soft.rdsystem.server.master.properties.Version;

public class UpdateManagerImpl implements UpdateManager {

	/**
	 * Path appended to update.serverurl to fetch the list of files to update; set only by
	 * checkLicense.
	 */
	private String fileList = "";
	
	/**
	 * Path placed between update.serverurl and each listed file name when updateServer builds
	 * download URLs; set only by checkLicense.
	 */
	private String remoteDir = "";
	
	
	/**
	 * Any exception from LocalInfo is logged and turned into a null return, so callers must handle
	 * null.
	 */
	public Version getLocalVersion() {
		try {
			LocalInfo info = new LocalInfo();
			return info.getVersion();
		} catch(Exception e) {
			RdLog.Log(this.getClass().getName(), "getLocalVersion", e, 2);
			return null;
		}
	}

	public Version getRemoteVersion() {
		try {
			RemoteInfo info = new RemoteInfo();
			return info.getVersion();
		} catch(Exception e) {
			RdLog.Log(this.getClass().getName(), "getRemoteVersion", e, 2);
			return null;
		}
	}
	
	/**
	 * A demo licence returns false and leaves fileList and remoteDir unchanged. Otherwise the
	 * Unicode or Korean list and directory are chosen and true is returned.
	 */
	public boolean checkLicense() {
		boolean ret = false;
		if( L.IsDemo()) {
			ret = false;
		} else if( L.isUnicodeVersion() ) {
			fileList = "/FileList_u.txt";
			remoteDir = "/LatestRDServer/Unicode/Normal/RDServer";
			ret =  true;
		} else {
			fileList = "/FileList.txt";
			remoteDir = "/LatestRDServer/Korean/Normal/RDServer";
			ret = true;
		}
		return ret;
	}

	/**
	 * Never returns null: an exception or a null list from RemoteInfo both end in an empty list,
	 * because the finally block runs on either path.
	 */
	public ArrayList getChangeList() {    
        ArrayList ar = null;
        try {
        	RemoteInfo info = new RemoteInfo();
        	ar = info.getChangeList();
		} catch(Exception e) {
			RdLog.Log(this.getClass().getName(), "getChangeList", e, 2);
		} finally {
			if(ar == null) {
				ar = new ArrayList();
			}			
		}
        return ar;
	}

	/**
	 * Each line of update.log becomes one entry in file order. A missing file or read error is
	 * logged, and the lines read before it are returned, possibly none.
	 */
	public ArrayList getUpdateList() {
        String fileName = "";
        ArrayList ar = new ArrayList();
        try {
        	String path = RDUtil.getRDSERVER_DIR() + "/update.log";
            BufferedReader in = new BufferedReader(new FileReader(path));
            fileName = in.readLine();
            while(fileName != null) {
                ar.add(fileName);
                fileName = in.readLine();
            }
        }catch(Exception e) {
			RdLog.Log(this.getClass().getName(), "getUpdateList", e, 2);
        }
        return ar;
	}
	
	public SyncResult makeUpdateFileList() {
		UpdataBackupPropertyManager up = UpdataBackupPropertyManager.getInstance();
		// With the Unicode build and a property value of X, this is X + "/FileList_u.txt"; with
		// the other build it is X + "/FileList.txt".
		String fileListUrl = up.getProperty("update.serverurl") +fileList;
		
		byte[] fileListBytes = null;
        try {
			URLData url = new URLData();
			fileListBytes = url.getBytes(fileListUrl);
		} catch(Exception e) {
			RdLog.Log(this.getClass().getName(), "makeUpdateFileList", e, 2);
			SyncResult sync = new SyncResult(false);
			sync.setObject(Message.get("UpdateManagerImpl_01"));
			return sync;
		}

		// A null or empty download fails the same way as a thrown one, so update.log is never
		// overwritten with an empty list.
		if(fileListBytes == null || fileListBytes.length == 0) {
			SyncResult sync = new SyncResult(false);
			sync.setObject(Message.get("UpdateManagerImpl_01"));
			return sync;			
		}
		       
        try{
        	String path = RDUtil.getRDSERVER_DIR() + "/update.log";
            // Replaces any earlier update.log; its lines become the list that updateServer and
            // getUpdateList read.
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(fileListBytes);
            fos.close();
        }catch(Exception e){
			RdLog.Log(this.getClass().getName(), "makeUpdateFileList", e, 2);
			SyncResult sync = new SyncResult(false);
			sync.setObject(Message.get("UpdateManagerImpl_02"));
			return sync;
        }
		return new SyncResult(true);
	}

	/**
	 * Progress and completion go to updateListener and failures to errorListener, so the method
	 * returns normally either way.
	 */
	public void updateServer(UpdateListener updateListener, ErrorListener errorListener) {
		String rdserverdir = RDUtil.getRDSERVER_DIR();
		BufferedReader in = null;
		UpdateEvent updateEvent = null;
        try {
        	String path = rdserverdir + "/update.log";
        	
        	File f = new File(path);
        	// Without a saved file list there is nothing to download, so the error is reported and
        	// no file is touched.
        	if(!f.exists()) {
        		ErrorEvent event = new ErrorEvent(this, Message.get("UpdateManagerImpl_02") + " [" + path + "]");
        		errorListener.errorOccurred(event);
        		return;
        	}
        	
    		UpdataBackupPropertyManager up = UpdataBackupPropertyManager.getInstance();
    		String serverurl = up.getProperty("update.serverurl") +remoteDir;
    		
        	in = new BufferedReader(new FileReader(path));
        	//local 변경
        	String subDir = Long.toString(System.currentTimeMillis());
            // Each line is appended as-is to both the URL and the staging path: the line
            // /lib/a.jar downloads serverurl + /lib/a.jar into updatedir/<millis>/lib/a.jar.
            String fileName = in.readLine();
            while(fileName != null) {
            	
            	//updateDir 한곳에 다운로드
            	updateEvent = new UpdateEvent(this, "download : "+fileName);
            	updateListener.updated(updateEvent);	            	
            	
	            String strUrl = serverurl + fileName;
				URLData url = new URLData();
				byte[] bytes = url.getBytes(strUrl);
				String localPath = rdserverdir + "/updatedir/" + subDir + fileName;
				// Files are only staged here. An exception during any download jumps to the catch,
				// so no installed file is replaced unless every listed file was fetched.
				UtilFile.copyByteToFile( bytes, localPath);
				
				//일단 rdagent.jsp 정보만 분석해 둡니다.
				if(fileName.indexOf("/rdagent.jsp") != -1) {
					// The agent configuration path is saved from the staged copy before that copy
					// is moved into place.
					UtilFile.saveRdAgentConfigPath(localPath, rdserverdir);
				}
            	
	            fileName = in.readLine();	            	
            }
            
            //최종파일 업데이트
            File updatedir = new File(rdserverdir + "/updatedir/" + subDir);
            // Absolute paths are passed so copyUpdateFiles can map each staged file to its
            // destination by replacing the staging-folder prefix.
            File[] files = updatedir.listFiles();
            for(int i=0; i<files.length; i++) {
            	this.copyUpdateFiles(files[i], new File(rdserverdir).getAbsolutePath(), updatedir.getAbsolutePath(), updateListener);
            }
            
            //업데이트 폴더 삭제
            UtilFile.deleteDirectory(updatedir);
            
        	// Complete is sent only after every staged file has been copied and the staging folder
        	// deleted.
        	updateEvent = new UpdateEvent(this, "Complete");
        	updateListener.updated(updateEvent);
            
        } catch(Exception e) {
			RdLog.Log(this.getClass().getName(), "updateServer", e, 2);
			// An exception thrown by the error listener is swallowed so that the finally block
			// still closes the reader.
			ErrorEvent event = new ErrorEvent(this, e.getMessage());
			try {
				errorListener.errorOccurred(event);
			} catch(Exception e2) {}
        } finally {
        	if(in != null) {
        		try{ in.close(); }catch(Exception e){}
        	}
        }
        
	}


	/**
	 * Walks the staged tree depth-first and copies each file to the matching place under
	 * rdserverdir. With updatedir /srv/updatedir/123 and rdserverdir /srv, the file
	 * /srv/updatedir/123/lib/a.jar goes to /srv/lib/a.jar.
	 */
	private void copyUpdateFiles(File f, String rdserverdir, String updatedir, UpdateListener updateListener) throws Exception {
		
		if(f.isDirectory()) {
			File[] files = f.listFiles();
			for(int i=0; i<files.length; i++) {
				copyUpdateFiles(files[i], rdserverdir, updatedir, updateListener);
			}			
		} else {
			//1. 파일복사
			String path = f.getAbsolutePath();
			String destPath = RDUtil.replace(path, updatedir, rdserverdir);
			
			//1.1 디렉토리 생성
			File destF = new File(destPath);
			File destParent = destF.getParentFile();
			String destParentPath = destParent.getAbsolutePath();
			// Creates missing parent folders so that files in new subfolders can be copied.
			RDUtil.checkingMakeDirectory(destParentPath);
			
			UpdateEvent updateEvent = new UpdateEvent(this, "update : "+destPath);
			updateListener.updated(updateEvent);
			
			UtilFile.copy(f, destF, true);
			
			//2. 추가로 rdserver.jar or rdmaster.jar 이면 lib 디렉토리도 변경해줘야 함.
			if( path.endsWith("rdserver.jar") ) {
				//lib 디렉토리에도 변경
				UtilFile.copy(f, new File(RDUtil.getRDSERVER_LIB_DIR() + "/rdserver.jar"), true);
			}
			// Both checks test the end of the full path separately, so a file ending in
			// rdmaster.jar in any subfolder is also copied to the lib directory.
			if( path.endsWith("rdmaster.jar") ) {
				//lib 디렉토리에도 변경
				UtilFile.copy(f, new File(RDUtil.getRDSERVER_LIB_DIR() + "/rdmaster.jar"), true);
			}
		}
	}

}
