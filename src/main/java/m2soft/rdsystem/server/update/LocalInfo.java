/*
 * Finds the installed rdserver.jar, or its extracted class tree, and reads the bundled
 * SmartUpdate1.ini to learn the local server id, version and creation date. The constructor
 * resolves the WAS, web and language paths from two property managers, then probes candidate
 * directories for the jar. setLocalInfo must be called afterwards to parse the ini from that
 * location, either through a jar: URL or as a plain file. Two ini layouts are handled: an older
 * one read by line position, and a newer key=/value= one whose fetch-info entries are joined with
 * "|" and then turned into a date and a version number.
 */
package m2soft.rdsystem.server.update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.UpdataBackupPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * <PRE>
 * This Class was made for getting local Information from SmartUpdate.ini of rdserver
 * </PRE>
 */
public class LocalInfo{

	private RdPropertyManager wp = null;
	private float version=(float)0.0;
	private String serverid="";
	private String createdate="";
	private String thisversioninfo="";
	private String masterVersion="";
	private String rddbagnetjarpath = "";
	private String webpath = "";
	private String prop_rdpath = "";
	private String waspath = "";
	private String language = "";
	private String setupmessage = "";
	private String beforeWaspath = "";
	private boolean isalive = false;
	private boolean isextractedformat = false;
	private boolean isjarfileExists = false;
	private boolean appUpdate = false;
	private boolean appRollback = false;
	
	/**
	 * Taken from the singleton, or initialised from RDUtil.getUpdateBackupPropPath() when no
	 * instance exists yet; supplies server.location.
	 */
	private UpdataBackupPropertyManager updataBackupPropertyManager ;

	/**
	 * 생성자
	 */
	public LocalInfo(){
		
		initLocalInfo();
	}

	/**
	 * 초기화
	 */
	private void initLocalInfo(){

		// Any failure here is only logged, so the object is still built, with the remaining paths
		// left at "" and the jar marked as not found.
		try{
			updataBackupPropertyManager = UpdataBackupPropertyManager.getInstance();
			if(updataBackupPropertyManager == null){
				UpdataBackupPropertyManager.init(RDUtil.getUpdateBackupPropPath());
				updataBackupPropertyManager = UpdataBackupPropertyManager.getInstance();
			}

			prop_rdpath = RDUtil.getRdPropPath();
			RdPropertyManager.init(prop_rdpath);
			wp = RdPropertyManager.getInstance();

			// server.location is normalised first; if that directory does not exist, the RDServer
			// directory from RDUtil is used instead.
			String tempWaspath = checkWASpathFormat(updataBackupPropertyManager.getProperty("server.location",""));
			
			File file = new File(tempWaspath);
			if(!file.exists()){
				tempWaspath = RDUtil.getRDSERVER_DIR();
				file = new File(tempWaspath);
			}
			
			if(appUpdate){
				tempWaspath = tempWaspath.substring(0, tempWaspath.lastIndexOf("/RDServer"));
			}

			// Sets waspath and beforeWaspath to the same value, because setRDDBAgentjarPath
			// overwrites waspath but derives the update and rollback cases from beforeWaspath.
			setWASpath(tempWaspath);
			setWebPath(checkWASpathFormat(wp.getStr("server.webpath")));
			setLanguage(checkWASpathFormat(wp.getStr("server.language")));
			setRDDBAgentjarPath();
		}catch(Exception e){
			RdLog.Log("LocalInfo","LocalInfo",e,0);
		}
	}
	
	/**
	 * Only affects setRDDBAgentjarPath and getWASInstallPath when they are called after this
	 * setter.
	 */
	public void setAppUpdate(boolean au)
	{
		this.appUpdate = au;
	}
	
	public void setAppRollback(boolean ar)
	{
		this.appRollback = ar;
	}

	/**
	 * waspath세팅
	 * @param waspath
	 * @throws Exception
	 */
	private void setWASpath(String waspath) throws Exception {
		this.waspath = waspath;
		this.beforeWaspath = waspath;
	}

	/**
	 * waspath 리턴
	 * @return waspath
	 */
	private String getWASpath() { return this.waspath; }

	/**
	* Get WASInstallPath
	* @return		String		WASInstallPath
	**/
	public String getWASInstallPath()
	{
		// Reads the raw property rather than the existence-checked path resolved in initLocalInfo;
		// a missing key yields "".
		String temp = updataBackupPropertyManager.getProperty("server.location");
		if(temp == null){
			return "";
		}else{
			
			if(appUpdate){
				// The match runs before backslashes are converted, so only forward-slash paths are
				// trimmed here.
				if(temp.lastIndexOf("/RDServer") != -1){
					temp = temp.substring(0, temp.lastIndexOf("/RDServer"));
				}
			}
			
			return checkWASpathFormat(temp);
		}
	}

