package m2soft.rdsystem.server.core.plugin;

public class ColumnInfo {
	private String columnName;
	private int type;
	private int maxLength;

	/** type 은 RD 컬럼 타입 (java.sql.Types 값, -99 는 지원하지 않는 타입) */
	public ColumnInfo(String columnName, int type, int maxLength) {
		this.columnName = columnName;
		this.type = type;
		this.maxLength = maxLength;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getTypeOfJavaSqlTypes() {
		return type;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
