/*
 * Runs SQL over one caller-supplied JDBC Connection, holding at most one Statement and one
 * ResultSet at a time. select(sql) closes whatever was open, saves the SQL text and creates a new
 * statement. execute() or executeUpdate() then run it, and next() with the get* methods read the
 * current row. Parameter setters go through ps() and out-parameter methods through cs(); both
 * throw SQLException unless the statement is of the matching kind, so the order is select, bind,
 * execute, read. Other methods read connection metadata (result columns, stored procedures, driver
 * name) and write column info to a PrintWriter or PrintStream.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * java.sql.Statement 로 하는 RDJDBCHelper: select(sql) 로 준비하고 execute() 로 조회한다.
 * 파라미터 바인딩은 PreparedStatement 를 쓰는 하위 클래스에서만 된다.
 */
public class RDJDBCStatementHelper implements RDJDBCHelper {
	/**
	 * Owned by the caller: close() releases only the result and the statement, never this
	 * connection.
	 */
	protected Connection conn;
	/** 서비스의 DB charset (db.properties <svc>.charset) */
	protected String charset;
	/**
	 * May be a plain Statement, a PreparedStatement or a CallableStatement; its runtime type
	 * decides how execute and executeUpdate run it and whether binding is allowed.
	 */
	protected Statement stmt = null;
	protected ResultSet rs = null;
	/**
	 * Kept because a plain Statement needs the SQL text at execute time, and it is also used in
	 * the ps()/cs() error messages.
	 */
	protected String sql = null;

	public RDJDBCStatementHelper(Connection conn) {
		this(conn, null);
	}

	public RDJDBCStatementHelper(Connection conn, String charset) {
		this.conn = conn;
		this.charset = charset;
	}

	/**
	 * Closes the result first, then the statement. The field is cleared before s.close(), so if
	 * that close throws, a later close() does not try the same statement again. Unlike a failure
	 * in closeResult, that exception reaches the caller.
	 */
	public void close() throws Exception {
		closeResult();
		if (stmt != null) {
			Statement s = stmt;
			stmt = null;
			s.close();
		}
	}

