/*
 * Runs a query over JDBC and streams the results to the viewer while copying them into a cache
 * file at the same time. run executes the query; if the failure message mentions connection,
 * broken or socket, it takes a fresh connection from the ConnectionManager, and in every failure
 * case it tries once more. sendFileViewer then rejects BLOB-type columns, writes the query line
 * and a column header, and writes each value to both outputs. Failures are reported back through
 * the owning CacheSchedule's result code, and a partly written file is deleted.
 */
package m2soft.rdsystem.server.core.cache3;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

class FileWriteRun{

	private String folder = "";
	private String filename = "";
	private String query="";
	private String os=System.getProperty("os.name");
	private String absolutepath = "";
	private Connection con = null;
	private BufferedWriter fileOut = null;
	private Exception blobDataException = null;
	private RDOutputStream viewerOut;
	private RDDBAgent rddbagent;
	private ConnectionManager rdConmanager;
	private String dbName=null;
	private CacheSchedule schedule;

	public FileWriteRun(CacheSchedule schedule, String absolutepath, String folder, String filename, String query, Connection con, RDOutputStream viewerOut, RDDBAgent rddbagent, ConnectionManager rdConmanager, String dbName) {
		this.schedule = schedule;
		this.viewerOut = viewerOut;
		this.rddbagent = rddbagent;
		this.con = con;
		this.folder = folder;
		this.filename = filename;
		this.query = query;
		this.absolutepath = absolutepath;
		this.rdConmanager=rdConmanager;
		this.dbName=dbName;
	}

	/**
	 * Only the message keywords decide whether the connection is replaced; any other failure is
	 * logged and the same connection is tried again.
	 */
	public void run() {

		boolean connectionOk=false;

		Statement cacheSTMT=null;
		ResultSet cacheRS=null;

		try {
			cacheSTMT = con.createStatement();
			cacheRS = cacheSTMT.executeQuery(query);
			connectionOk=true;
		} catch (Exception e) {
			String errmsg=e.getMessage().toLowerCase();
			if (errmsg.indexOf("connection") != -1 ||errmsg.indexOf("broken") != -1 || errmsg.indexOf("socket") != -1) {
				try {
					if(con!=null) con.close();
					con=null;
				} catch(Exception ee) {}
				rdConmanager.freeConnection(dbName,con);
				con=rdConmanager.getConnection(dbName);
				cacheSTMT=null;
				cacheRS=null;
			}
			RdLog.Log(this.getClass().getName(),"fetch()",e,0);
		}

		// If the retry fails, the error is only printed and the schedule's result code is left as
		// it was.
		if(connectionOk) {
			sendFileViewer(cacheSTMT,cacheRS);
		}else {
			try{
				cacheSTMT = con.createStatement();
				cacheRS = cacheSTMT.executeQuery(query);
				sendFileViewer(cacheSTMT,cacheRS);
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}

	}//End of run

	private void sendFileViewer(Statement cacheSTMT,ResultSet cacheRS) {

		long startTime=0,stopTime=0,pTime=0;
		String tempdata = "";
		String etempdata ="";
		String data = "";
		fileOut = (BufferedWriter) null;
		try {
			int numColumns = cacheRS.getMetaData().getColumnCount();

			// BLOB columns cannot be cached
			for (int coli = 1; coli <= numColumns; coli++) {
				int coltype = Integer.parseInt(RDDBAgent.getRDColumnType(cacheRS.getMetaData().getColumnType(coli)));

				if (coltype == -1 || coltype == -2 || coltype == -3 || coltype == -4) {
					schedule.setCacheResult(4);
					viewerOut.println("0|check query cache!(BLOB field not support)");
					return;
				}
			}
			// absolutepath is joined directly to folder, with no separator added between them.
			fileOut = new BufferedWriter( new FileWriter( new StringBuffer(String.valueOf(absolutepath)).append(folder).append("/").append(filename).toString() ) );
			// Line breaks in the query become spaces, so the query fills exactly the first line of
			// the file.
			fileOut.write(query.replace('\r', ' ').replace('\n', ' '));
			numColumns = cacheRS.getMetaData().getColumnCount();
			// Example with columns A and B: the header becomes
			// "\n%1|1007|0%2%A|type|size%B|type|size%1|1007|0%".
			data = new StringBuffer("\n%1|").append("1007").append("|").append("0").append("%").append(Integer.toString(numColumns)).append("%").toString();
			for (int i = 1; i <= numColumns; i++) {
				data = new StringBuffer(String.valueOf(data)).append(cacheRS.getMetaData().getColumnName(i)).append('|').append(cacheRS.getMetaData().getColumnType(i)).append('|').append(cacheRS.getMetaData().getColumnDisplaySize(i)).append("%").toString();		//column 정보들
			}
			data = new StringBuffer(String.valueOf(data)).append("1").append("|").append("1007").append("|").append("0").append("%").toString();
			fileOut.write(new StringBuffer(String.valueOf(data)).append("\n").toString());
			// The file keeps the % separators, and the viewer gets the same header with each %
			// turned into a newline.
			data=RDUtil.replace(data, "%", "\n");
			viewerOut.print(data);
			data = "\n";
			while (cacheRS.next()) {
				for (int i = 0; i < numColumns; i++) {
					tempdata = cacheRS.getString(i + 1);

					// Null, empty and single-space values are all stored and sent as "".
					if (tempdata == null || tempdata.equals("") || tempdata.equals(" ")) {
						tempdata = "";
					}

					// The viewer gets each value through rddbagent.writeData, while the file gets
					// the raw value; both get a '|' after every value and nothing between rows, so
					// row boundaries follow only from the column count.
					rddbagent.writeData(viewerOut, tempdata);
					viewerOut.print('|');
					fileOut.write(new StringBuffer(String.valueOf(tempdata)).append('|').toString());
					data = "";
				}
			}
		} catch (Exception e) {
			// Code 5 tells the schedule to drop the entry, and the partial file is deleted; the
			// viewer may already have received part of the data.
			schedule.setCacheResult(5);
			RdLog.Log("FileWriteRun", "FileWriteRun", e, 0);
			File file = new File(new StringBuffer(String.valueOf(absolutepath)).append(folder).append("/").append(filename).toString());
			file.delete();
		} finally {
			try {
				if (fileOut != null){
					fileOut.close();
				}
				if(cacheSTMT != null) try { cacheSTMT.close(); } catch(Exception ee) { }
				if(cacheRS != null) try { cacheRS.close(); } catch(Exception ee) { }
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

}