	/**
	 * webpath세팅
	 * @param webpath
	 * @throws Exception
	 */
	private void setWebPath(String webpath) throws Exception { this.webpath = webpath; }

	/**
	 * webpath 리턴
	 * @return webpath
	 */
	public String getWebPath() { return this.webpath; }

	/**
	 * language세팅
	 * @param language
	 * @throws Exception
	 */
	private void setLanguage(String language) throws Exception { this.language = language; }

	/**
	 * language 리턴
	 * @return language
	 */
	public String getLanguage() { return this.language; }

	/**
	 * rdserver.jar파일 포멧 확인
	 * @throws Exception
	 */
	public void setRDDBAgentjarPath() throws Exception {
		WASLibPath waslibpath = new WASLibPath();
		
		// Chooses the second probe directory: beforeWaspath plus "/bin" when updating,
		// beforeWaspath itself when rolling back, and otherwise the WAS lib directory that
		// WASLibPath derives from the current waspath.
		if(appUpdate)
		{
			waspath = beforeWaspath + "/bin";
		}
		else
		{
			if(appRollback)
			{
				waspath = beforeWaspath;
			}
			else
			{
				waslibpath.setWasHomeDir(waspath);
				waspath = waslibpath.getWasLibDir();
				waspath = checkWASpathFormat(waspath);
			}
		}
		
		// Candidates are tried in a fixed order and the first hit wins: the RDServer lib dir,
		// waspath, then four jar or ini locations under webpath. If none match, the jar path and
		// both flags keep their previous values.
		File je = new File(RDUtil.getRDSERVER_LIB_DIR() + "/rdserver.jar");
		if(je.exists()){
			setRDDBAgentjarPath(RDUtil.getRDSERVER_LIB_DIR());
			isjarfileExists = true;
		}else{
			je = new File(waspath + "/rdserver.jar");
			if(je.exists()){
				setRDDBAgentjarPath(waspath);
				isjarfileExists = true;
			}else{
				je = null;
				je = new File(webpath + "/WEB-INF/lib/rdserver.jar");
				if(je.exists()){
					setRDDBAgentjarPath(webpath + "/WEB-INF/lib");
					isjarfileExists = true;
				}else{
					je = null;
					je = new File(webpath + "/RDServer/WEB-INF/lib/rdserver.jar");
					if(je.exists()){
						setRDDBAgentjarPath(webpath + "/RDServer/WEB-INF/lib");
						isjarfileExists = true;
					}else{
						je = null;
						je = new File(webpath + "/RDServer/bin/rdserver.jar");
						if(je.exists()){
							setRDDBAgentjarPath(webpath + "/RDServer/bin");
							isjarfileExists = true;
						}else{
							je = null;
							// An extracted install is recognised by the ini file in the classes
							// tree; isextractedformat then makes setLocalInfo read from
							// directories instead of through a jar URL.
							je = new File(webpath + "/RDServer/WEB-INF/classes/m2soft/rdsystem/server/update/SmartUpdate.ini");
							if(je.exists()){
								setRDDBAgentjarPath(webpath + "/RDServer/WEB-INF/classes");
								isjarfileExists = true;
								isextractedformat = true;
							}else{
								je = null;
								je = new File(webpath + "/WEB-INF/classes/m2soft/rdsystem/server/update/SmartUpdate.ini");
								if(je.exists()){
									setRDDBAgentjarPath(webpath + "/WEB-INF/classes");
									isjarfileExists = true;
									isextractedformat = true;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * rddbagnetjarpath 리턴
	 * @return rddbagnetjarpath
	 */
	public String getRDDBAgentjarPath() {
		return this.rddbagnetjarpath;
	}

	/**
	 * rddbagnetjarpath 세팅
	 * @param rddbagnetjarpath
	 */
	public void setRDDBAgentjarPath(String rddbagnetjarpath) {
		this.rddbagnetjarpath = rddbagnetjarpath;
	}

	/**
	 * 실제 SmartUpdate파일 정보를 가져와 세팅
	 */
		public void setLocalInfo(){
			File file = null;
			URL url = null;
			URLConnection con = null;
			BufferedReader in = null;

			try{
			if(this.isExtractedFormat()){
				in = new BufferedReader(new FileReader(getRDDBAgentjarPath() + "/m2soft/rdsystem/server/update/SmartUpdate1.ini"));
				setSetUpMessage(getRDDBAgentjarPath() + Message.get("LocalInfo_setLocalInfo_01"));
				rddbagnetjarpath = webpath + "/WEB-INF/lib";
				setSetUpMessage(getSetUpMessage() + rddbagnetjarpath + Message.get("LocalInfo_setLocalInfo_02"));
			} else {
				// Otherwise the ini is read straight out of rdserver.jar in the directory chosen
				// by setRDDBAgentjarPath.
				url = new URL("jar:file:"+getRDDBAgentjarPath()+"/rdserver.jar!/m2soft/rdsystem/server/update/SmartUpdate1.ini");
				con = url.openConnection();
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			}

			String line = "";
			boolean readOldSmartUpdateIni = false;
			int count  = 0 ;

			while((line=in.readLine())!=null){

				// The layout is decided once, from the first line: if it contains "ServerId",
				// every line is parsed positionally, otherwise as key/value pairs.
				if (++count == 1 && line.indexOf("ServerId") != -1)
					readOldSmartUpdateIni = true;
				if(readOldSmartUpdateIni) {
					readOldSmartUpdateIni(line, count);
				}else {
					readNewSmartUpdateIni(line);
				}
			}
			// Only the newer layout needs date and version derived from the accumulated fetch
			// info; the older layout supplies them directly.
			if(!readOldSmartUpdateIni) {
				setCreateDate(getCreatedate(getThisVersionInfo()));         // createdate setting
				setVersion(getVersion(getThisVersionInfo(), getMasterVersion()));
			}
			// Reached only when opening and parsing finished without an exception, so isalive()
			// reports whether the ini was really read.
			setIsAlive(true);
			}catch(Exception e){
				RdLog.Log("setLocalInfo","setLocalInfo",e,0);
			}finally{
				// Also absorbs the NullPointerException raised when the reader was never opened.
				try { in.close(); } catch (Exception ex) {}
			}
		}

		private void readOldSmartUpdateIni(String line, int count) {
			// Keeps the text after the first '='; a line without '=' is kept whole, since indexOf
			// returns -1 and the substring starts at 0.
			line = line.substring(line.indexOf('=') + 1, line.length());
			if(count==1) setServerID(line);                       // serverid setting
			// A non-numeric second line throws NumberFormatException, which setLocalInfo catches,
			// leaving isalive false. Lines after the fourth are ignored.
			if(count==2) setVersion(Float.parseFloat(line));      // version setting
			if(count==3) setCreateDate(line);                     // createdate setting
			if(count==4) setThisVersionInfo(line);                // thisversioninfo setting

		}

		/**
		 * Kept as fields so that a key from one line still applies when its value arrives on a
		 * later line, and it is reused by any later value line that has no key line before it.
		 */
		String key = "";
		String value = "";
		private void readNewSmartUpdateIni(String line) {

			// Any line containing '#' anywhere is skipped, not just lines that start with it.
			if (line.indexOf("#") == -1)  {
				if (line.indexOf("key=") != -1 || line.indexOf("value=") != -1) {

					if (line.indexOf("key=") != -1) {
						key = line.substring(line.indexOf("=") + 1, line.length());
					}

					if (line.indexOf("value=") != -1) {
						value = line.substring(line.indexOf("=") + 1, line.length());

						if (key.indexOf("ServerId") != -1) {
							setServerID(value);
						} else if (key.indexOf("MasterVersion") != -1) {
							// Only the exact key counts; a key such as "MasterVersionX" matches
							// the outer test but is ignored, and it does not reach the fetch-info
							// branch.
							if (key.equals("MasterVersion")) {
								setMasterVersion(value);                // MasterVersion setting
							}
						} else if (key.indexOf("AddAndFetchInfomation") != -1) {
							// Each fetch-info value is appended with a trailing "|", so values "a"
							// and "b" give "a|b|".
							setThisVersionInfo(thisversioninfo + value + "|");
						}
					}
				}
			}
		}

	/**
	 * create date 가져오기
	 * @param info
	 * @return String		create date
	 */
	private String getCreatedate(String info) {
		// Takes the last "|"-separated token and returns its characters at indexes 1 through 10;
		// an empty info string or a token shorter than 11 characters yields "".
		String date = "";
		StringTokenizer stringTokenizer = new StringTokenizer(info, "|");
		while(stringTokenizer.hasMoreElements()) {
			date = stringTokenizer.nextToken(); 
		}

			try{date = date.substring(1, 11);} catch ( Exception e ) {date="";}

		return date;
	}

	/**
	 * version 가져오기
	 * @param info
	 * @param MasterVersion
	 * @return float		version
	 */
	private float getVersion(String info, String MasterVersion) {
		
		// Starts at 0.00101 and adds 0.00001 for each "|"-separated token, so info "a|b|c|" gives
		// about 0.00104, subject to float rounding.
		float version = (float)0.00101;
		String stingVersion = "";
		StringTokenizer stringTokenizer = new StringTokenizer(info, "|");
		try{
			while(stringTokenizer.hasMoreElements()) {
				stingVersion = stringTokenizer.nextToken();
				version = version + (float)0.00001;
			}
		}catch ( Exception ex ) {
			version = 0;
			ex.printStackTrace();
		}

		return version;
	}

	/**
	 * rdserver.jar 파일이 있는지 확인
	 * @return boolean		rdserver.jar 파일 있으면 true
	 */
	private boolean getIsJarFileExists() { return this.isjarfileExists; }

	/**
	 * WASpath세팅포멧 정의
	 * @param waspath
	 * @return String		waspath
	 */
	private String checkWASpathFormat(String waspath){
		
		// Expects at least two characters, since the first two are copied as they are (for example
		// a drive prefix such as "C:").
		if ( waspath == null )
			return "";

		if ( waspath.length() != 0 ) {
			// Converts the backslashes after the first two characters, so "C:\RD\WAS\" becomes
			// "C:/RD/WAS/".
			waspath = waspath.substring(0, 2)+RDUtil.replace(waspath.substring(2, waspath.length()), "\\", "/"); // 앞에 C: 이런 것은 제외 시킨다.
			// Drops one trailing separator, so "C:/RD/WAS/" becomes "C:/RD/WAS".
			if ( (waspath.substring(waspath.length()-1, waspath.length())).equals("/") )
				waspath = waspath.substring(0, waspath.length()-1);
			else if ( (waspath.substring(waspath.length()-1, waspath.length())).equals("\\") )
				waspath = waspath.substring(0, waspath.length()-1);
			// A backslash kept as the second character is removed, so "\\host\share" becomes
			// "\host/share".
			if ( (waspath.substring(1,2)).equals("\\") )
				waspath = waspath.substring(0, 1) + waspath.substring(2, waspath.length());
		}

		return waspath;
	}

	/**
	 * version 리턴
	 * @return float		version
	 */
	public float getVersion() { return this.version; }

	/**
	 * version세팅
	 * @param version
	 */
	public void setVersion(float version) { this.version = version; }

	/**
	 * ServerID 리턴
	 * @return String	ServerID
	 */
	public String getServerID() { return this.serverid; }

	/**
	 * ServerID 세팅
	 * @param serverid
	 */
	public void setServerID(String serverid) { this.serverid = serverid; }

	/**
	 * MasterVersion 리턴
	 * @return String	MasterVersion
	 */
	public String getMasterVersion() { return this.masterVersion; }

	/**
	 * MasterVersion 세팅
	 * @param masterVersion
	 */
	public void setMasterVersion(String masterVersion) {this.masterVersion = masterVersion;}

	/**
	 * CreateDate 리턴
	 * @return String	createdate
	 */
	public String getCreateDate() { return this.createdate; }

	/**
	 * CreateDate 세팅
	 * @param createdate
	 */
	public void setCreateDate(String createdate) { this.createdate = createdate; }

	/**
	 * ThisVersionInfo 리턴
	 * @return String	thisversioninfo
	 */
	public String getThisVersionInfo() { return this.thisversioninfo; }

	/**
	 * Message 세팅
	 * @param setupmessage
	 */
	private void setSetUpMessage(String setupmessage) { this.setupmessage = setupmessage; }

	/**
	 * Message 리턴
	 * @return String	setupmessage
	 */
	public String getSetUpMessage() { return this.setupmessage; }

	/**
	 * ThisVersionInfo 세팅
	 * @param thisversioninfo
	 */
	public void setThisVersionInfo(String thisversioninfo) { this.thisversioninfo = thisversioninfo; }

	/**
	 * rdserver.jar 있는지 확인
	 * @return boolean	rdserver.jar 존재 true
	 */
	public boolean isjarfileExists() {return this.isjarfileExists;}

	/**
	 * SmartUpdate.ini 확인
	 * @return boolean	SmartUpdate.ini 존재 true
	 */
	public boolean isExtractedFormat() {return this.isextractedformat;}

	/**
	 * LocalInfo isAlive()
	 * @return boolean	SmartUpdate 정보를 읽었으면 true
	 */
	public boolean isalive() {return this.isalive;}

	/**
	 * LocalInfo 객체 존재여부 세팅
	 * @param isalive
	 */
	private void setIsAlive(boolean isalive) { this.isalive = isalive; }

	/**
	 * SmartUpdate.ini 정보 (항상 빈 문자열)
	 * @return		String		message
	 *
	 */
	public String getSmartUpdateIni(){
		// Always returns an empty string.
		String info = "";

		return info;
	}

	public static void main(String [] args) {
		
	}
}
