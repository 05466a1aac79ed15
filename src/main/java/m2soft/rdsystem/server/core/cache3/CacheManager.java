/*
 * Serves a client query from a disk-backed result cache that can also be mirrored in JVM memory.
 * Each request builds an instance holding its query, connection and viewer output, and startCache
 * looks the query up in a static table shared by all instances. It then writes a new cache file,
 * replaces an expired one, or streams an existing one back to the viewer. Cache file names encode
 * the update option, cycle and due date, which CacheTime parses to fill each table entry. The
 * table, folder list, query list, file count, properties, memory and timer are static and shared,
 * while folder, file name and result code belong to each instance.
 */
package m2soft.rdsystem.server.core.cache3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.properties.CacheTable;

/***********************************************************************************
 CacheManager
 캐쉬되는 테이블 정보를 해쉬 형태로 가진다.
 캐쉬를 file IO 또는 jvm memory 에 저장하는 것을 옵션으로 처리한다.

 MainServerThread => CacheManager => 1. getCacheTableStore (hash) : 현재 클라이언트가 요청한 query 와 일치한 hashtable의 cacheTable 을 돌려준다.
 2. daemon thread 와 연동되어서 cacheTableInfo를 관리.
 
 **********************************************************************************/

public class CacheManager {

	/**
	 * Gates every stack trace and console trace in this class, and also CacheMemory construction
	 * failures.
	 */
	public static boolean debug = false;
	
	/********************************************************************
    	
    	주요 변수...

	********************************************************************/
		
	public static CacheManager cm = null;
	
	//전체 캐쉬 테이블을 저장한다. (cacheTable 타입)
	public static Hashtable cacheTableStore = null;
		
	//전체 캐쉬 폴드명이 저장된다. (존재하는 폴더수 만큼 저장됨.)
	public static Vector folderlist = new Vector();
	
	/*******************************************************
	 Cache 메모리 사용 주요 변수
	 *******************************************************/
	public static CacheMemory cacheMemory = null;

	/*******************************************************
	 Cache Properties 정보를 가져온다.
	 *******************************************************/
	public static CacheProperties cacheProperties = null;

	/*******************************************************
	 Cache Time 동작을 관리한다. daemon thread.
	 *******************************************************/
	public static CacheTime cacheTime = null;
	
	//전체 캐쉬 테이블의 쿼리 만 모아놓은 vector
	public static Vector allQuery = null;


	/*******************************************************
	  CacheManager 동작에 필요한 변수 
	******************************************************/

	// 전체 폴드에 저장된 총 파일수 *단순 변수
    public static int filecount = 0;
    
    // 캐쉬 처리 결과 - 1 : 캐쉬 파일 읽기, 2 : 만료되어 재생성, 3 : 새로 생성, 4 : 오류, 5 : 파일이 없어 다시 기록
    public static int cacheResult = 0;
    
    // 이 요청의 캐쉬 처리 결과
    private int requestCacheResult = 0;
    
    //캐쉬 표시를 위한 변수
    public static String status = "";
    
	// rdplan 에서 DB Server 접속 정보
	private String dbName = "";

	// rdplan 에서 받은 query
	private String query = "";

	// interface 에서 넘어온 CacheDate 검사 사실을 처리하기 위한 CacheDate
	// 0 : 서버의 기본 설정사항으로 스케쥴링 , 1 : 사용자가 지정한 cacheDate 사용
	private String cacheDate = "";
	/**
	 * Selects the naming branch in addCacheTableAndwirteCacheFile: "0" uses the server's default
	 * update option and "1" uses cacheDate. Any other value leaves the suffix empty, so the file
	 * name is only the date stamp.
	 */
	private String checkCacheDate = "";
	
    //RDOutputStreamWriter : RDServer와 RDViewer Socket 입출력 연결문을 가진다.
    private RDOutputStreamWriter viewerOut = null;

    // RDPlan에서 받은 rddbagent 값을 넘겨받는다. 실패시 null
    private RDDBAgent rddbagent = null;

    // rddbagent로 부터 받은 구조 NCP로부터 얻은 Connection
    private ConnectionManager rdConmanager = null;

    // rddbagent로 부터 받은 구조 NCP로부터 얻은 Connection
    private Connection con = null;
    
	// 파일에 기록함.
	private CacheFile cacheFile = null;
	
	// 조사하고자하는 Folder
	private String folder = "";

	// 조사하고자하는 File
	private String cacheFileName = "";

	// Folder Count
	private int foldercount = 0;
		
