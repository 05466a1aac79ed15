package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
 * 조회 결과 컬럼 하나: 이름, RD 타입 이름(RDJDBCHelper.S_*), 길이, RD 타입 번호.
 */
public class ColInfo {
	public String colName;
	public String rdTypeToString;
	public int length;
	public int type;
}
