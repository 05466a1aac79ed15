/*
 * Answers a query from a disk cache of result files, or runs the query and writes a new cache
 * file, and reports the outcome through a result code. The first call builds static indexes shared
 * by every instance from the folders on disk: hashManager maps a folder name to a slot in ch, and
 * each slot maps query text to a file name in that folder. A miss names a new file from the
 * current time plus the client info, then writes it through FileWriteRun. A hit is either opened
 * for reading or, once CacheTime rejects its age, deleted and dropped from the index.
 */
package m2soft.rdsystem.server.core.cache3;

import java.io.File;
import java.sql.Connection;
import java.util.Hashtable;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.log.l.RdLog;

public class CacheSchedule {

	private int CACHE_FILE = 50;
	private RDOutputStream viewerOut;
	private char[] cacheFiledata = null;
	private long cacheFilesize = 0;
	/**
	 * One table per folder, keyed by query text with the cache file name as value; the slot number
	 * comes from hashManager.
	 */
	public static Hashtable[] ch = new Hashtable[1024];
	/**
	 * Folder name to its ch slot number, stored as a decimal string; null means the indexes have
	 * not been built yet.
	 */
	public static Hashtable hashManager = null;
	/**
	 * Entry 0 holds the folder count as a string; entries 1 to that count hold folder names.
	 */
	public static String[] folderlist = new String[120];
	/**
	 * Last ch slot handed out; it is pre-incremented before each use, so slot 0 is never filled.
	 */
	public static int ifront = 0;
	public static int front = 0;
	/**
	 * Entries in the current folder, compared with CACHE_FILE to decide when to open a new folder.
	 */
	public static int filecount = 0;
	public int cacheresult = 0;
	private CacheFile cacheFile = null;
	private String sfront = "";
	private Connection con = null;
	private String fieldname = "";
	private String fielddata = "";
	private String query = "";
	private String dbName = "";
	ConnectionManager rdConmanager;
	private RDDBAgent rddbagent;