	/*******************************************************
	  CacheManager() 	
	 ******************************************************/
	// 기본 생성자
	public CacheManager() {
		// Only this constructor registers the instance in the static cm, so getCacheManager
		// returns the last manager built this way.
		setCacheManager(this);
	}
	
	public CacheManager(String cacheDate, String checkCacheDate, String query, 
			Connection con, RDOutputStreamWriter viewerOut, 
			RDDBAgent rddbagent, ConnectionManager rdConmanager, String dbName) {
	
		// Request-scoped values are stored per instance, while the helpers below are static and
		// created only once, on the first request that finds them null.
		this.viewerOut = viewerOut;
		this.rddbagent = rddbagent;
		this.query = query;
		this.con = con;
		this.rdConmanager = rdConmanager;
		this.dbName = dbName;
		this.cacheDate = cacheDate;
		this.checkCacheDate = checkCacheDate;
        
		// One query list is shared by all requests and holds every cached query, including those
		// loaded from disk at startup.
		if(allQuery == null)
			allQuery = new Vector();
		
		// ========= 순서 쫑요
		if(cacheTime == null)
			cacheTime = new CacheTime(this);
		
		// Properties must exist before the next line reads usejvmmemory, so this null check must
		// stay ahead of it.
		if(cacheProperties == null)
			setCacheProperties(new CacheProperties());
		
		// Unlike the helpers above, CacheMemory has no null check, so a new one is built on every
		// construction while memory mode is on.
		if(getCacheProperties().getUsejvmmemory()) {
			try {
				cacheMemory = new CacheMemory(this);
			} catch(Exception e) {
				if(debug) e.printStackTrace();
				
				// On failure, memory mode is switched off in the shared properties, so this and
				// all later requests run file-only.
				cacheMemory = null;
				
				getCacheProperties().setUsejvmmemory("false");
			}
			
		}		

	}

	/*******************************************************
	 실제 사용시 메인 메소드 
	 *******************************************************/
    public void startCache() {
		// Line breaks become spaces so that the same query always produces the same table key,
		// whatever its line layout; the normalized string is also what gets written as the file's
		// first line.
		query = query.replace('\r',' ');
		query = query.replace('\n',' ');
		
		// CacheFile must exist before initCacheTable, which uses it to list folders and files.
		cacheFile = new CacheFile(this, viewerOut);
		//초기화
		setCacheResult(0);
		
		//만약에 cacheTableStore가 null 일경우에만 작동한다. 
		//////////////////////////////////////////////////////////
    	if(cacheTableStore == null) {
    		// initCacheTable assigns cacheTableStore before scanning, so a failure part-way still
    		// leaves a non-null table and the scan is not retried on later requests.
    		try {
    			initCacheTable();
    		}catch(Exception e) {
    			if(debug) e.printStackTrace();
    		}
    		
    		//cacheTime이 초기화
    		if(getCacheProperties().getUseSchedule() && getAllQuery().size() > 0)
    			getCacheTime().startCacheTimeSchedule();		
    	}
        
    	try {
    		// Sets folder and cacheFileName from the table entry, or sets an empty file name when
    		// the query is not cached.
    		findFolderAndFileName(query);
    	}catch(Exception fe) {
    		if(debug) fe.printStackTrace();
    	}
		
		// Three cases: no entry means create a file (result 3); an entry whose time has passed
		// means delete and recreate; otherwise read the existing file (result 1, or 5 if it had to
		// be rewritten).
		if(getCacheFileName() == null || getCacheFileName().equals("")){
			try {
				addCacheTableAndwirteCacheFile(cacheDate, checkCacheDate);
				if(debug)	System.out.println("CacheManager: There are "+filecount+" files in the recent folder.");
				// The early return skips the folder recount and readCacheFile below for newly
				// created entries.
				return;
			}catch(Exception e) {
				if(debug) e.printStackTrace();
				// Result 4 makes the readCacheFile step below skip, but the folder recount still
				// runs.
				setCacheResult(4);
    			RdLog.Log(this.getClass().toString(), "cacheScheduling", e, 0);
				try {
					// Error replies to the viewer start with "0|", like the other failure messages
					// in this method.
					viewerOut.println("0|RDServer error!(cache table add error)");
				}catch(Exception ee) {
					ee.printStackTrace();
				}
			}
		}else if(CacheTime.checkCacheTime(getCacheFileName()) == false){
			try {
				// Result 2 never survives: addCacheTableAndwirteCacheFile sets 3 on success, and
				// the catch sets 4 on failure.
				setCacheResult(2);
				removeCacheFileAndCacheTable(query, getFolder(), getCacheFileName());
				addCacheTableAndwirteCacheFile(cacheDate, checkCacheDate);	
				if(debug)	System.out.println("CacheManager: There are "+filecount+" files in the recent folder.");
				return;
			}catch(Exception e) {
				if(debug) e.printStackTrace();
				setCacheResult(4);
    			RdLog.Log(this.getClass().toString(), "cacheScheduling", e, 0);
				try {
					viewerOut.println("0|RDServer error!(cache file delete and cache table delete error)");
				}catch(Exception ee) {
					ee.printStackTrace();
				}
			}
		}else {
			try {
				// getFromCacheFile opens the reader that readCacheFile uses later, and sets result
				// 1 or 5.
				getFromCacheFile(getCacheProperties().getCachefiledir(), getFolder(), getCacheFileName());
			}catch(Exception e){
				if(debug) e.printStackTrace();
				setCacheResult(4);
    			RdLog.Log(this.getClass().toString(), "cacheScheduling", e, 0);
				try {
					viewerOut.println("0|RDServer error!(cache file read error)");
				}catch(Exception ee) {
					ee.printStackTrace();
				}
			}
		}
			

        // Overwrites the shared counter with the number of files on disk in this request's folder,
        // which may not be the newest folder.
        filecount = cacheFile.getAllFileName(getFolder()).size();
        if(debug) System.out.println("CacheManager: There are "+filecount+" files in the recent folder.");
        
        if(debug) System.out.println("캐쉬 결과 =>"+getCacheResult());
        try {
        	// Only result 1 has an open reader, so a rewritten file (5) or an error (4) sends
        	// nothing here.
        	if(getCacheResult() == 1)
        		readCacheFile(query);
        
        }catch(Exception te) {
			if(debug) te.printStackTrace();
			RdLog.Log(this.getClass().getName(), "startCache() - cache error!!0", te, 0);
			try {
				viewerOut.println("0|RDServer error!(cache file read error)");		
			}catch(Exception e) {
				e.printStackTrace();
			}
			return;            
        }
        
    }
    
