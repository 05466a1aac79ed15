/*
 * Records remote job runs as rows in a database table whose layout comes from properties. A static
 * initializer reads the service name, table name and extra field list. It then fills an ordered
 * map of column name to byte width, with five fixed columns first, and builds both a CREATE TABLE
 * and a positional INSERT from that same map. insertLog writes one row and creates the table when
 * the database reports it missing; updateLog sets finish time and status by rdid. Each method
 * borrows a connection from the agent's connection manager and frees it in finally.
 */
package m2soft.rdsystem.server.rdon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * class RemoteDBLogger.java 은 RDON 사용시 생성되는 작업에 대한 로그를 디비 작업을 담당하는 Bean Class 이다.
 * RDON을 사용시 원격지 RDON작업을 기록한다. 
 *
 */
public class RemoteDBLogger {
	
	private static String serviceName;
	private static String tableName;
	/**
	 * Maps column name to maximum byte width; its iteration order sets the column order in the
	 * DDL, the INSERT placeholders and insertLog's bindings. A repeated name overwrites the width
	 * but keeps its first position.
	 */
	private static LinkedHashMap fieldInfo;
	
	private static String ddl_query;
	private static String dml_query;
		
	/**
	 * These codes fill the status column, which is one character wide.
	 */
	public static final String SUCESS = "1";
	public static final String HOLD = "2";
	public static final String FAIL = "3";
	

	static {
		RemotePropertyManager rp = RemotePropertyManager.getInstance();
		serviceName = rp.getProperty("remote.log.service");
		tableName = rp.getProperty("remote.log.tablename","RDRemoteLog");
		
		fieldInfo = new LinkedHashMap();
		// With the default list, three columns follow the five fixed ones, giving eight columns in
		// total.
		parseField( rp.getProperty("remote.log.tablefield","rdonip(20),mrd(50),mrdparams(200)") );
		// Both queries are built from fieldInfo, so they must be built after parseField has filled
		// it.
		ddl_query = getDDL();
		dml_query = getDML();
	}
	
