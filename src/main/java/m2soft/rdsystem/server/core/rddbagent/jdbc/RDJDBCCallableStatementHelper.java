/*
 * Calls stored procedures through a CallableStatement. getProcedureColumns fills an SpInfo from
 * database metadata, and select with an SpInfo builds the call text from it and registers the
 * output parameters. execute then runs the call and keeps its first result set.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * java.sql.CallableStatement 로 저장 프로시저를 부르는 RDJDBCHelper.
 * 메타 정보(getStoredProcedures, getProcedureColumns)로 SpInfo 를 채우고 select(SpInfo) 로 호출문을 만든다.
 */
public class RDJDBCCallableStatementHelper extends RDJDBCPrepareStatementHelper {
	public RDJDBCCallableStatementHelper(Connection conn) {
		super(conn);
	}

	public RDJDBCCallableStatementHelper(Connection conn, String charset) {
		super(conn, charset);
	}

	/** 호출문 또는 프로시저 이름 (이름만 오면 {call 이름}) */
	public void select(String sql) throws Exception {
		// Any earlier statement is closed first, and a bare name such as p is wrapped as {call p}.
		close();
		this.sql = sql.trim().startsWith("{") ? sql : "{call " + sql + "}";
		stmt = conn.prepareCall(this.sql);
	}

	/** 파라미터마다 ? 를 둔 호출문을 준비하고 OUT/INOUT/RETURN/커서 파라미터를 등록한다. */
	public void select(SpInfo proc, boolean as400) throws Exception {
		Vector params = proc.getSpParamInfo();
		// JDBC procedure column type 5 is a return value. When the first parameter is one, the
		// call takes the form {? = call name(...)}.
		boolean ret = params.size() > 0 && ((SpColInfo) params.get(0)).getProcedureColumnType() == 5;
		StringBuffer call = new StringBuffer(ret ? "{? = call " : "{call ").append(proc.getSpName()).append('(');
		// A return value plus one IN and one OUT parameter gives {? = call p(?,?)}; the return
		// value is parameter 1 and the OUT parameter is parameter 3.
		for (int i = ret ? 1 : 0; i < params.size(); i++) call.append(i > (ret ? 1 : 0) ? ",?" : "?");
		select(call.append(")}").toString());
		for (int i = 0; i < params.size(); i++) {
			SpColInfo col = (SpColInfo) params.get(i);
			int kind = col.getProcedureColumnType();
			// Cursor parameters are registered as cursors whatever their mode. Otherwise INOUT
			// (2), OUT (4) and return (5) parameters are registered with their JDBC type, and IN
			// parameters are not registered.
			if (col.getType() == ORACLE_CURSOR_TYPE) registerOutParameter(i + 1, ORACLE_CURSOR_TYPE);
			else if (kind == 2 || kind == 4 || kind == 5) registerOutParameter(i + 1, col.getDataType());
		}
	}

	public void execute() throws Exception {
		closeResult();
		cs().execute();
		// getResultSet gives null when the first result is an update count, and
		// getSelectColumninfoAgent then returns an empty Vector.
		rs = cs().getResultSet();
	}

	/** proc 의 파라미터 정보를 채운다. */
	public boolean getProcedureColumns(SpInfo proc, String user) throws Exception {
		// Searches the current catalog, using user as the schema pattern, for every parameter of
		// the procedure.
		ResultSet r = conn.getMetaData().getProcedureColumns(conn.getCatalog(), user, proc.getSpName(), "%");
		try {
			while (r.next()) {
				int dataType = r.getInt("DATA_TYPE");
				String typeName = r.getString("TYPE_NAME");
				// A parameter counts as a cursor by its type code or by the type name REF CURSOR,
				// and it marks the whole SpInfo as having a cursor.
				boolean cursor = dataType == ORACLE_CURSOR_TYPE || "REF CURSOR".equalsIgnoreCase(typeName);
				if (cursor) proc.setOracleCursor(true);
				int length = r.getInt("PRECISION");
				// PRECISION is preferred; LENGTH is used when PRECISION is zero or less.
				if (length <= 0) length = r.getInt("LENGTH");
				proc.addSpColInfo(new SpColInfo(r.getString("COLUMN_NAME"), r.getShort("COLUMN_TYPE"), dataType,
						cursor ? ORACLE_CURSOR_TYPE : dataType, length, r.getShort("NULLABLE") == 1));
			}
		} finally {
			r.close();
		}
		return true;
	}

	/** 지금 결과(ResultSet)의 컬럼 정보, 결과가 없으면 빈 Vector */
	public Vector getSelectColumninfoAgent() throws Exception {
		return rs == null ? new Vector() : getSelectColumninfo();
	}

	public void setResutSet(ResultSet rs) {
		this.rs = rs;
	}

	public void abortclose() {
		try {
			close();
		} catch (Exception e) {
		}
	}

	public void cancel() throws Exception {
		if (stmt != null) stmt.cancel();
	}
}
