/*
 * Copies a JDBC ResultSet into a serializable object. The constructor builds the column header
 * text and reads every row as strings at once. Reading uses a cursor that starts before the first
 * row, so next must be called before getString.
 */
package m2soft.rdsystem.server.core.ejb;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;

/** EJB 에서 넘길 수 있도록 ResultSet 의 컬럼 정보와 행을 문자열로 복사해 둔 것. */
public class SerializedResultSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private StringBuffer columnInfo = new StringBuffer();
	private boolean blob = false;
	private int columnCount = 0;
	private ArrayList rows = new ArrayList();
	private int cursor = -1;

	public SerializedResultSet(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		columnCount = md.getColumnCount();
		columnInfo.append(columnCount);
		for (int i = 1; i <= columnCount; i++) {
			// Column types are converted to RD type codes, and the codes -1 to -4 mark the query
			// as containing binary or long data.
			int type = Integer.parseInt(RDDBAgent.getRDColumnType(md.getColumnType(i)));
			if (type == -1 || type == -2 || type == -3 || type == -4) blob = true;
			// Type -1 gets a fixed length of 16384; types 9, 10 and 11 get 20 added to their
			// display size.
			int len = type == -1 ? 16384 : md.getColumnDisplaySize(i);
			if (type == 9 || type == 10 || type == 11) len += 20;
			// For example, two columns give "2\nID|4|10\nNAME|12|30".
			columnInfo.append('\n').append(md.getColumnName(i)).append('|').append(type).append('|').append(len);
		}
		while (rs.next()) {
			String[] row = new String[columnCount];
			for (int i = 0; i < columnCount; i++) row[i] = rs.getString(i + 1);
			rows.add(row);
		}
	}

	/** "<컬럼수>\n<이름>|<타입>|<길이>..." (마지막 줄바꿈 없음) */
	public StringBuffer getColumnInfo() {
		return columnInfo;
	}

	public boolean isBolbQuery() {
		return blob;
	}

	public int columnCount() {
		return columnCount;
	}

	public boolean next() {
		return ++cursor < rows.size();
	}

	public String getString(int column) {
		// Columns are 1-based as in JDBC.
		return ((String[]) rows.get(cursor))[column - 1];
	}

	public void clear() {
		// After clear, next returns false because no rows remain.
		rows.clear();
		cursor = -1;
	}
}
