/*
 * Holds one stored-procedure parameter description. All six values are set once in the constructor
 * and only read afterwards; nothing in this class changes them. The dataType and type fields are
 * stored separately and read through separate getters.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
 * 저장 프로시저 파라미터 하나 (DatabaseMetaData.getProcedureColumns 의 한 줄).
 */
public class SpColInfo {
	private String colName;
	private int procedureColumnType;
	private int dataType;
	private int type;
	private int length;
	private boolean nullAllow;

	public SpColInfo(String colName, int procedureColumnType, int dataType, int type, int length, boolean nullAllow) {
		this.colName = colName;
		this.procedureColumnType = procedureColumnType;
		this.dataType = dataType;
		this.type = type;
		this.length = length;
		this.nullAllow = nullAllow;
	}

	/** java.sql.Types, Oracle 커서는 RDJDBCHelper.ORACLE_CURSOR_TYPE(-10) */
	public int getType() { return type; }

	/** DatabaseMetaData.procedureColumnIn(1) .. procedureColumnResult(3), Out(4), Return(5) */
	public int getProcedureColumnType() { return procedureColumnType; }

	public String getColName() { return colName; }

	public int getDataType() { return dataType; }

	public int getLength() { return length; }

	public boolean getNullAllow() { return nullAllow; }
}