    /*******************************************
     *  캐쉬 테이블(static) 안에서 찾고자하는 쿼리를 찾아서 fileFolder와 fileName을 설정한다.
     */
    private void findFolderAndFileName(String query) throws Exception {
    	CacheTable tempCacheTable = null;
    	
    	// Lookup is by exact normalized query text, so queries that differ only in spacing or case
    	// map to separate entries.
    	tempCacheTable = (CacheTable)cacheTableStore.get(query);
    	
    	if(tempCacheTable != null) {
    		// 찾은 쿼리
        	setFolder(tempCacheTable.getFolder());
        	setCacheFileName(tempCacheTable.getCacheFileName());
			if(debug) {
	    		System.out.println("======================================================");
		        System.out.println("찾은 쿼리 =>"+query);
	        	System.out.println("찾은 폴더 =>"+getFolder());
	        	System.out.println("찾은 파일이름 =>"+getCacheFileName());
			}
        	
    	}else {
    		// 찾지못한 쿼리
			if(debug) {
	    		System.out.println("======================================================");
		        System.out.println("찾지못함 쿼리 =>"+query);
			}
   			// The empty name is what sends startCache into its create branch; folder keeps
   			// whatever value it had before.
   			setCacheFileName("");
    	}

    }
    
    /*******************************************************
      removeCacheFile
	 *******************************************************/
    private void removeCacheFileAndCacheTable(String query, String folder, String filename) throws Exception {	
    	// The file is deleted before the table entry, so if the delete throws, the entry stays in
    	// the table.
    	cacheFile.removeCacheFile(folder, filename); //cache file remove
    	cacheTableStore.remove(query); //cacheTableStore 상의 쿼리 삭제
    }
  
    /*******************************************************
      getFromCacheFile
	 *******************************************************/
    private void getFromCacheFile(String path, String folder, String filename) throws Exception {
		File checkFile = null;
		// Paths are always built as cachefiledir/folder/filename with forward slashes.
		checkFile = new File(path+"/"+folder+"/"+filename);
		if(checkFile.exists()) {
			//cache파일이 있을경우
			setCacheResult(1);
			try {
				cacheFile.setFileReader(folder, filename);
			}catch(Exception e) {
				if(debug) {
					e.printStackTrace();
					System.out.println("cache file read error");
				}
				setCacheResult(4);
		    	RdLog.Log(this.getClass().toString(), "cacheScheduling cache file read error", e, 0);
		    	throw e;
			}
		}else {
			//cache는 있지만 파일이 없을경우
			writeCacheFile(folder, filename);
			setCacheResult(5);
		}
    }
    
