/*
 * Manages report files and folders for a scheduling client under one root, reportAbsPath + "/mrd".
 * It lists files, uploads, downloads and deletes them, creates, deletes and renames folders, and
 * reads or edits the users of each folder. Each request turns a client-relative path into an
 * absolute one under that root, and most operations check it with isUnderMrdRoot before touching
 * disk. The docinfo setting picks one of two metadata stores: BeansFileDescription and
 * BeansDirAuthentication when it is "no", otherwise FileDescription and Directoryauthorization,
 * which also take the service name. Metadata is updated only after the matching disk step reports
 * success.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.ScheduleFileManager;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;

public class ScheduleFileManagerImpl implements ScheduleFileManager {
	/**
	 * One property manager, shared by every instance and by the static path check.
	 */
	static RdPropertyManager rp = RdPropertyManager.getInstance();
	/**
	 * Stays empty until an instance is constructed; each constructor call overwrites it for all
	 * instances, because isUnderMrdRoot and every path builder read this static.
	 */
	static String reportAbsPath="";
	/**
	 * Static, so they are shared by all instances and reset from the properties each time an
	 * instance is created.
	 */
	static String mrdPath,serviceName,webPath,docinfo;

	public ScheduleFileManagerImpl() {
		serviceName = rp.getProperty("server.servicename","");
		webPath = rp.getProperty("server.webpath","");
		mrdPath = rp.getProperty("server.mrdpath","");
		// Lower-casing means "No" or "NO" also selects the first store; the default "no" selects
		// it when the property is absent.
		docinfo = rp.getProperty("docinfo.todb","no").toLowerCase();

		// For example, webPath "/web" and mrdPath "report" give "/web/report"; file operations
		// then append "/mrd".
		reportAbsPath=new StringBuffer().append(webPath).append("/").append(mrdPath).toString();
	}

	/**
	 * 사용자에게 허용된 Mrd File 정보 가져오는
	 */
	public ScheduleFileInfo[] getScheduleFiles(String loginUser) throws Exception {

		// A null user yields null, not an empty array.
		if(loginUser==null)
			return null;

		// These locals hide the static fields, so property changes made since construction are
		// picked up here, while docinfo still comes from construction.
		String serviceName = rp.getProperty("server.servicename","");
		String webPath = rp.getProperty("server.webpath","");
		String mrdPath = rp.getProperty("server.mrdpath","");
		
		String reportAbsPath=new StringBuffer().append(webPath).append("/").append(mrdPath).toString();
		MrdFileListMgr mrdlistmgr = MrdFileListMgr.getInstance();
		BeansMrdFileList[] filelist = null;
		// The list manager returns only the files that loginUser may see, searched under the
		// freshly built root.
		filelist = mrdlistmgr.getPermittedMrdList(reportAbsPath,loginUser,mrdPath,serviceName);
		
        ScheduleFileInfo[] returnFileList = new ScheduleFileInfo[filelist.length];
        
        BeansFileDescription fd = new BeansFileDescription();
        
        for(int i=0;i<filelist.length;i++){
            // The display name drops the first character of the file name; for example,
            // "/sales.mrd" would show as "sales.mrd".
            returnFileList[i] = new ScheduleFileInfo(filelist[i].getFilename(), filelist[i].getFilename().substring(1),
            										 filelist[i].getFiletime(), filelist[i].getFilelength());
            // The description comes from BeansFileDescription by name when docinfo is "no",
            // otherwise from a new FileDescription per file, keyed by name and service.
            returnFileList[i].setDesc(docinfo.equals("no") ? fd.getdesc(filelist[i].getFilename()) : new FileDescription().getdesc(filelist[i].getFilename(), serviceName));
        }
		return returnFileList;
	}
	/**
	 * Folder Path에 해당하는 Mrd List 가져오는
	 */
	public ScheduleFileInfo[] getScheduleFile(String dirpath) throws Exception {
		// Null input yields null, the same result as a path outside the root.
		if(dirpath==null)
			return null;

		// dirpath is relative to the mrd root; for example, "/sales" becomes reportAbsPath +
		// "/mrd/sales".
		dirpath=new StringBuffer().append(reportAbsPath).append("/mrd").append(dirpath).toString();
		if(!isUnderMrdRoot(dirpath))
			return null;
		MrdFileListMgr mrdlistmgr = MrdFileListMgr.getInstance();
		BeansMrdFileList[] filelist = null;
		filelist = mrdlistmgr.getMrdList(dirpath);

        ScheduleFileInfo[] returnFileList = new ScheduleFileInfo[filelist.length];
        
        BeansFileDescription fd = new BeansFileDescription();
        
        for(int i=0;i<filelist.length;i++){
            // Unlike getScheduleFiles, both the name and the display name keep the full file name.
            returnFileList[i] = new ScheduleFileInfo(filelist[i].getFilename(), filelist[i].getFilename(),
            										 filelist[i].getFiletime(), filelist[i].getFilelength());
            returnFileList[i].setDesc(docinfo.equals("no") ? fd.getdesc(filelist[i].getFilename()) : new FileDescription().getdesc(filelist[i].getFilename(), serviceName));
        }
		return returnFileList;
	}
	/**
	 * Client에서 Upload한 file register
	 */
	public SyncResult uploadFile(ScheduleFileParams param) throws Exception {
		// Starts as failure, so every early return reports failure along with a message.
		SyncResult ret = new SyncResult(false);
		String uploadfilepath;
		uploadfilepath = new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getFileName()).toString();
		// The rejected result's message quotes the name the client sent.
		if(!isUnderMrdRoot(uploadfilepath)) {
			ret.setObject(new StringBuffer().append("\"").append(param.getFileName()).append("\" invalid path").toString());
			return ret;
		}
		// 경로명의 길이가 200자를 넘으면 거부한다.
        if(uploadfilepath.length() > 200) {
            ret.setObject(Message.get("ScheduleFileManagerImpl_09"));
            return ret;
        }
		// Parent folders are created first, so an upload into a folder that does not yet exist can
		// still be written.
		RDUtil.checkingMakeDirectory(new File(uploadfilepath).getParent());
		// FileOutputStream truncates an existing file, so an upload with the same name replaces
		// the old content.
		FileOutputStream out = new FileOutputStream(new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getFileName()).toString());
		out.write(param.getFileData());
		out.close();
		ret = new SyncResult(true);
		if(!ret.isOK()) {
			ret.setObject(new StringBuffer().append("\"").append(param.getFileName()).append("\" file write error").toString());
		} else {
			
			// Metadata is recorded only when the name contains a path separator.
			String strfilename =param.getFileName();
			String strfilepath =strfilename;
			
			int idx =-1;
			if (strfilename != null) {
				// A backslash is searched for first, and a slash only if there is none; for
				// example, "/dir/a.mrd" gives idx 4 and strfilename "a.mrd".
				idx = strfilepath.lastIndexOf("\\");
                if (idx == -1) {
                    idx = strfilepath.lastIndexOf("/");
                }
                // A name with no separator is written to disk but gets no description or
                // folder-user record.
                if (idx != -1) {
                    strfilename = strfilepath.substring(idx + 1);
                    if(docinfo.equals("no")){
                    	BeansFileDescription fd = new BeansFileDescription();
                    	// The description is stored under the bare file name, not the path.
                    	fd.insert(strfilename, param.getFileDescription());
                    	BeansDirAuthentication dirAuth = new BeansDirAuthentication();
            			String fdir = new File(uploadfilepath).getParent();
            			// The uploader is added as a user of the containing folder, in the "user;"
            			// form used throughout.
            			dirAuth.insert(fdir, new StringBuffer().append(param.getSessionUser()).append(";").toString());
                    } else {
                    	FileDescription fd = new FileDescription();
                    	fd.insert(strfilename, param.getFileDescription(),serviceName);
                    	Directoryauthorization dirAuth = new Directoryauthorization();
            			String fdir = new File(uploadfilepath).getParent();
            			dirAuth.insert(fdir, new StringBuffer().append(param.getSessionUser()).append(";").toString(), serviceName);
                    }
                }
            }
		}
		return ret;
	}
	/**
	 * 요청한 파일의 내용을 읽어 반환한다. 파일이 없으면 빈 배열.
	 */
	public byte[] downloadFile(ScheduleFileParams param) throws Exception {
		// Returned unchanged when the file is missing or outside the root.
		byte[] ret = new byte[0];
		// The path uses "/mrd/" plus the name, so a name with a leading slash yields a doubled
		// separator, which java.io.File collapses.
		File f = new File(new StringBuffer().append(reportAbsPath).append("/mrd/").append(param.getFileName()).toString());
		// Existence is checked first; the root check runs only for files that exist.
		if(f.exists() && isUnderMrdRoot(f.getPath())) {
			FileInputStream in = new FileInputStream(f);
			// The buffer is sized from available() and filled with one read call.
			int size = in.available();
			ret = new byte[size];
			in.read(ret);
			in.close();
		}
		return ret;
	}
	/**
	 * 스케쥴 Mrd File 삭제 함수
	 */
	public SyncResult deleteFile(ScheduleFileParams param) throws Exception {
		SyncResult ret = new SyncResult(false);
		File f = new File(new StringBuffer().append(reportAbsPath).append("/mrd/").append(param.getFileName()).toString());
		
		if(f.exists() && isUnderMrdRoot(f.getPath())) {
			// The outcome of File.delete becomes the result, and metadata is removed only if the
			// delete succeeded.
			ret = new SyncResult(f.delete());
			if(ret.isOK()){
				if(docinfo.equals("no")){
					BeansDirAuthentication dirAuth = new BeansDirAuthentication();
        			// The folder-user record is removed for the file's full path and the session
        			// user, and the description for its bare name.
        			dirAuth.delete(new StringBuffer().append(reportAbsPath).append("/mrd/").append(param.getFileName()).toString(),param.getSessionUser());
        			BeansFileDescription fd = new BeansFileDescription();
        			fd.delete(f.getName());
				} else {
					Directoryauthorization dirAuth = new Directoryauthorization();
        			dirAuth.delete(new StringBuffer().append(reportAbsPath).append("/mrd/").append(param.getFileName()).toString(),param.getSessionUser(),serviceName);
					FileDescription fd = new FileDescription();
					fd.delete(f.getName(),serviceName);
				}
			}
		}
		// A missing file, a path outside the root and a failed delete all give the same message,
		// which shows the absolute path.
		if(!ret.isOK()) {
			ret.setObject(new StringBuffer().append("\"").append(f.getAbsolutePath()).append("\" Does not exist or File Lock(Access Denied)").toString());
		}
		return ret;
	}
	/**
	 * 스케쥴 Mrd File들 삭제 함수
	 */
	public SyncResult deleteFiles(ScheduleFileParams param) throws Exception{
		// An empty list returns this failure result with no message.
		SyncResult ret = new SyncResult(false);
		ArrayList fileList = param.getFileList();
		String mrdAbsPath="";
		
		// Files are handled in order and the loop stops at the first invalid path or failed
		// delete; files deleted before that point stay deleted.
		for(int i = 0; i<fileList.size();i++){
			mrdAbsPath = new StringBuffer().append(reportAbsPath).append("/mrd").append((String)fileList.get(i)).toString();
			if(!isUnderMrdRoot(mrdAbsPath)) {
				ret = new SyncResult(false);
				ret.setObject(new StringBuffer().append("\"").append((String)fileList.get(i)).append("\" invalid path").toString());
				break;
			}
			File f = new File(mrdAbsPath);
			
			// A missing file leaves ret as the previous iteration set it; for example, with
			// ["/a","/b"], if a is deleted and b is missing, ret stays true and no error is
			// reported.
			if(f.exists()){
				ret = new SyncResult(f.delete());
				if(ret.isOK()){
					if(docinfo.equals("no")){
						BeansDirAuthentication dirAuth = new BeansDirAuthentication();
		    			dirAuth.delete(mrdAbsPath,param.getSessionUser());
		    			BeansFileDescription fd = new BeansFileDescription();
		    			fd.delete(f.getName());
					} else {
						Directoryauthorization dirAuth = new Directoryauthorization();
		    			dirAuth.delete(mrdAbsPath,param.getSessionUser(),serviceName);
						FileDescription fd = new FileDescription();
						fd.delete(f.getName(),serviceName);
					}
				}
			}
			if(!ret.isOK()) {
				ret.setObject(new StringBuffer().append("\"").append(f.getAbsolutePath()).append("\" Does not exist or File Lock(Access Denied)").toString());
				break;
			}
		}
		return ret;
	}
	/**
	 * Mrd Node들을 Getting하는 함수
	 */
	public DefaultMutableTreeNode getMrdFileNodes(String sessionUser) throws Exception{
		// The root node's label is "Mrd", not a folder name.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Mrd");
		File startDir = new File(new StringBuffer().append(reportAbsPath).append("/mrd").toString());
		// If the mrd root cannot be listed, makeMrdFileNode returns null and so does this method.
		root = makeMrdFileNode(startDir,root,sessionUser);
		return root;
	}
	/**
	 * Mrd Node등을 가공하는 함수
	 */
	private DefaultMutableTreeNode makeMrdFileNode(File startDir, DefaultMutableTreeNode root, String sessionUser) throws Exception{
		// listFiles gives null when startDir is not a readable directory.
		File[] flist = startDir.listFiles();

		if( flist == null ) {
			return null;
		}

		// Only directories become nodes; files are skipped in both branches.
		if(docinfo.equals("no")){
			BeansDirAuthentication dirAuth = new BeansDirAuthentication();
			for( int i = 0; i < flist.length; ++i ) {
				if(flist[i].isDirectory()) {
					// The lookup key joins parent and name with a backslash.
					String DirFullPath = new StringBuffer().append(flist[i].getParent()).append("\\").append(flist[i].getName()).toString();
					Vector user = dirAuth.getDirectoryUser(DirFullPath);
					// A folder with no recorded users is given "admin;", so building the tree can
					// write records.
					if(user.isEmpty()){
						dirAuth.insert(DirFullPath,"admin;");
					}
					// Only permitted folders are added and recursed into, so a denied folder hides
					// its whole subtree; the recursive return value is ignored, so an unlistable
					// child stays a leaf.
					if(dirAuth.IsPermittedUser(DirFullPath, sessionUser)) {
						DefaultMutableTreeNode child = new DefaultMutableTreeNode(flist[i].getName());
		            	root.add(child);
		            	makeMrdFileNode(flist[i], child, sessionUser);
					}
				}
			}
		} else {
			Directoryauthorization dirAuth = new Directoryauthorization();
			for( int i = 0; i < flist.length; ++i ) {
				if(flist[i].isDirectory()) {
					String DirFullPath = new StringBuffer().append(flist[i].getParent()).append("\\").append(flist[i].getName()).toString();
					// Same walk as above, but each lookup and insert carries the service name.
					Vector user = dirAuth.getDirectoryUser(DirFullPath, serviceName);
					if(user.isEmpty()){
						dirAuth.insert(DirFullPath,"admin;",serviceName);
					}
					if(dirAuth.IsPermittedUser(DirFullPath, sessionUser,serviceName)) {
						DefaultMutableTreeNode child = new DefaultMutableTreeNode(flist[i].getName());
		            	root.add(child);
		            	makeMrdFileNode(flist[i], child, sessionUser);
					}
				}
			}
		}
		return root;
	}
	/**
	 * Mrd Directories들을 Making하는 함수
	 */
	public SyncResult makeDirectory(ScheduleFileParams param) throws Exception {
		SyncResult ret = new SyncResult(false);
		String parentPath = new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getFilePath()).toString();
		// The child is the parent folder plus "/" and the new folder name.
		String childPath = new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getFilePath()).append("/").append(param.getFileName()).toString();
		// Both the parent and the new folder must resolve inside the root.
		if(!isUnderMrdRoot(parentPath) || !isUnderMrdRoot(childPath)) {
			ret.setObject("Invalid path");
			return ret;
		}
		
		if(childPath.length() > 200 ) {
			ret.setObject(Message.get("ScheduleFileManagerImpl_09"));
	            return ret;
		}
			
		File f = new File(parentPath);
		File f2 = new File(childPath);
		// Checks run in order: the folder must not exist, the parent must be writable, and mkdir
		// must succeed; each failure sets a different message.
		if(!f2.exists()){
			ret = new SyncResult(f.canWrite());
			if(ret.isOK()){
				ret = new SyncResult(f2.mkdir());
				if(ret.isOK()){
					// No records are written for "admin"; for anyone else, both the creator and
					// admin are recorded for the new folder.
					if(!param.getSessionUser().equals("admin")){
						if(docinfo.equals("no")){
							BeansDirAuthentication dirAuth = new BeansDirAuthentication();
	        				dirAuth.insert(childPath, new StringBuffer().append(param.getSessionUser()).append(";").toString());
	        				dirAuth.insert(childPath,"admin;");
						} else {
							Directoryauthorization dirAuth = new Directoryauthorization();
	        				dirAuth.insert(childPath, new StringBuffer().append(param.getSessionUser()).append(";").toString(), serviceName);
	        				dirAuth.insert(childPath,"admin;", serviceName);
						}
					}
				} else {
					ret.setObject(Message.get("ScheduleFileManagerImpl_01"));
				}
			} else{
				ret.setObject(Message.get("ScheduleFileManagerImpl_03"));
			}
		} else {
			ret.setObject(Message.get("ScheduleFileManagerImpl_02"));
		}
		return ret;
	}
	/**
	 * 스케쥴 Mrd Directories들을 제거
	 */
	public SyncResult deleteDirectory(ScheduleFileParams param) throws Exception{
		SyncResult ret = new SyncResult(false);
		String dirpath = new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getFilePath()).toString();
		if(!isUnderMrdRoot(dirpath)) {
			ret.setObject("Invalid path");
			return ret;
		}
		File f = new File(dirpath);
		
		if(f.exists()){
			// File.delete removes a directory only if it is empty, so a non-empty folder fails
			// with the _04 message.
			ret = new SyncResult(f.delete());
			if(ret.isOK()){
				if(docinfo.equals("no")){
					BeansDirAuthentication dirAuth = new BeansDirAuthentication();
	    			// The one-argument delete is given only the folder path, with no user.
	    			dirAuth.delete(dirpath);
				} else {
					Directoryauthorization dirAuth = new Directoryauthorization();
	    			dirAuth.delete(dirpath,serviceName);
				}
			} else {
				ret.setObject(Message.get("ScheduleFileManagerImpl_04"));
			}
		} else {
			ret.setObject(Message.get("ScheduleFileManagerImpl_05"));
		}
		return ret;
	}
	/**
	 * Mrd Directories들의 names을 바꿈
	 */
	public SyncResult renameDirectory(ScheduleFileParams param) throws Exception{
		SyncResult ret = new SyncResult(false);
		String oldPath = new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getFilePath()).toString();
		String newPath = new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getFilePathNew()).toString();
		// Both the old and the new path must lie inside the root.
		if(!isUnderMrdRoot(oldPath) || !isUnderMrdRoot(newPath)) {
			ret.setObject("Invalid path");
			return ret;
		}
		
		// Only the new path's length is limited.
		if(newPath.length() > 200 ) {
			ret.setObject(Message.get("ScheduleFileManagerImpl_09"));
	            return ret;
		}
			
		File oldf = new File(oldPath);
		File newf = new File(newPath);
		
		if(oldf.exists()){
			// The old folder must be writable before rename is attempted.
			ret = new SyncResult(oldf.canWrite());
			if(ret.isOK()){
				// renameTo reports failure as false rather than throwing.
				ret = new SyncResult(oldf.renameTo(newf));
				if(ret.isOK()){
					if(docinfo.equals("no")){
						BeansDirAuthentication dirAuth = new BeansDirAuthentication();
		    			// The folder's user records move from the old path to the new one.
		    			dirAuth.rename(oldPath,newPath);
					} else {
						Directoryauthorization dirAuth = new Directoryauthorization();
		    			dirAuth.rename(oldPath,newPath,serviceName);
					}
				} else {
					ret.setObject(Message.get("ScheduleFileManagerImpl_06"));
				}
			} else {
				ret.setObject(Message.get("ScheduleFileManagerImpl_08"));
			}
		} else {
			ret.setObject(Message.get("ScheduleFileManagerImpl_07"));
		}
		return ret;
	}
	/**
	 * Mrd Directories별로 Mrd Users를 가져온다.
	 */
	public Vector getDirectoryUser(String dirPath)throws Exception{
		Vector ret = new Vector();
		// dirPath is relative to the mrd root and is passed on as an absolute path.
		String dirFullPath = new StringBuffer().append(reportAbsPath).append("/mrd").append(dirPath).toString();

		if(docinfo.equals("no")){
			BeansDirAuthentication dirAuth = new BeansDirAuthentication();
			ret = dirAuth.getDirectoryUser(dirFullPath);
		} else {
			Directoryauthorization dirAuth = new Directoryauthorization();
			ret = dirAuth.getDirectoryUser(dirFullPath,serviceName);
		}

		return ret;
	}
	
	/**
	 * Mrd Directory별로 등록되지 않은 Users를 가져온다.
	 */
	public Vector getNoDirectoryUser(String dirPath)throws Exception{
		Vector ret = new Vector();
		String dirFullPath = new StringBuffer().append(reportAbsPath).append("/mrd").append(dirPath).toString();
		if(docinfo.equals("no")){
			BeansDirAuthentication dirAuth = new BeansDirAuthentication();
			ret = dirAuth.getNoDirectoryUser(dirFullPath);
		} else {
			Directoryauthorization dirAuth = new Directoryauthorization();
			ret = dirAuth.getNoDirectoryUser(dirFullPath);
		}
		return ret;
	}
	
	/**
	 * Mrd Directori별로 Mrd Users들 등록하는 함수
	 */
	public SyncResult insertUsers(ScheduleFileParams param)throws Exception{
		SyncResult ret = new SyncResult(false);
		String dirFullPath = new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getDirPath()).toString();
		// Store exceptions are caught, printed and turned into a failure result, so callers
		// receive a SyncResult instead of an exception.
		try {	
			if(docinfo.equals("no")){
				BeansDirAuthentication dirAuth = new BeansDirAuthentication();
				// getDirUsers is passed to the store as it is.
				dirAuth.insert(dirFullPath, param.getDirUsers());
			} else {
				Directoryauthorization dirAuth = new Directoryauthorization();
				dirAuth.insert(dirFullPath, param.getDirUsers(),serviceName);
			}
			ret = new SyncResult(true);
		} catch(Exception e) {
			e.printStackTrace();
			ret.setObject(Message.get("ScheduleFileManagerImpl_07"));
		}
		return ret;
	}
	/**
	 * Mrd Directori별로 Mrd Users를 삭제하는 함수
	 */
	public SyncResult deleteUsers(ScheduleFileParams param)throws Exception{
		SyncResult ret = new SyncResult(false);
		String dirFullPath = new StringBuffer().append(reportAbsPath).append("/mrd").append(param.getDirPath()).toString();
		try {
			if(docinfo.equals("no")){
				BeansDirAuthentication dirAuth = new BeansDirAuthentication();
				// Users are removed from the folder's record using the same path form as
				// insertUsers.
				dirAuth.delete(dirFullPath, param.getDirUsers());
			} else {
				Directoryauthorization dirAuth = new Directoryauthorization();
				dirAuth.delete(dirFullPath, param.getDirUsers(),serviceName);
			}
			ret = new SyncResult(true);
		} catch(Exception e) {
			e.printStackTrace();
			ret.setObject(Message.get("ScheduleFileManagerImpl_07"));
		}
		return ret;
	}

	/**
	 * Compares against reportAbsPath + "/mrd" using the static field, so the result depends on an
	 * instance having been constructed first; callers reject a request when this returns false.
	 */
	private static boolean isUnderMrdRoot(String path) throws Exception {
		return RDUtil.isInsideDir(new File(new StringBuffer().append(reportAbsPath).append("/mrd").toString()), new File(path));
	}
}
