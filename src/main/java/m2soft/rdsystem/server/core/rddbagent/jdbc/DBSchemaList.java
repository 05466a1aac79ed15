/*
 * Reads the schema list for a service from db.properties through one shared instance.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.util.ArrayList;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;

/**
 * 테이블 목록(101)에 보일 스키마들: db.properties <서비스>.schemalist (쉼표 구분, "*" 는 전체).
 */
public class DBSchemaList {
	private static DBSchemaList instance = new DBSchemaList();

	public static DBSchemaList getInstance() {
		return instance;
	}

	/** 설정이 없으면 null */
	public ArrayList getSchemaList(String service) {
		String list = DbPropertyManager.getInstance().getProperty(service + ".schemalist");
		// A missing or blank setting gives null rather than an empty list.
		if (list == null || list.trim().equals("")) return null;
		ArrayList ret = new ArrayList();
		StringTokenizer st = new StringTokenizer(list, ",");
		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();
			// Tokens are trimmed and blanks dropped, so " a, ,b " gives [a, b]; "*" is kept as an
			// ordinary entry.
			if (!s.equals("")) ret.add(s);
		}
		return ret;
	}
}
