/*
 * Runs SQL through named connections from the JLDBConnectionManager instance taken in the
 * constructor. MakeQuery fills $name placeholders from a JLRcd before the text is run. SelectQuery
 * and SelectQueryN return rows as JLRcd objects keyed by column name, SelectQueryVN returns them
 * as Vectors of column strings, QueryExecute runs updates, and GetTables and GetColumnName read
 * schema data. The query methods close their result set and statement and pass the connection back
 * to freeConnection, also from their catch blocks. The public database methods are synchronized,
 * so calls on one instance run one at a time.
 */
package m2soft.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class JLStmt {
	// ==========================================================================
	// Data Member
	// ==========================================================================
	public JLDBConnectionManager connMgr = null;
	/**
	 * When true, log forwards each SQL text to connMgr.log.
	 */
	public boolean		m_bDebug = true;
	public PreparedStatement	m_ps = null;
    public ResultSet			m_rs = null;
//  ==========================================================================
//  Function
//  ==========================================================================
    public JLStmt(){
    	connMgr = JLDBConnectionManager.getInstance();
    }

    // =======================================================================
	// Get Token
	// =======================================================================
	public String getTok(String sAr){
		// Returns the leading run of chars that are digits or fall between 'A' and 'z', a range
		// that also holds _ and a few punctuation marks. "user_no) and" gives "user_no", and a
		// string whose first char fails the test gives "".
		String sTok;
		char c;
		
		if(sAr == null) return null;
	
		int nIdx = 0;
		sTok = new String();
	
		int nLen = sAr.length();
		for(int i=0; i< nLen; i++){
			c = sAr.charAt(nIdx);
			if(c == 0)					return sTok;
			nIdx++;
	
			if(c >= '0' && c <= '9') 	sTok = sTok + c;
			else if(c >= 'A' && c <= 'z') sTok = sTok + c;
			else break;
		}
		return sTok;
	}
    
	// =======================================================================
	// Make Query
	// =======================================================================
	public String MakeQuery(String sSql, JLRcd rcdParam){
		// Replaces each $name, from left to right, with rcdParam's value for name. Because
		// scanning resumes after the replaced text, inserted values are never scanned again. A
		// missing or empty value becomes 0, or an empty string when a quote comes right before the
		// $. With id=7 and nm absent, "id=$id and nm='$nm'" becomes "id=7 and nm=''".
		String sTail, sHead, sMid;
		sTail = "";
		sHead = "";
		sMid  = "";
		String sRet = new String();
	
		if(sSql == null) return null;
	
		String sSrc = sSql;
		while(true){
			int nIndex = sSrc.indexOf("$");
			int nSqlLen = sSrc.length();
	
			if(nIndex < 0){
				sRet = sRet + sSrc;
				return sRet;
			}
	
			sMid = sSrc.substring(nIndex +1, nSqlLen);
			String sTok = getTok(sMid);
			int nTok = sTok.length();
			// The tail starts after the '$' plus the token's length.
			sTail = sSrc.substring(nIndex + nTok + 1, nSqlLen);
			sHead = sSrc.substring(0, nIndex);
	
			String sVal = rcdParam.GetStrValue(sTok);
	
			if(sVal == null) {
				 sVal = "0";
				 
				if (nIndex > 0){
					char c = sSrc.charAt(nIndex-1);
					if(c == '\'' || c == '"')  sVal = "";
				}
			}
			else if(sVal.length() <= 0) {
				sVal = "0";
				
				if (nIndex > 0){
					char c = sSrc.charAt(nIndex-1);
					if(c == '\'' || c == '"')  sVal = "";
				}
			}
			
			// Every value, including the 0 and "" defaults, goes through both JLString calls
			// before it is spliced in.
			sVal = JLString.insertQuoteEsc(sVal);
			sVal = JLString.NullCheck(sVal);
	
			sRet = sRet + sHead;
			sRet = sRet + sVal;
	
			sSrc = sTail;
		}
	}

	// =======================================================================
	// Select Query
	// =======================================================================
	public synchronized Vector SelectQuery(String strSql, JLRcd rcdParam, String strCon){
		// Returns null for null SQL, a null connection name, a null connection or any exception;
		// otherwise it returns one JLRcd per row. Placeholders are filled only when rcdParam is
		// non-null.
		if(strSql == null) return null;
		// Logs the SQL text before its placeholders are filled.
		log(strSql);
		
		if(rcdParam != null){
			strSql = MakeQuery(strSql, rcdParam);
			if(strSql == null) return null;
		}
		if(strCon == null) return null;
		Connection con = connMgr.getConnection(strCon);
		if(con == null) return null;
		PreparedStatement ps = null;
		ResultSet rs = null;
	
		try{
	
			Vector vec = new Vector();
			
			ps = con.prepareStatement(strSql);
			if(ps == null) {
				connMgr.freeConnection(strCon, con);
				return null;
			}
			// In JDBC, a value of 0 for both settings means the driver default fetch size and no
			// row limit.
			ps.setFetchSize(0);
			ps.setMaxRows(0);
			rs = ps.executeQuery();
			if(rs==null) {
				ps.close();
				connMgr.freeConnection(strCon, con);
				return null;
			}
	
			ResultSetMetaData meta = rs.getMetaData();
			if(meta == null){
				if(rs != null) rs.close();
				ps.close();
				connMgr.freeConnection(strCon, con);
			}
	
			while(rs.next()){
				JLRcd rcd = new JLRcd();
	
				int nCount = meta.getColumnCount();
				for(int i=1; i<=nCount; i++){
					String strProp = meta.getColumnName(i);
					String strType = meta.getColumnTypeName(i);
					// Columns typed int, int identity or number are read with getInt, which gives
					// 0 for SQL NULL. Every other type is stored as a string.
					if(strType.equalsIgnoreCase("int") ||
					   strType.equalsIgnoreCase("int identity") ||
					   strType.equalsIgnoreCase("number")){
						int nValue = rs.getInt(i);
						rcd.SetValue(strProp, nValue);
					}
					else{
						String strValue = rs.getString(i);
						rcd.SetValue(strProp, strValue);
					}
				}
				vec.addElement(rcd);
			}
			rs.close();
			ps.close();
			connMgr.freeConnection(strCon, con);
			return vec;
		}
		catch(Exception e){
			try{
				if(rs != null) rs.close();
				if(ps != null) ps.close();
			}
			catch(SQLException sql){}
	
			connMgr.freeConnection(strCon, con);
			System.err.println(e);
		}
		return null;
	}

	// =======================================================================
	// Select NQuery
	// =======================================================================
	public synchronized Vector SelectQueryN(String sSql, JLRcd rcdParam, String strCon, int nMax){
		// Runs the SQL text as given and returns at most nMax rows as JLRcd objects; nMax of 0
		// returns null. A negative nMax makes setMaxRows throw, so the catch block returns null.
		if(sSql == null) return null;
		if(nMax == 0) return null;
		
		log(sSql);
		if(strCon == null) return null;
		Connection con = connMgr.getConnection(strCon);
		if(con == null) return null;
		Statement st = null;
		ResultSet rs = null;
		int nCnt = 0;
		try{
			Vector vec = new Vector();
			
			st = con.createStatement();
			if(st == null) {
				connMgr.freeConnection(strCon, con);
				return null;
			}
			st.setFetchSize(nMax);
			st.setMaxRows(nMax);
			
			rs = st.executeQuery(sSql);
			if(rs == null){ 
				st.close();
				connMgr.freeConnection(strCon, con);
				return null;
			}
				
			ResultSetMetaData meta = rs.getMetaData();
			if(meta == null){
				if(rs != null) rs.close();
				st.close();
				connMgr.freeConnection(strCon, con);
				return null;
			}
			// The counter is tested only after rs.next() succeeds. With nMax=2, rows 1 and 2 are
			// added, and the third pass stops because 2 < 2 is false.
			while(rs.next() && nCnt++ < nMax){
				JLRcd rcd = new JLRcd();
	
				int nCount = meta.getColumnCount();
				for(int i=1; i<=nCount; i++){
					String sProp = meta.getColumnName(i);
					String sType = meta.getColumnTypeName(i);					
	
					if(sType.equalsIgnoreCase("int") || 
						sType.equalsIgnoreCase("int identity") ||
						sType.equalsIgnoreCase("number")){
						int nValue = rs.getInt(i);
						rcd.SetValue(sProp, nValue);
					}
					else{
						String strValue = rs.getString(i);
						rcd.SetValue(sProp, strValue);
					}
				}
				vec.addElement(rcd);
			}
			rs.close();
			st.close();
			connMgr.freeConnection(strCon, con);
			return vec;
		}
		catch(Exception e){
			try{
				if(rs != null) rs.close();
				if(st != null) st.close();
			}
			catch(SQLException sql){}
	
			connMgr.freeConnection(strCon, con);
			System.err.println(e);
		}
		return null;
	}
	
	// =======================================================================
	// Select N Vector Query
	// =======================================================================
	public synchronized Vector SelectQueryVN(String sSql, JLRcd rcdParam, String strCon, int nMax, JLRcd rMeta){
		// Returns at most nMax rows, each a Vector of getString values in column order.
		if(sSql == null) return null;
		if(nMax == 0) return null;
		
		log(sSql);
		if(strCon == null) return null;
		Connection con = connMgr.getConnection(strCon);
		if(con == null) return null;
		Statement st = null;
		ResultSet rs = null;
		int nCnt = 0;
		try{
			
			Vector vec = new Vector();
			st = con.createStatement();
			if(st == null) {
				connMgr.freeConnection(strCon, con);
				return null;
			}
			st.setFetchSize(nMax);
			st.setMaxRows(nMax);
			
			rs = st.executeQuery(sSql);
			if(rs == null){
				st.close();
				connMgr.freeConnection(strCon, con);
				return null;
			}
	
			ResultSetMetaData meta = rs.getMetaData();
			if(meta == null){
				if(rs != null) rs.close();
				st.close();
				connMgr.freeConnection(strCon, con);
				return null;
			}

			while( (rs.next()) && (nCnt < nMax) ){
				Vector rcd = new Vector();
	
				int nCount = meta.getColumnCount();
				for(int i=1; i<=nCount; i++){
					
					//---------------------------------------------
					// On the first row, record column indexes by name
					//---------------------------------------------
					if((nCnt == 0) && (rMeta != null) ){
						String sProp = meta.getColumnName(i);
						rMeta.SetValue(sProp, (i-1));
					}
										
					String strValue = rs.getString(i);
					rcd.addElement(strValue);

				}
				vec.addElement(rcd);
				
				nCnt++;
			}
			
			rs.close();
			st.close();
			connMgr.freeConnection(strCon, con);
			return vec;
		}
		catch(Exception e){
			try{
				if(rs != null) rs.close();
				if(st != null) st.close();
			}
			catch(SQLException sql){}
	
			connMgr.freeConnection(strCon, con);
			System.err.println(e);
		}
		return null;
	}	
	
	// =======================================================================
	// Execute Query
	// =======================================================================
	public synchronized Vector ExecuteQry(String strSql, JLRcd rcdParam, String strCon){
		if(strSql == null) return null;
		log(strSql);
	
		if(rcdParam != null){
			strSql = MakeQuery(strSql, rcdParam);
			if(strSql == null) return null;
		}
		if(strCon == null) return null;
		
		connMgr.getConnection(strCon);
		
		return null;
	}

	// =======================================================================
	// Log
	// =======================================================================
	public synchronized void log(String sLog){
		// Ignores null, and forwards only while m_bDebug is true and a manager exists.
		if(sLog == null) return;
		if(m_bDebug == true){
			if(connMgr != null)  connMgr.log(sLog);
		}
	}

	// =======================================================================
	// Query Execute
	// =======================================================================
	public synchronized int QueryExecute(String strSql, JLRcd rcdParam, String strCon){
		// Returns -1 for null SQL, a null connection name or a failed placeholder fill. Otherwise
		// it returns the executeUpdate count, or 0 when an exception is caught, because nRet keeps
		// its starting value.
		int nRet = 0;
		if(strSql == null) return -1;
		log(strSql);
	
		if(rcdParam != null){
			strSql = MakeQuery(strSql, rcdParam);
			if(strSql == null) return -1;
		}
		if(strCon == null) return -1;
		Connection con = connMgr.getConnection(strCon);
		Statement st = null;
	
		try{
			st = con.createStatement();
			nRet = st.executeUpdate(strSql);
			st.close();
			connMgr.freeConnection(strCon, con);
		}
		catch(Exception e){
			try{
				if(st != null) st.close();
			}
			catch(SQLException sql){}
	
			connMgr.freeConnection(strCon, con);
			System.err.println(e);
		}
		return nRet;
	}

	// =======================================================================
	// Get tables
	// =======================================================================
	public synchronized Vector GetTables(String strDelim, String strCon){
		// strDelim is the table-name pattern for DatabaseMetaData.getTables, so the LIKE wildcards
		// % and _ apply, and "%" lists every table the driver reports. The null catalog and schema
		// do not narrow the search.
		if(strDelim == null) return null;
		if(strCon == null) return null;
	
		Connection con = connMgr.getConnection(strCon);
		ResultSet rs = null;
		
		try{
			Vector vec = new Vector();
	
			DatabaseMetaData meta = con.getMetaData();
			rs = meta.getTables(null, null, strDelim, null);
			if(rs == null) return null;
	
			while(rs.next()){
				String strTable = rs.getString("TABLE_NAME");
				vec.addElement(strTable);
			}
			rs.close();
	
			connMgr.freeConnection(strCon, con);
			return vec;
		}
		catch(Exception e){
			connMgr.freeConnection(strCon, con);
			System.err.println(e);
		}
		return null;
	}

	// =======================================================================
	// Get column name
	// =======================================================================
	public synchronized Vector GetColumnName(String strTable, String strCon){
		// Runs select * on the table only to read its result metadata, and returns one JLRcd per
		// column holding "field" (the column label) and "type" (the type name). No rows are read.
		if(strTable == null) return null;
		if(strCon == null) return null;
		Connection con = connMgr.getConnection(strCon);
		Statement st = null;
		ResultSet rs = null;
	
		try{
			Vector vec = new Vector();
	
			st = con.createStatement();
			st.execute( "select * from " + strTable);
			rs = st.getResultSet();
			if(rs == null) return null;
	
			ResultSetMetaData meta = rs.getMetaData();
			int nCount = meta.getColumnCount();
	
			for(int i=1; i<=nCount; i++){
				JLRcd rcd = new JLRcd();
	
				String strField = meta.getColumnLabel(i);
				String strType = meta.getColumnTypeName(i);
				rcd.SetValue("field", strField);
				rcd.SetValue("type", strType);
	
				vec.addElement(rcd);
			}
			rs.close();
			st.close();
	
			connMgr.freeConnection(strCon, con);
			return vec;
		}
		catch(Exception e){
			connMgr.freeConnection(strCon, con);
			System.err.println(e);
		}
		return null;
	}

	// =======================================================================
	// Empty
	// =======================================================================
	boolean IsEmpty(String sArg){
		// Whitespace-only text counts as empty, since trim removes every char up to and including
		// space.
		if(sArg == null) return true;
		sArg = sArg.trim();
		if(sArg.length() <= 0) return true;
		return false;
	}

	
}
