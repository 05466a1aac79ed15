package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.Serializable;

/**
 * 커넥션 풀 하나의 상태: get1 서비스명, get2 URL(&드라이버&사용자), get3 사용자, get4 기타,
 * get5 최대 커넥션 수, get6 쉬는 커넥션 수, get7 사용 중인 커넥션 수.
 */
public class CInfo implements Serializable {
	public String get1;
	public String get2;
	public String get3;
	public String get4;
	public int get5;
	public int get6;
	public int get7;
}