    /*******************************************************
      addCacheTableAndwirteCacheFile
	 *******************************************************/  
	private void addCacheTableAndwirteCacheFile(String cacheDate, String checkCacheDate) throws Exception {
		// Builds a suffix "-option-cycle-due.cache" that CacheTime later parses back. For example,
		// option "1" with day "1" and time "9" pads to "01" and "09", giving "-1-0109-" plus the
		// first eight characters of the due date, then "09" and "0000.cache".
		String clientcacheinfo = "";
		String duedate = "";
		String week = getCacheProperties().getDefaultupdateweek();
		String day = getCacheProperties().getDefaultupdateday();
		String time = getCacheProperties().getDefaultupdatetime();
		String dayFromWeek = "";
		String dayFromMonth = "";
		
		//0이 입력되었을 경우 파일이름형식을 맞춰주기 위하여 
        if(week.length() == 1) week = "0"+week;
        // Single-character settings get a leading zero so each field in the file name is two
        // characters wide; "0" becomes "00".
        if(day.length() == 1) day = "0"+day;
		if(time.length() == 1) time = "0"+time;
        
		// With option values other than "1", "2" or "3", the suffix stays empty.
		if(checkCacheDate.equals("0")) {
			//사용자가 cacheDate 의 값을 지정하지 않았을 경우 서버가 스케쥴링한다.
			if(getCacheProperties().getDefaultupdateoption().equals("1")) {
				//option1 : 년도+월 in RDCache.prop -> step3.select주기 = 1, 1(일자),09(시간)
				duedate = CacheTime.getDueDate(getCacheProperties().getDefaultupdateday());
				// The due date comes from the unpadded configured day, while the name itself uses
				// the padded day.
				duedate = duedate.substring(0, 8)+time;
				clientcacheinfo = "-1-"+day+time+"-"+duedate+"0000.cache";
			}else if(getCacheProperties().getDefaultupdateoption().equals("2")) {
				//option2 : 년도+월 in RDCache.prop -> step3.select주기 = 2, 1(일자),1(시간),09(시간)
				dayFromWeek = CacheTime.bringDayFromWeek(week, time);
				dayFromWeek =dayFromWeek.substring(0, 8)+time;
				clientcacheinfo = "-2-"+week+time+"-"+dayFromWeek+"0000.cache";
				
			}else if(getCacheProperties().getDefaultupdateoption().equals("3")) {
				//option3 : 년도+월 in RDCache.prop -> step3.select주기 = 3, 1(일자),1(시간),09(시간)
				dayFromMonth = CacheTime.bringDayFromMonth(day, time);
				// Unlike options 1 and 2, the bringDayFromMonth result is used whole, with no
				// "0000" appended.
				clientcacheinfo = "-3-"+day+time+"-"+dayFromMonth+".cache";
			}
		}else if(checkCacheDate.equals("1")) {
			//사용자가 cacheDate 의 값을 지정하였을 경우 
			if(cacheDate.length() == 1)
				day = "0"+cacheDate;
			// cacheDate is forced to two characters: "5" becomes "05", "12" stays "12", and "123"
			// becomes "12". An empty cacheDate keeps the padded default day. "5" yields "-0-0500-"
			// plus the due date, then "0000.cache".
			if(cacheDate.length() == 2)
				day = cacheDate;
			if(cacheDate.length() >= 3)
				day = cacheDate.substring(0, 2);
			
			// Unlike option 1, the due date string is used in full, not cut to eight characters.
			duedate = CacheTime.getDueDate(day);
			clientcacheinfo = "-0-"+day+"00-"+duedate+"0000.cache";
		}
    	
        //cacheTable 에 있지 않은 값일 경우 작동...
        //새로 캐쉬 파일을 만들어서 기록시킨다. 그리고 그 파일을 읽어서 클라이언트에 돌려준다.
        //캐쉬 정보를 생성한다.
        String month = CacheTime.getYear()+CacheTime.getMonth();
		// The folder name is the year-month string followed by the folder count; if that string is
		// M and CacheFile reports 3, the folder is M+"3".
		setFoldercount(cacheFile.getFolderCount(month));
        setFolder(month +Integer.toString(getFoldercount()));
        // The file name is a date stamp followed by the suffix; start date, option, cycle and end
        // date are all read back from this name.
        setCacheFileName(CacheTime.getFileNameDateString()+clientcacheinfo);
        
        //current foldercount 의 파일 수가 최대 파일 수를 넘을 경우 이 변수를 사용한다.
        if(filecount >= Integer.parseInt(getCacheProperties().getFile())) {
        	// When the shared filecount has reached the per-folder limit from properties (for
        	// example limit "100" with filecount 100), the next numbered folder is created and
        	// registered, and the counter restarts at 0. It then becomes 1 after the write below.
        	setFoldercount(getFoldercount()+1);
        	setFolder(month +Integer.toString(getFoldercount()));
        	cacheFile.makeFolder(getFolder());
        	folderlist.addElement(getFolder());
        	filecount = 0;
        }
        
        //이프로세스를 사용할일이 전혀없지만 혹시 폴더개수가 0이 될수 있으므로 설정한다!!
        if(getFoldercount() == 0) {
        	// With no folder yet for this month, the first one, M+"1", is created.
        	setFoldercount(getFoldercount()+1);
        	setFolder(month +Integer.toString(getFoldercount()));
        	cacheFile.makeFolder(getFolder());
        	folderlist.addElement(getFolder());
        	filecount = 0;
        }
        // Set before the write, so if writeCacheFile throws, the table entry below is never added.
        setCacheResult(3);

		//캐쉬파일을 생성한다.
		writeCacheFile(getFolder(), getCacheFileName());
        
		//캐쉬 파일이 만들어지고 나서 파일갯수를 가산한다.
		filecount++;
		
		/////////////////////////////////////////////////////////
		//성공했을경우 해쉬 테이블에 query 와 folder 와 fileName 을 저장한다.
		//////////////////////////////////////////////////////////
		if(debug)
			System.out.println("폴더 당 저장 가능한 파일 수 =>"+getCacheProperties().getFile()+" 폴더의 파일 수 =>"+filecount);
    	// The result is re-read after the write; CacheFile holds this manager and setCacheResult
    	// is package-visible. Any value other than 3 deletes the new file and drops the entry.
    	if(getCacheResult() == 3) {
    		CacheTable tempCacheTable = new CacheTable();
    		// Type 1 marks an entry that is served from its file; initCacheTable uses 2 for
    		// entries loaded into memory.
    		tempCacheTable.setType(1);
    		tempCacheTable.setFolder(getFolder());
    		tempCacheTable.setCacheFileName(getCacheFileName());
    		tempCacheTable.setQuery(query);
    		tempCacheTable.setStartDate(CacheTime.bringTheStartdate(getCacheFileName()));
    		tempCacheTable.setUpdateOption(CacheTime.bringTheUpdateoption(getCacheFileName()));
    		tempCacheTable.setUpdateCycle(CacheTime.bringTheUpdatecycle(getCacheFileName()));
    		tempCacheTable.setEndDate(CacheTime.bringTheEnddate(getCacheFileName()));
    		// put replaces any earlier entry for the same query, but setAllQuery appends, so a
    		// recreated query appears twice in allQuery.
    		cacheTableStore.put(query, tempCacheTable);
    		
    		//allQuery 에 query를 추가한다.
    		setAllQuery(query);
    		
    		//cacheTime이 초기화
    		if(getCacheProperties().getUseSchedule() && getCacheTime().getCacheTimeSchedule() == null)
    			getCacheTime().startCacheTimeSchedule();
    		
			// Marks the shared status for display after a new entry is added.
			status = "notify";
    	}else {
    		//만약 cacheResult 가 3이 아닐경우 생성된 파일을 지운다. cacheTableStore도 지운다.
    		cacheFile.removeCacheFile(getFolder(), getCacheFileName());
    		cacheTableStore.remove(query);
    	}

		//메모리에 파일을 설정한다.
    	if(getCacheProperties().getUsejvmmemory())
    		writeCacheFileAndSetData(getFolder(), getCacheFileName());

	}
	