	/**
	 * 
	 * 로그 상태를 저장한다.
	 * @param remoteInfo
	 * @return
	 */
	public boolean insertLog(RemoteInfo remoteInfo) {
		ConnectionManager conManager = AgentProcess.getConnectionManager();
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = conManager.getConnection(serviceName);
			pstmt = conn.prepareStatement(dml_query);
			// Binding walks the same ordered keys as getDDL, so parameter index 1 is rdid, 2 is
			// start_time, and so on.
			Iterator iter = fieldInfo.keySet().iterator();
			int index=1;
			while( iter.hasNext() ) {
				String key = (String)iter.next();
				String value = remoteInfo.get(key);
				if( value == null ) value = "";
				int fieldSize = ((Integer)fieldInfo.get(key)).intValue();
				// Width is measured in bytes of the platform's default encoding: a 25-byte rdid is
				// cut to its first 20 bytes before binding.
				if( value.getBytes().length > fieldSize ) {
					value = new String(value.getBytes(), 0, fieldSize);
				}
				pstmt.setString(index++, value);
			}
			pstmt.executeUpdate();
		} catch(SQLException e) {
			// These vendor codes mean the table does not exist, and only in that case is it
			// created from ddl_query; other errors are just logged.
			if( e.getErrorCode() == 942  // Oracle
			 || e.getErrorCode() == 208	 // SQL Server
			 || e.getErrorCode() == 1146 // Mysql
			 ) {
				createTable();
			} else {
				RdLog.Log("RemoteDBLogger", "insertLog()", e, 2);
			}
		} finally {
			if(pstmt != null) try{pstmt.close();}catch(SQLException e){}
		  conManager.freeConnection(serviceName, conn);
		}
		return false;
	}

	/**
	 * 
	 * rdid를 사용하여 상태값을 변경한다.
	 * @param rdid
	 * @param status
	 * @return
	 */
	public boolean updateLog(String rdid, String status) {
		ConnectionManager conManager = AgentProcess.getConnectionManager();
		Connection conn = null;
		PreparedStatement pstmt = null;
		String UPDATE_QUERY = new StringBuffer()
														.append("UPDATE ").append(tableName).append(" ")
														.append("SET finish_time=?, status=? ")
														.append("WHERE rdid=?").toString();
		
		try {
			conn = conManager.getConnection(serviceName);
			pstmt = conn.prepareStatement(UPDATE_QUERY);
			// The 14-digit timestamp matches the width of the finish_time column.
			pstmt.setString(1, RDUtil.getTimeString(System.currentTimeMillis(), "yyyyMMddHHmmss"));
			pstmt.setString(2, status);
			pstmt.setString(3, rdid);
			pstmt.executeUpdate();
		} catch(SQLException e) {
			RdLog.Log("RemoteDBLogger", "updateLog()", e, 2);
		} finally {
			if(pstmt != null) try{pstmt.close();}catch(SQLException e){}
		  conManager.freeConnection(serviceName, conn);
		}
		return false;
	}

	/**
	 * 
	 * 데이터베이스에 테이블이 없으면 별도로 생성한다.
	 * @return
	 */
	private boolean createTable() {
		ConnectionManager conManager = AgentProcess.getConnectionManager();
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = conManager.getConnection(serviceName);
			stmt = conn.createStatement();
			int ret = stmt.executeUpdate(ddl_query);
			if( ret > 0 ) return true;
		} catch(SQLException e) {
		  RdLog.Log("RemoteDBLogger", "createTable()", e, 2); 
		} finally {
			if(stmt != null) try{stmt.close();}catch(SQLException e){}
		  conManager.freeConnection(serviceName, conn);
		}
		return false;
	}

	/**
	 * 
	 * Return DDL String
	 * @return
	 */
	private static String getDDL() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE ").append(tableName).append("(");
		Iterator iter = fieldInfo.keySet().iterator();
		boolean isFirst = true;
		String fieldName = null;
		Integer size = null;
		while( iter.hasNext() ) {
			fieldName = (String)iter.next();
			size = (Integer)fieldInfo.get(fieldName);
			if( ! isFirst ) {
				buffer.append(",");
			} else {
				isFirst = false;
			}
			// Every column is a varchar of its configured width, e.g. "rdid varchar(20)".
			buffer.append(fieldName).append(" ").append("varchar(").append(size.toString()).append(")");
		}
		buffer.append(")");
		return buffer.toString();
	}
	
	/**
	 * 
	 * Return DML String
	 * @return
	 */
	private static String getDML() {
		StringBuffer buffer = new StringBuffer();
		// No column list is given, so the values bind by the table's own column order, which
		// matches fieldInfo when getDDL created the table.
		buffer.append("INSERT INTO ").append(tableName).append(" ");
		buffer.append("VALUES(");
		for(int i=0; i < fieldInfo.size(); i++) {
			if( i != 0 ) {
				buffer.append(",");
			} 
			buffer.append("?");
		}
		buffer.append(")");
	
		return buffer.toString();
	}
	
	/**
	 *
	 * 테이블 정보를 파싱한다. 
	 * 기본적으로 필수 항목은 rdid,start_time,finish_time,status,error_msg이다.
	 * @param fields
	 */
	private static void parseField(String fields) {
		String[] fileds = fields.split(",");
		
		// The fixed columns are put first so they keep the first five positions even if the
		// property repeats them.
		fieldInfo.put("rdid", new Integer(20));
		fieldInfo.put("start_time", new Integer(14));
		fieldInfo.put("finish_time", new Integer(14));
		fieldInfo.put("status", new Integer(1));
		fieldInfo.put("error_msg", new Integer(200));
		for(int i=0; i< fileds.length; i++) {
			String field = fileds[i];
			// Splitting on parentheses turns "mrd(50)" into "mrd" and "50"; an entry with no size
			// raises NoSuchElementException, which is logged and the entry skipped.
			StringTokenizer st = new StringTokenizer(field, "()");
			try{
				 String fieldName = st.nextToken();
				 String size = st.nextToken();
				 fieldInfo.put(fieldName, Integer.parseInt(size));
			} catch (NoSuchElementException e) {
				RdLog.Log("RemoteDBLog", "parseFiled()", e, 2);
			}
		}
	}
}
