/*
 * Copies an RDServer installation tree into a web-application home or a standalone (Demon) home,
 * or deletes it on uninstall, in response to one wizard button press. actionPerformed confirms the
 * target, then copy() or copyDemon() queues jar pairs and creates the target directories before
 * starting a thread. That thread's run() walks the source tree with aggregate, copies each
 * CopyPair, and updates the progress bar and text fields. The source root is the parent of the
 * working directory. The list v and demon_dir are shared between the click handler and the thread,
 * so they must be set before the thread starts.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public class BasicCopy implements ActionListener, Runnable{
	RdWizard install      = null;//Installer
	JTextField     field   	  = null;//메시지 뿌려주기용
	JTextField     tofield    = null;//타겟 경로 표시용
	

	JProgressBar   pro         = null;

	/**
	 * Parent of the working directory, set in the constructor, and the source root whose bin
	 * folder holds the jars and whose whole tree run() copies; with user.dir /opt/rd/bin it is
	 * /opt/rd.
	 */
	File  rdserver_old     	  = null;

	/**
	 * Filled first by copy() with the three jars and then by aggregate in run(); nothing shown
	 * here clears it, so entries build up across calls.
	 */
	Vector  v   		      = new Vector();//복사할 CopyPair 목록

	JButton        install_button = null;
	JButton        next_button = null;
	JButton        prev_button = null;
	JTextField     msg_field   = null;
	
	boolean isDemonInstall = false;

	String wait_msg    = "";
	
	String osname = System.getProperty("os.name").toString().toLowerCase();
	
	/**
	 * Set by copyDemon() to the Demon home plus "/RDServer/"; run() uses it as both the copy
	 * target and the prefix for bin/uninstall scripts, which is why it ends with a slash.
	 */
	String demon_dir  = "";
    
	
	public BasicCopy(){}

	public BasicCopy(RdWizard install    ,   JTextField 		field  ,   JTextField tofield, 
					 JProgressBar 	pro       ,   JButton 	install_button,     JButton prev_button,
					 JButton 		next_button,  JTextField 	msg_field      ,   String wait_msg){
		this.install         =  install;
		this.field           =  field;
		this.tofield         =  tofield;
		this.pro             =  pro;
		this.install_button  =  install_button;
		this.prev_button     =  prev_button;
		this.next_button     =  next_button;
		this.msg_field       =  msg_field;
		this.wait_msg		 =  wait_msg;
		isDemonInstall     =  install.isDemonInstall;
		
		rdserver_old   	 =  new File(System.getProperty("user.dir")).getParentFile();
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// Uninstall mode skips the confirmation and deletes synchronously on the event thread.
		if (RdWizard.isUninstall()) {
			this.delete();
			return;
		}
		
		int confirm = 0;
		
		// In Demon mode the Demon home is first set to the JSP home directory, so both prompts
		// show the same path.
		if (install.isDemonInstall()) {//Demon Install
			install.setDemonHomeDir(RdWizard.getJspHomeDir());

			confirm = JOptionPane.showConfirmDialog(install,
					install.getDemonHomeDir()+"\nWould you like to install it?",
					"RDServer",
					JOptionPane.YES_NO_OPTION);
			
		} else {//was Install

			confirm = JOptionPane.showConfirmDialog(install,
					RdWizard.getJspHomeDir()+"\nWould you like to install it?",
					"RDServer",
					JOptionPane.YES_NO_OPTION);
		}
		
		// showConfirmDialog returns 0 for YES; NO (1) or closing the dialog (-1) cancels, and only
		// the web path steps the wizard back.
		if (confirm != 0) {
			if ( !install.isDemonInstall() ) {
				install.showBack();
			}
			return;
		}
		
		msg_field.setText(wait_msg);

		// Previous stays disabled until run() finishes and turns it back on.
		prev_button.setEnabled ( false);
		
		install.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (install.isDemonInstall()) {
			copyDemon(); //Copy RDServer directory for Demon
		} else {
			copy();      //Copy RDServer directory for WEB INTEGRATED 
		}

	}
	
	/**
	 * Removes the parent of the working directory, then the properties directory; with "."
	 * resolving to /opt/rd/bin/., the two getParent calls give /opt/rd. The progress bar jumps
	 * straight to 90 and then 100.
	 */
	private void delete() {
		File dir = new File(".");
		
		this.deleteFolder(new File(new File(dir.getAbsolutePath()).getParent()).getParent());

		pro.setValue(90);
		
		this.deleteFolder(RDUtil.getPropDir());
		
		pro.setValue(100);
		
		field.setText("UnInstall complete!");

		next_button.setEnabled(true);
		prev_button.setEnabled(false);
	}
	
	/**
	 * Deletes depth-first, recursing into each child before deleting the directory itself, since
	 * File.delete fails on a non-empty directory. Only the result for the top path is returned;
	 * field ends up showing the last child path.
	 */
	private boolean deleteFolder(String path) {
        File f = new File(path);

        if(f.isDirectory()) {
            String[] arr= f.list();
            for(int i=0; i<arr.length; i++) {
                this.deleteFolder(path + "/" + arr[i]);
                File d = new File(path + "/" + arr[i]);
                field.setText(path + "/" + arr[i]);
                d.delete();
            }
         }
        return f.delete();
    }

	/**
	 * Queues the three jars from bin for the WAS lib directory and makes sure lib, the JSP home
	 * and its RDServer folder exist before run() starts copying into them on a new thread.
	 */
	public void copy() {
		String jsp_dir = RdWizard.getJspHomeDir();
		String rdserverJar = "rdserver.jar";
		String rdmasterJar = "rdmaster.jar";
		String rdmanagerJar = "rdmanager.jar";
		
		field.setText(" trying to copy the "+rdserverJar+"\n     to"+install.getWasLibDir());
		
		File rdserverJarFile = new File(rdserver_old +"/bin",rdserverJar);
		File rdmasterJarFile = new File(rdserver_old +"/bin",rdmasterJar);
		File rdmanagerJarFile = new File(rdserver_old +"/bin",rdmanagerJar);

		File lib_dir = null;
		lib_dir = new File(install.getWasLibDir());
		if(lib_dir != null ){
			v.addElement(new CopyPair(rdserverJarFile,lib_dir));
			v.addElement(new CopyPair(rdmasterJarFile,lib_dir));
			v.addElement(new CopyPair(rdmanagerJarFile,lib_dir));
		}

		
		//디렉토리가 존재하지 않을경우  디렉토리를 생성해준다.
		checkingMakeDirectory(install.getWasLibDir());
		
		checkingMakeDirectory(RdWizard.getJspHomeDir());
		
		File rd_jsp_dir = new File(jsp_dir,"RDServer");
		if (rd_jsp_dir.exists() == false) {//check directory
			rd_jsp_dir.mkdir();
		}
		
		// run() continues on a background thread, so this handler returns to the event loop while
		// the files are copied.
		new Thread(this).start();
	}
	
	/**
	 * Unlike copy(), this queues no jars; the whole source tree, bin included, is gathered by
	 * aggregate in run(). mkdir makes only the last level, so the home directory is built first
	 * with checkingMakeDirectory.
	 */
	public void copyDemon() {
		demon_dir = install.getDemonHomeDir()+"/RDServer/";
		String jar_name  = "rdserver.jar";
		
		field.setText(" trying to copy the "+jar_name+"\n     to "+demon_dir);

		//디렉토리가 존재하지 않을경우  디렉토리를 생성해준다.
		checkingMakeDirectory(install.getDemonHomeDir());
		
		File rd_demon_dir = new File(demon_dir);
		if (rd_demon_dir.exists() == false) {
			rd_demon_dir.mkdir();
		}
		
		new Thread(this).start();
	}
	
	/**
	 * Gathers the source tree into v, copies each pair, then copies the uninstall scripts and the
	 * license, and finally re-enables navigation and restores the cursor.
	 */
	public void run() {
		boolean isDemonInstall = install.isDemonInstall;// Check Demon Installation
		
		String jsp_dir = RdWizard.getJspHomeDir();
		if (isDemonInstall) {//Copy for Demon Installation
			// aggregate appends after any jar pairs copy() already queued, so those jars are
			// copied first.
			aggregate(rdserver_old,new File(demon_dir)  ,v);
		} else {//Copy for WEB engine Installation
			aggregate(rdserver_old,new File(jsp_dir + "/RDServer/")  ,v);		
		}
		
		msg_field.setText("Start file copy");
		
		String srcpath="";
		String targetpath="";
		
		final int size =  v.size() ;
		System.out.println("Copy file count : " + size );
		

		//복사일어나는 디렉토리 출력(정보알려줌)
		for (int i=0 ;i < size ;i++) {
			CopyPair cp = (CopyPair)v.elementAt(i);
			srcpath= cp.getFile1().toString();

			targetpath = cp.getFile2().toString()+"/"+cp.getFile1().getName();
			field.setText("    "+srcpath+"\n    "); 
			tofield.setText(targetpath);
			copy(cp);//복사 일어나는 부분
			// Percent is computed before the current file is counted, so it stays below 100: with
			// 4 files it shows 0, 25, 50, 75. An empty list skips the loop, so there is no
			// division by zero.
			int percent = 100*i/size;
			pro.setValue(percent );
		}
		// Copy uninstall.bat/uninstall.sh
		if (install.isDemonInstall()) {
			// aggregate drops any name containing install.bat or install.sh, and that also matches
			// the uninstall scripts, so they are copied here from ../bin relative to the working
			// directory.
			copyFile("../bin/uninstall.bat",demon_dir+"bin/uninstall.bat");			
			copyFile("../bin/uninstall.sh",demon_dir+"bin/uninstall.sh");			
		} else {
			copyFile("../bin/uninstall.bat",jsp_dir+"/RDServer/bin/uninstall.bat");			
			copyFile("../bin/uninstall.sh",jsp_dir+"/RDServer/bin/uninstall.sh");	
		}		
		
		String root = RdWizard.getTargetRDServerDir() + "/conf";
        // The license goes to the conf folder of the target RDServer directory; copyFile does
        // nothing if the source file is absent.
        copyFile("../license/license", root + "/license");

       
		
		msg_field.setText("The Setup has successfully copied M2Soft RDServer.Click Next to next step the wizard");
		field.setText("Copy  completed!");
		tofield.setText("");

		
		RdWizard.writeInstallLog("copy completed!");
		
		// With Install disabled, the copy cannot be started again from this button.
		install_button.setEnabled( false);
		next_button.setEnabled( true);
		prev_button.setEnabled( true);

		install.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Chooses the Windows system folder for the printer DLL and returns null on other systems. A
	 * WAS home path containing "jeus" takes precedence and uses its lib/system folder. Otherwise
	 * the drive is the first two characters of user.home, for example "c:". The OS name then
	 * selects WINNT/System32 for nt or 2000, WINDOWS/System32 for xp, and WINDOWS/System for any
	 * other name.
	 */
	CopyPair copyPrnDlltoSystem(File prndll){
		String userhomedrv = System.getProperty("user.home").toString().toLowerCase().substring(0,2);
		String washomepath = install.getWasHomeDir();
		String targetSystemdir = "";
		
		if(osname.indexOf("window") == -1) return null;
		
		if( washomepath != null && washomepath.toLowerCase().indexOf("jeus") != -1){
			return new CopyPair(prndll,new File(washomepath+"/lib/system"));
		}
		
		if(osname.indexOf("nt")!= -1 || osname.indexOf("2000") != -1){
			targetSystemdir = targetSystemdir+userhomedrv+"/WINNT/System32/";
			
		}else if( osname.indexOf("xp") != -1 ){
			targetSystemdir = targetSystemdir+userhomedrv+"/WINDOWS/System32/";
			
		}else{
			targetSystemdir = targetSystemdir+userhomedrv+"/WINDOWS/System/";

		}
		return new CopyPair(prndll,new File(targetSystemdir));
	}

	CopyPair copyMessagePropToRDServer(File prop_message){
		String targetSystemdir = RdWizard.getTargetRDServerDir();
		return new CopyPair(prop_message,new File(targetSystemdir));
	}


	// now 아래의 파일들을 targetDir 기준 CopyPair로 v에 모은다. (install 스크립트 제외)
	void aggregate(File now,File targetDir,Vector v) {
		if (now==null) return;

		File files[] = now.listFiles();
		// listFiles returns null when now is not a readable directory, and the walk simply stops
		// there.
		if (files == null) return;

		String name="";
		String chkname="";

		for (int i = 0; i < files.length; ++i) {
			File f      = files[i];
			name = f.getName();
			chkname =  name.toLowerCase();

			// This is a substring test on the lower-cased name, so uninstall.bat, Install.SH and
			// similar names are all skipped.
			if (chkname.indexOf("install.bat") != -1 || chkname.indexOf("install.sh") != -1) continue;

			if (f.isFile()){
				CopyPair cp = new CopyPair (f,targetDir);
				v.addElement(cp);

				//Copy dll to system directory
				if ( chkname.indexOf("rdprn5.dll") != -1 ){
					cp = this.copyPrnDlltoSystem(f);//windows pc의 경우만, 시스템 디렉토리에 카피가 생기도록 한다.
					if(cp != null) v.addElement(cp);
				}
			} else if (f.isDirectory()) {

				File targetNewDir = new File(targetDir,name);
				// The target subdirectory is created here, one level at a time as the recursion
				// descends, so each parent already exists before its child is made.
				targetNewDir.mkdir();
				aggregate(f,targetNewDir,v);
			}
		}
	}
	//  CopyPair을 통해서 copy해라.
	public void copy(CopyPair cp) {
		File src  = cp.getFile1();
		File dir  = cp.getFile2();
		String name = src.getName();

		if (dir.exists() == false) {
			dir.mkdir();
		}
		copyFile(src.toString(),(dir.toString()+"/"+name));
	}

	/**
	 * Recursively copies a tree at once, with no queue, no progress updates and no name filter.
	 * now must be a listable directory, and no target directories are created, so copies into
	 * missing folders fail and are logged by copyFile.
	 */
	void copyFiles(File now,File target) throws IOException {
		File files[] = now.listFiles();

		for (int i = 0; i < files.length; ++i) {
			File f      = files[i];
			String name = f.getName();

			if (f.isFile())
				copyFile(f.toString(),(target.toString()+"/"+name));
			else if (f.isDirectory())
			    copyFiles(f,new File(target,name));
		}
	}

	/**
	 * Copies in 1024-byte reads. A missing source is skipped without a log entry, and any
	 * exception is printed and logged rather than thrown, so callers get no signal of failure.
	 */
	public static void copyFile(String sourcePath,String targetPath) {
		try {
			File f = new File(sourcePath);

			if (f.exists()){
				FileInputStream fin = new FileInputStream(f);
				FileOutputStream fout = new FileOutputStream(targetPath);

				int real = 0;
				byte[] buf = new byte[1024];

				while (true) {
					real = fin.read(buf);

					// The loop ends after the first read that returns fewer than 1024 bytes,
					// writing just those bytes, or after a read of zero or -1.
					if (real>0) {
						if (real<buf.length) {
							fout.write(buf, 0, real);
							fout.flush();
							break;
						}else{
							fout.write(buf);
							fout.flush();
						}
					}else break;
				}
				fin.close();
				fout.close();

				RdWizard.writeInstallLog("copy: "+sourcePath +" => " +targetPath );
			}//end if file.exists()
		} catch (Exception e) {
			System.out.println("copy exception: "+e.getMessage());
			RdWizard.writeInstallLog("copy exception: "+e.getMessage());
		}

	}// end copyfile

	/**
	 * Creates each directory along path one level at a time. For example, "C:\a\b" becomes
	 * "C:\a\b/" and then "C:/a/b/", and the loop makes "C:", "C:/a" and "C:/a/b" if they are
	 * missing. The added trailing slash gives the last segment its own pass.
	 */
	public static void checkingMakeDirectory(String path){
		String tmpOutPath = path;
		String tmpdir     = "";
		int index=0;
		boolean first=true;
		File f=null;

		tmpOutPath += "/";//강제적으로 하나더 추가해주기.
		tmpOutPath = replace(tmpOutPath,"//","/" );
		tmpOutPath = replace(tmpOutPath,"\\","/" );

		while ( true ){

			index = tmpOutPath.indexOf("/");

			if ( index != -1 ){//searching...
				if (first){
					tmpdir = tmpOutPath.substring(0,index);
				}else{
					tmpdir += "/"+tmpOutPath.substring(0,index);
				}

				f = new File(tmpdir);
				if (! f.exists() ){
	  				f.mkdir();
				}

			}else{
				break;
			}
			tmpOutPath = tmpOutPath.substring(index+1);
			first=false;
		}
	}

	/**
	 * Replaces non-overlapping occurrences of s2 with s3 from left to right in one pass, without
	 * rescanning the output: replace("a//b///c","//","/") gives "a/b//c".
	 */
	public static String replace(String s1,String s2, String s3) {
	    // 문자열 치환에 사용될 변수들

	    int begin, end;

	    // 치환은 문자열을 다 채울때까지 반복한다.

	    String strCheck = new String(s1);
	    StringBuffer strBuf = new StringBuffer();

	    while (strCheck.length() != 0) {
	        // 원본문자열에서 치환 대상이 되는 문자열의 시작 위치를 검색
	        begin = strCheck.indexOf(s2);

	        // 검색결과 치환대상의 문자열이 아니면, 원본에서 남은 부분 전부를 버퍼에 넣어주고 루프에서 빠져 나옴
	        if (begin == -1) {
	            strBuf.append(strCheck);
	            break;
	        }

	        // 원본문자열에서 치환대상 검색 문자열의 다음위치를 계산
	        end = begin + s2.length();

	        // 버퍼에 시작부터 치환 대상 문자열 이전부분까지 추가
	        strBuf.append(strCheck.substring(0, begin));

	        // 버퍼에 치환 문자열 추가
	        strBuf.append(s3);

	        // 원본 문자열에서 치환대상 문자열의 다음부터 끝까지 부분을 잘라낸다.
	        strCheck = strCheck.substring(end);
	    }

	    // new String 클래스로 String형 반환
	    return new String(strBuf);
	}

	public static void main(String args[]) throws Exception {

	}
}