	/*******************************************************
	 initCacheTable
 	 만약 usejvmmemory 가 true. 캐쉬 파일을 읽어서 메모리에  써준다.
	 *******************************************************/  
	private void initCacheTable() throws Exception {
		/////////////////////////////////////////////////////////
		// hashtable 에 등록한다.
		////////////////////////////////////////////////////////
		Server.debugPrint("RDServer : Cache Server Start...");
		// The new empty table is published before any folder is scanned.
		cacheTableStore = new Hashtable();
		folderlist = cacheFile.getAllFolderName();
		
		/*****************************
        폴더 정렬 로직
		 *****************************/
		Vector tempvFolderList = cacheFile.getAllFolderName();	
		// The array is sized to all folder names; names that fail the check below leave null
		// slots.
		String[] tempsFolderList = new String[tempvFolderList.size()];
		for(int i = 0; i < tempvFolderList.size(); i++) {
			//글자만 남아 있는 비교 (0이 될수도 있으므로)
			String temp = (String)tempvFolderList.elementAt(i);
			// Only names that are empty or all digits are copied, since the sort below parses each
			// one as an int.
			if((temp != null && temp.equals("")) || isNumber(temp)) {
				tempsFolderList[i] = (String)tempvFolderList.elementAt(i);
			}	
		}		

        // An exchange sort in ascending numeric order, so "20" comes before "100", while plain
        // string order would put "100" first.
        for (int index=0; index<=tempsFolderList.length-2; ++index)
        {
            for (int index1=index+1; index1<=tempsFolderList.length-1; ++index1)
            {
				if(Integer.parseInt(tempsFolderList[index]) > Integer.parseInt(tempsFolderList[index1])) {
					String datechange = tempsFolderList[index];
					tempsFolderList[index] = tempsFolderList[index1];
					tempsFolderList[index1] = datechange;
				}
			}
		}
        
        tempvFolderList = new Vector();
        
        for(int i = 0; i < tempsFolderList.length; i++) {
        	tempvFolderList.addElement(tempsFolderList[i]);
        }
  
		
		// Replaces the unsorted list assigned at the start, so the folder list and folder count
		// reflect the sorted numeric order.
		folderlist = tempvFolderList;
		setFoldercount(folderlist.size());	
		
		if(getFoldercount() > 0) {
			// Each file in each folder becomes one table entry, and setFolder leaves this instance
			// pointing at the last folder scanned.
			for(int index = 0; index <= getFoldercount() - 1; index++) {
				setFolder((String)folderlist.elementAt(index)); 
				Vector filelist = cacheFile.getAllFileName(getFolder());				
					for(int index1 = 0; index1 <= filelist.size() - 1; index1++) {
						CacheTable tmpCacheTable = new CacheTable();
						
						if(getCacheProperties().getUsejvmmemory()) {
							File file  = null;
							try{
								String fileName = getCacheProperties().getCachefiledir()+"/"+getFolder()+"/"+(String)filelist.elementAt(index1);
								// Memory use is counted only when checkMemory accepts the file;
								// otherwise the entry stays file-backed (type 1).
								if(getCacheMemory().checkMemory(fileName)) {
									file = new File(fileName);
									//메모리 사용가능하다면 사용된 파일용량을 카운트한다.
									getCacheMemory().setUseMemory(file.length());
									tmpCacheTable = initCacheTableForMemory(tmpCacheTable, cacheFile.getQuery(getFolder(), 
											(String)filelist.elementAt(index1)), fileName);
									tmpCacheTable.setType(2);
								}else {
									//메모리 파일로 만들지 않는다.
									tmpCacheTable.setType(1);
								}
							}catch(Exception e) {
								// A failure while loading into memory only downgrades this entry
								// to type 1, so startup continues.
								RdLog.Log(this.getClass().toString(), "initCacheTable()", e.toString(), 0);
								if(debug) e.printStackTrace();
								tmpCacheTable.setType(1);
							}
						}else {
							tmpCacheTable.setType(1);
						}
						tmpCacheTable.setCacheFileName((String)filelist.elementAt(index1));
						tmpCacheTable.setFolder(getFolder());
						// Every entry's query is read from its file, and the file name fields are
						// parsed back into the entry's dates and cycle.
						tmpCacheTable.setQuery(cacheFile.getQuery(getFolder(), tmpCacheTable.getCacheFileName()));
						tmpCacheTable.setStartDate(CacheTime.bringTheStartdate(tmpCacheTable.getCacheFileName()));
						tmpCacheTable.setUpdateOption(CacheTime.bringTheUpdateoption(tmpCacheTable.getCacheFileName()));
						tmpCacheTable.setUpdateCycle(CacheTime.bringTheUpdatecycle(tmpCacheTable.getCacheFileName()));
						tmpCacheTable.setEndDate(CacheTime.bringTheEnddate(tmpCacheTable.getCacheFileName()));
						// Keyed by query, so when two files hold the same query, the one scanned
						// later in sorted folder and file order replaces the earlier one; allQuery
						// keeps both.
						cacheTableStore.put(tmpCacheTable.getQuery(), tmpCacheTable);
						setAllQuery(tmpCacheTable.getQuery());

						if(debug) {
							System.out.println("==== cacheTableStore 등록 =========================================");
							System.out.println(tmpCacheTable.getType());
							System.out.println(tmpCacheTable.getFolder()+"/"+tmpCacheTable.getCacheFileName());
							System.out.println(tmpCacheTable.getQuery());
						}
					}				
			}
		}
		
	}
	