	/**
	 * Leaves cacheresult as 1 (hit, reader opened), 2 (expired and removed), 3 (new file written),
	 * 4 (error or BLOB column), or 5 (write failed, or a missing file was rewritten and sent
	 * straight to the viewer).
	 */
	public void cacheScheduling(String query, String clientcacheinfo, Connection con, RDOutputStream viewerOut, RDDBAgent rddbagent, ConnectionManager rdConmanager, String dbName) {
		this.viewerOut = viewerOut;
		this.rddbagent = rddbagent;
		this.query = query;
		this.con = con;
		this.rdConmanager = rdConmanager;
		this.dbName = dbName;

		String getquery = "";
		String getfieldname = "";
		String getfielddata = "";

		String foldername = "";
		String currenttime = "";
		String hashfilename = "";
		String filename = "";
		String folder = "";
		String file = "";
		String datechange;
		String cachefilename = "";

		String[] filelist = new String[200];
		int foldercount = 0;

		cacheFile = new CacheFile();
		// Resets the code so a value left by an earlier call on this instance is not read as this
		// call's outcome.
		setCacheResult(0);
		//		cache 전체복사
		if (hashManager == null) {
			Server.debugPrint("RDServer : Cache Server Start...");


			hashManager = new Hashtable();
			folderlist = cacheFile.getAllFolderName();
			foldercount = Integer.parseInt(folderlist[0]);
			for (int i = 1; i<=foldercount - 1; i++) {
				for (int j = i; j<=foldercount; j++) {
					if (Integer.parseInt(folderlist[i]) < Integer.parseInt(folderlist[i])) {
						datechange = folderlist[i];
						folderlist[i] = folderlist[j];
						folderlist[j] = datechange;
					}
				}
			}

			for (int i = 1; i<=foldercount; i++) {
				// For each folder, take the next slot and load every file's stored query as a key;
				// filelist[0] holds the file count.
				filelist = null;
				sfront = Integer.toString(++ifront);
				folder = folderlist[i];
				hashManager.put(folder, sfront);
				filelist = cacheFile.getAllFileName(folder);
				ch[ifront] = new Hashtable();
				for (int j = 1; j<=Integer.parseInt(filelist[0]); j++) {
					ch[ifront].put(cacheFile.getQuery(folder, filelist[j]), filelist [j]);
				}
				// After the loop this is the file count of the last folder listed, which becomes
				// the current folder.
				filecount = Integer.parseInt(filelist [0]);
			}
		}

		try {

			cachefilename = null;

			// Folders are searched in folderlist order and the first match wins; folder keeps the
			// matching folder, or the last one searched on a miss.
			for (int i  = 1; i<=Integer.parseInt(folderlist[0]); i++) {
				folder = folderlist[i];
				cachefilename = (String) ch[Integer.parseInt((String) hashManager.get(folderlist[i]))].get(query);
				if (cachefilename != null)
					break;
			}
			//			기존 파일 검색후 field name 및 data setting)
			if (cachefilename == null || cachefilename.equals("")) {
				// The month key is the year string followed by the month string, and folder names
				// are that key plus a running number.
				String month = new StringBuffer(String.valueOf(CacheTime.getYear())).append(CacheTime.getMonth()).toString();
				foldercount = cacheFile.getFolderCount(month);

				folder = new StringBuffer(String.valueOf(month)).append(Integer.toString(foldercount)).toString();
				currenttime = CacheTime.getFileNameDateString();
				cachefilename = new StringBuffer(String.valueOf(currenttime)).append(clientcacheinfo).toString();

				filecount++;
				// Example: the count goes from 49 to 50, so folder key+(n+1) is created, gets a
				// new slot, and the count restarts at 1.
				if (filecount == CACHE_FILE) {
					foldercount = foldercount + 1;
					folder = new StringBuffer(String.valueOf(month)).append(Integer.toString(foldercount)).toString();
					cacheFile.makeFolder(folder);
					sfront = Integer.toString(++ifront);
					hashManager.put(folder, sfront);
					folderlist[0] = Integer.toString(Integer.parseInt(folderlist[0]) + 1);
					folderlist[Integer.parseInt(folderlist[0])] = folder;
					ch[ifront] = new Hashtable();
					filecount = 1;
				}
				// No folder exists yet for this month, so key+"1" is created and indexed.
				if (foldercount == 0) {
					filecount = 1;
					foldercount = foldercount + 1;
					folder = new StringBuffer(String.valueOf(month)).append(Integer.toString(foldercount)).toString();
					cacheFile.makeFolder(folder);
					sfront = Integer.toString(++ifront);
					hashManager.put(folder, sfront);
					folderlist[0] = Integer.toString(Integer.parseInt(folderlist[0]) + 1);
					folderlist[Integer.parseInt(folderlist[0])] = folder;
					ch[ifront] = new Hashtable();
				}

				// Preset to 3; FileWriteRun overwrites it with 4 or 5 on failure, and any other
				// value means the file is unusable, so it is deleted and unindexed.
				setCacheResult(3);
				writeCacheFile(folder, cachefilename);
				if (getCacheResult() == 3) {
					ch[ifront].put(query, cachefilename);
				}else {
					cacheFile.removeCacheFile(folder, cachefilename);
					ch[Integer.parseInt((String) hashManager.get(folder))].remove(query);
				}

			} else {
				//				CacheTime 에 설정된 CACHE_TIME 을 검색

				if (CacheTime.checkCacheTime(cachefilename)) {
					File checkFile = new File(new StringBuffer(String.valueOf(cacheFile.getAbsolutepath())).append("/").append(folder).append("/").append(cachefilename).toString());
					if (checkFile.exists()) {
						setFieldName("");
						setFieldData("");
						setCacheResult(1);
					} else {
						// The index still has the entry but the file is gone, so the query is run
						// again; the data goes to the viewer during the write, and no reader is
						// opened.
						writeCacheFile(folder, cachefilename);
						setCacheResult(5);
						return ;
					}
				}else {
					// Expired entry: the file and its index key are removed, and the caller gets
					// 2.
					setCacheResult(2);
					cacheFile.removeCacheFile(folder, cachefilename);
					ch[Integer.parseInt((String) hashManager.get(folder))].remove(query);
					return;
				}
			}
			// Only a hit opens the reader that readCacheFile later streams from; a failure here
			// turns the hit into 4.
			if (getCacheResult() == 1) {
				try {
					cacheFile.setFileReader(folder, cachefilename);
				} catch (Exception e) {
					System.out.println("file read error");
					setCacheResult(4);
					RdLog.Log("CacheFile", "cacheScheduling cache file read error", e, 0);
				}
			}
		} catch (Exception e) {
			setCacheResult(4);
			RdLog.Log("CacheFile", "cacheScheduling", e, 0);
		}

	}//cacheScheduling

	/**
	 * Depends on cacheScheduling having ended with code 1, because the reader is opened there;
	 * run() executes on the calling thread.
	 */
	public void readCacheFile() throws Exception {

		FileReadRun fileReadRun;
		fileReadRun = new FileReadRun(this.viewerOut, cacheFile.getFileReader());
		fileReadRun.run();
	}
	/**
	 * Runs synchronously, and FileWriteRun reports failure by calling setCacheResult on this
	 * object.
	 */
	public void writeCacheFile(String folder, String filename) throws Exception {
		FileWriteRun fileWriteRun;
		fileWriteRun = new FileWriteRun(this, cacheFile.getAbsolutepath(), folder, filename, query, con, viewerOut, rddbagent, rdConmanager, dbName);
		fileWriteRun.run();

	}
	public void setFieldName(String fieldname) {
		this.fieldname = fieldname;
	}
	public String getFieldName() {
		return this.fieldname;
	}
	public void setFieldData(String fielddata) {
		this.fielddata = fielddata;
	}
	public String getFieldData() {
		return fielddata;
	}
	public void setCacheResult(int cacheresult) {
		this.cacheresult = cacheresult;
	}
	public int getCacheResult() {
		return cacheresult;
	}
}
