/*
 * Holds one call argument for a plugin: its position, the parameter name it lines up with (null
 * when none) and its string value.
 */
package m2soft.rdsystem.server.core.plugin;

public class ArgumentInfo {
	private int index;
	private String columnName;
	private String value;

	public ArgumentInfo(int index, String columnName, String value) {
		this.index = index;
		this.columnName = columnName;
		this.value = value;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getValue() {
		return value;
	}
}
