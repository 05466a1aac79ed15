package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.util.Hashtable;

/**
 * sqlid 로 맡겨 둔 쿼리 (ServiceUpdate 가 sqlid 로 꺼내고 지운다).
 */
public class SqlVector {
	private static SqlVector instance = new SqlVector();
	private Hashtable sqls = new Hashtable();

	public static SqlVector getInstance() {
		return instance;
	}

	public String getSql(String id) {
		return (String) sqls.get(id);
	}

	public void deleteSql(String id) {
		sqls.remove(id);
	}
}