	//file path Reader
	public BufferedReader getFileReader(String fileName, String enc) throws Exception {
		// Opens the file with the given charset; the caller must close the reader.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), enc));
		return in;
	}

	/* 캐쉬 파일을 읽어서 메모리용 CacheTable 에 필드와 데이터를 설정한다. */
	private CacheTable initCacheTableForMemory(CacheTable tempCacheTable, String query, String fileName) {
		// Expects a file layout of: the query on line one, field names separated by '%' on line
		// two, then raw data. Any failure returns the entry as type 1 with whatever was set so
		// far.
		BufferedReader in = null;
		String fileLine = "";
		String[] field = null;
		int memSize = 1024;
		int temp = 0;
		char [] dataBuf = new char [memSize];
		StringBuffer totalDataBuf = new StringBuffer();
		
		try{
			tempCacheTable.setType(2);
			in = getFileReader(fileName, viewerOut.getCharSet());
			
			//query 라인은 건너띤다.
			in.readLine();
		
			//필드라인. 객체를 설정한다.
			fileLine = in.readLine();
			// StringTokenizer merges consecutive '%' delimiters and drops empty tokens, so "A%%B"
			// yields two fields.
			StringTokenizer st = new StringTokenizer(fileLine, "%");
			field = new String[st.countTokens()];
			int tempCount = 0;
			while(st.hasMoreElements()) {
				field[tempCount] = st.nextToken();
				tempCount++;
			}
			tempCacheTable.setField(field);
			
		    // 나머지 데이터를 읽으면서 StringBuffer에 저장한다.
		    while ((temp=in.read(dataBuf)) != -1)
		    	totalDataBuf.append(dataBuf,0,temp);
		
		    // The data is copied into a char array of exact length: 2500 characters read as 1024,
		    // 1024 and 452 give an array of 2500.
		    int size = totalDataBuf.length();
		    dataBuf = new char[size];
		    totalDataBuf.getChars(0, size, dataBuf, 0);
		
			tempCacheTable.setData(dataBuf);
		
			
		}catch(Exception e) {
			RdLog.Log(this.getClass().toString(), this.getClass().getMethods().toString(), e, 0);
			if(debug) e.printStackTrace();
			tempCacheTable.setType(1);
		}finally {
			// The reader is closed on both success and failure paths.
			try{if(in!=null) in.close();}catch(Exception e){e.printStackTrace();}
		}
		
		return tempCacheTable;
	}
	
