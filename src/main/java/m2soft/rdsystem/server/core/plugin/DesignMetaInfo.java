/*
 * Wraps the columns a plugin reports for a unit. A null array becomes an empty one, so
 * getColumnCount returns 0 instead of failing.
 */
package m2soft.rdsystem.server.core.plugin;

public class DesignMetaInfo {
	private ColumnInfo[] columnInfos;

	public DesignMetaInfo(ColumnInfo[] columnInfos) {
		this.columnInfos = columnInfos == null ? new ColumnInfo[0] : columnInfos;
	}

	public int getColumnCount() {
		return columnInfos.length;
	}

	public ColumnInfo getColumnInfo(int i) {
		return columnInfos[i];
	}

	public ColumnInfo[] getColumnInfos() {
		return columnInfos;
	}
}
