package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
 * 저장 프로시저 정보 (SpColsInfo 와 같은 것, 서비스들이 쓰는 이름).
 */
public class SpInfo extends SpColsInfo {
	public SpInfo() {
		super();
	}
}