	/*******************************************************
	  readCacheFile
	 *******************************************************/
    private void readCacheFile(String query) throws Exception {
    	
    	
		// In memory mode, the cached data is sent from memory first; any exception falls back to
		// the file reader that getFromCacheFile opened.
		if(getCacheProperties().getUsejvmmemory()) {
			boolean isMemoryReadOk = true;
			try {
				//memory ok
				getCacheMemory().readCacheTableAndSendViewer(query);
			}catch(Exception ee) {
				RdLog.Log(this.getClass().toString(), this.getClass().getMethods().toString(), ee, 0);
				if(debug) ee.printStackTrace();
				
				isMemoryReadOk = false;
				//memory read error 
			}finally {
				if(!isMemoryReadOk) {
					// This reader exists only when getFromCacheFile found the file, which is why
					// startCache calls this only for result 1.
					cacheFile.readCacheFile(viewerOut, cacheFile.getFileReader());
					if(debug) System.out.println("memory read error! file read ok!!");
				}
			}
			
		}else {
			//file ok
			cacheFile.readCacheFile(viewerOut, cacheFile.getFileReader());
			if(debug) System.out.println("file read ok!!");
		}
		
    }

	/*******************************************************
    
      쓰기위한 성분들... 

	 *******************************************************/  
	private void writeCacheFile(String folder, String filename) throws Exception {
		// Writes the cache file for this instance's normalized query under
		// cachefiledir/folder/filename.
		cacheFile.writeCacheFile(getCacheProperties().getCachefiledir(), folder, filename, query, false);	
	}
	