	/**
	 * Failures while closing are ignored, and rs is always cleared, so the next execute starts
	 * with no stale result.
	 */
	protected void closeResult() {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
			}
			rs = null;
		}
	}

	/**
	 * Closing first keeps a single open statement per helper; call this before execute, because
	 * stmt is null until then.
	 */
	public void select(String sql) throws Exception {
		close();
		this.sql = sql;
		stmt = conn.createStatement();
	}

	/**
	 * A PreparedStatement already holds its SQL, so it runs through the no-argument executeQuery;
	 * any other statement is given the saved sql text.
	 */
	public void execute() throws Exception {
		closeResult();
		if (stmt instanceof PreparedStatement) rs = ((PreparedStatement) stmt).executeQuery();
		else rs = stmt.executeQuery(sql);
	}

	/**
	 * The old result is closed and rs stays null afterwards, so next() returns false until another
	 * execute().
	 */
	public int executeUpdate() throws Exception {
		closeResult();
		if (stmt instanceof PreparedStatement) return ((PreparedStatement) stmt).executeUpdate();
		return stmt.executeUpdate(sql);
	}

	public String getQueryString() { return sql; }

	/**
	 * Returns false instead of throwing when nothing has been queried yet or the last call was
	 * executeUpdate.
	 */
	public boolean next() throws Exception { return rs != null && rs.next(); }

	public boolean previous() throws Exception { return rs != null && rs.previous(); }

	/**
	 * Column indexes are 1-based, as in JDBC; these getters require a prior execute(), because rs
	 * is not checked for null here.
	 */
	public String getString(int i) throws Exception { return rs.getString(i); }

	public String getString(String name) throws Exception { return rs.getString(name); }

	public int getInt(int i) throws Exception { return rs.getInt(i); }

	public int getInt(String name) throws Exception { return rs.getInt(name); }

	public float getFloat(int i) throws Exception { return rs.getFloat(i); }

	public float getFloat(String name) throws Exception { return rs.getFloat(name); }

	public Date getDate(int i) throws Exception { return rs.getDate(i); }

	public Date getDate(String name) throws Exception { return rs.getDate(name); }

	public Object getObject(int i) throws Exception { return rs.getObject(i); }

	public Object getObject(String name) throws Exception { return rs.getObject(name); }

	public InputStream getBinaryStream(String name) throws Exception { return rs.getBinaryStream(name); }

	public InputStream getBinaryStream(int i) throws Exception { return rs.getBinaryStream(i); }

	public Reader getCharacterStream(int i) throws Exception { return rs.getCharacterStream(i); }

	public Reader getCharacterStream(String name) throws Exception { return rs.getCharacterStream(name); }

	/**
	 * Gate for all setters: a statement that is not a PreparedStatement cannot take parameters, so
	 * it fails with the SQL text in the message.
	 */
	protected PreparedStatement ps() throws SQLException {
		if (!(stmt instanceof PreparedStatement)) throw new SQLException("bind parameters need a prepared statement: " + sql);
		return (PreparedStatement) stmt;
	}

	protected CallableStatement cs() throws SQLException {
		if (!(stmt instanceof CallableStatement)) throw new SQLException("out parameters need a callable statement: " + sql);
		return (CallableStatement) stmt;
	}

	/**
	 * Parameter positions are 1-based, in the order the placeholders appear in the SQL.
	 */
	public void setInt(int i, int v) throws Exception { ps().setInt(i, v); }

	public void setLong(int i, long v) throws Exception { ps().setLong(i, v); }

	public void setString(int i, String v) throws Exception { ps().setString(i, v); }

	public void setFloat(int i, float v) throws Exception { ps().setFloat(i, v); }

	public void setDate(int i, Date v) throws Exception { ps().setDate(i, v); }

	public void setObject(int i, Object v) throws Exception { ps().setObject(i, v); }

	public void setNull(int i, int sqlType) throws Exception { ps().setNull(i, sqlType); }

	/**
	 * Both out-parameter methods need a CallableStatement and fail through cs() otherwise.
	 */
	public void registerOutParameter(int i, int sqlType) throws Exception { cs().registerOutParameter(i, sqlType); }

	public Object getReturnObject(int i) throws Exception { return cs().getObject(i); }

	/** 조회 결과의 컬럼 정보 (ColInfo 들), 조회 전이면 null */
	public Vector getSelectColumninfo() throws Exception {
		// Null before any query and after executeUpdate, since neither leaves a result open.
		if (rs == null) return null;
		ResultSetMetaData md = rs.getMetaData();
		Vector v = new Vector();
		// Walks columns 1 to getColumnCount. Each ColInfo gets the column label (the alias when
		// one is given), a type name from getRDTypeName, a numeric type parsed from
		// RDDBAgent.getRDColumnType (which throws NumberFormatException if that string is not
		// numeric), and the display size.
		for (int i = 1; i <= md.getColumnCount(); i++) {
			ColInfo col = new ColInfo();
			col.colName = md.getColumnLabel(i);
			col.rdTypeToString = getRDTypeName(md.getColumnType(i));
			col.type = Integer.parseInt(RDDBAgent.getRDColumnType(md.getColumnType(i)));
			col.length = md.getColumnDisplaySize(i);
			v.add(col);
		}
		return v;
	}

	/**
	 * CLOB shares the LONGVARCHAR name and BLOB shares the LONGVARBINARY name. Any type not
	 * listed, for example Types.CHAR or Types.NVARCHAR, falls through to S_CHAR.
	 */
	static String getRDTypeName(int javaType) {
		switch (javaType) {
		case Types.NUMERIC: return S_NUMERIC;
		case Types.DECIMAL: return S_DECIMAL;
		case Types.INTEGER: return S_INTEGER;
		case Types.SMALLINT: return S_SMALLINT;
		case Types.BIGINT: return S_BIGINT;
		case Types.TINYINT: return S_TINYINT;
		case Types.BIT: return S_BIT;
		case Types.FLOAT: return S_FLOAT;
		case Types.REAL: return S_REAL;
		case Types.DOUBLE: return S_DOUBLE;
		case Types.VARCHAR: return S_VARCHAR;
		case Types.DATE: return S_DATE;
		case Types.TIME: return S_TIME;
		case Types.TIMESTAMP: return S_TIMESTAMP;
		case Types.LONGVARCHAR:
		case Types.CLOB: return S_LONGVARCHAR;
		case Types.BINARY: return S_BINARY;
		case Types.VARBINARY: return S_VARBINARY;
		case Types.LONGVARBINARY:
		case Types.BLOB: return S_LONGVARBINARY;
		default: return S_CHAR;
		}
	}

	public boolean isStoredProcedures() throws Exception {
		return conn.getMetaData().supportsStoredProcedures();
	}

	/** 현재 카탈로그의 모든 저장 프로시저 (SpInfo 들) */
	public Vector getStoredProcedures() throws Exception {
		// A null schema pattern does not narrow the search, and "%" matches every procedure name.
		return getStoredProcedures(null, "%");
	}

	/** 이름이 proc 인 저장 프로시저들 (SpInfo) */
	public Vector getStoredProcedures(String user, String proc) throws Exception {
		Vector v = new Vector();
		// proc is a JDBC name pattern, so "%" or "_" inside it act as wildcards. The search is
		// limited to the connection's current catalog.
		ResultSet r = conn.getMetaData().getProcedures(conn.getCatalog(), user, proc);
		try {
			while (r.next()) {
				SpInfo sp = new SpInfo();
				sp.setSpName(r.getString("PROCEDURE_NAME"));
				sp.setSpType(r.getShort("PROCEDURE_TYPE"));
				v.add(sp);
			}
		} finally {
			r.close();
		}
		return v;
	}

	/**
	 * Returns null instead of throwing when the metadata cannot be read.
	 */
	public String getDriverName() {
		try {
			return conn.getMetaData().getDriverName();
		} catch (Exception e) {
			return null;
		}
	}

	public void setAutoCommit(boolean autocommit) throws Exception {
		conn.setAutoCommit(autocommit);
	}

	/** 컬럼 수, 그리고 컬럼마다 "이름|RD타입|길이" 를 쓴다. BLOB 컬럼이 있으면 true. */
	public boolean printSelectColumninfo(Vector info, Object out) throws Exception {
		// Output is the column count on one line, then one line per column. For two columns this
		// gives "2" followed by two lines of name, type and length joined by SEPERATOR.
		boolean blob = false;
		println(out, String.valueOf(info.size()));
		for (int i = 0; i < info.size(); i++) {
			ColInfo col = (ColInfo) info.get(i);
			if (col.type == -2 || col.type == -3 || col.type == -4) blob = true;
			println(out, col.colName + SEPERATOR + col.type + SEPERATOR + col.length);
		}
		return blob;
	}

	/**
	 * Any other kind of out is ignored, so nothing is written for it.
	 */
	private static void println(Object out, String s) {
		if (out instanceof PrintWriter) ((PrintWriter) out).println(s);
		else if (out instanceof PrintStream) ((PrintStream) out).println(s);
	}
}
