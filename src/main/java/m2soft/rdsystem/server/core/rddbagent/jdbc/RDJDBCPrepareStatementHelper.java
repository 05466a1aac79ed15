package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * java.sql.PreparedStatement 로 하는 RDJDBCHelper: select(sql) 로 준비하고 set* 으로 바인딩한 뒤 execute().
 */
public class RDJDBCPrepareStatementHelper extends RDJDBCStatementHelper {
	public RDJDBCPrepareStatementHelper(Connection conn) {
		super(conn);
	}

	public RDJDBCPrepareStatementHelper(Connection conn, String charset) {
		super(conn, charset);
	}

	public void select(String sql) throws Exception {
		close();
		this.sql = sql;
		stmt = conn.prepareStatement(sql);
	}

	public ResultSet executeQuery() throws Exception {
		execute();
		return rs;
	}
}