	/*******************************************************
	 쓰기위한 성분들...
	 *******************************************************/
	private void writeCacheFileAndSetData(String folder, String filename) throws Exception {
		// Memory is reserved before loading the file and released by adding the negative length if
		// loading fails, so the usage total stays balanced.
		String fileName = getCacheProperties().getCachefiledir()+"/"+folder+"/"+filename;
		
		if(getCacheMemory().checkMemory(fileName)) {
			File file = new File(fileName);
			getCacheMemory().setUseMemory(file.length());
			
			try {
				getCacheMemory().writeFileToCacheTableForMemory(query, fileName);
			}catch(Exception e) {
				if(debug) e.printStackTrace();
				getCacheMemory().setUseMemory(-file.length());
			}finally {
			}
		}else {
			// When memory is full, the entry stays file-backed only and the event is logged.
			if(debug) System.out.println("Cache Memory full!");
			RdLog.Log(this.getClass().toString(), "writeCacheFile()", "cache Memory full!", 0);
		}
		
	}

	/*******************************************************
			
	get/set...

	 *******************************************************/
	private void setFolder(String folder) {
	    this.folder = folder;
	}

	private String getFolder() {
	    return folder;
	}
	
	private void setCacheFileName(String cacheFileName) {
	    this.cacheFileName = cacheFileName;
	}

	private String getCacheFileName() {
	    return cacheFileName;
	}
	
	private void setFoldercount(int foldercount) {
	    this.foldercount = foldercount;
	}

	private int getFoldercount() {
	    return foldercount;
	}
	
	/**
	 * Writes both the per-request result and the static copy; the static copy holds whichever
	 * request set it last, and getCacheResult reads only the per-request value.
	 */
	void setCacheResult(int cacheResult) {
	    this.requestCacheResult = cacheResult;
	    CacheManager.cacheResult = cacheResult;
	}

	public int getCacheResult() {
	    return requestCacheResult;
	}
    
	public static CacheProperties getCacheProperties() {
	    return cacheProperties;
	}
	
	/**
	 * Assigns the static field shared by all instances.
	 */
	private void setCacheProperties(CacheProperties cacheProperties) {
		this.cacheProperties = cacheProperties;
	}
	
    public CacheMemory getCacheMemory() {
	    return cacheMemory;
	}
	
	
    /**
     * Returns true for digit-only text such as "0123" and false for "12a"; an empty string also
     * returns true, since the loop never runs.
     */
    private boolean isNumber(String number) {
		String digit;
		for (int i = 0; i < number.length(); i++) {
			digit = number.substring(i, i + 1);
			if (!(digit.equals("0") || digit.equals("1") || digit.equals("2") || digit.equals("3")
				  || digit.equals("4") || digit.equals("5") || digit.equals("6") || digit.equals("7")
				  || digit.equals("8") || digit.equals("9"))) {
				return false;
			}
		}
		return true;
	}
	
	public RDOutputStreamWriter getViewerOut() {
		return viewerOut;
	}
	
	public void setViewerOut(RDOutputStreamWriter viewerOut) {
		this.viewerOut = viewerOut;
	}
	
	public void setCacheFile(CacheFile setCacheFile) {
		this.cacheFile = setCacheFile;
	}
	
	public CacheFile getCacheFile() {
		return cacheFile;
	}

	public static Hashtable getCacheTableStore() {
		return cacheTableStore;
	}

	/**
	 * Replaces the shared static table for every instance.
	 */
	public void getCacheTableStore(Hashtable ht) {
		cacheTableStore = ht;
	}

	public CacheTime getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(CacheTime cacheTime) {
		this.cacheTime = cacheTime;
	}

	//전체 쿼리에 추가한다.
	private void setAllQuery(String query) {
		// Appends without checking for duplicates.
		allQuery.addElement(query);
	}
	
	public static Vector getAllQuery() {
		return allQuery;
	}

	public String getDbName() {
		return this.dbName;
	}

	public RDDBAgent getRddbagent() {
		return rddbagent;
	}

	public void setRddbagent(RDDBAgent rddbagent) {
		this.rddbagent = rddbagent;
	}

	public ConnectionManager getRdConmanager() {
		return rdConmanager;
	}

	public void setRdConmanager(ConnectionManager rdConmanager) {
		this.rdConmanager = rdConmanager;
	}

	public Connection getCon() {
		return con;
	}

	public void setCon(Connection con) {
		this.con = con;
	}

	/**
	 * Assigns the static cm through an instance, so every caller of getCacheManager sees it.
	 */
	public void setCacheManager(CacheManager cm) {
		this.cm = cm;
	}

	public static CacheManager getCacheManager() {
		return cm;
	}

    
}
