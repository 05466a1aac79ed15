package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;

/**
 * 서비스 이름별 DB 커넥션 풀 관리자 (RDDBConManager, WasPoolManager, PoscoPoolManager).
 */
public interface ConnectionManager {
	/** 실패하면 null (이유는 getLastErrMsg) */
	public Connection getConnection(String serviceName);

	public void freeConnection(String serviceName, Connection con);

	public String getLastErrMsg(String serviceName);

	public String getCharSet(String serviceName);

	public boolean isUseClobToVarchar(String serviceName);

	public boolean isSearchAllSpMetaInfo(String serviceName);

	public void release();

	public boolean reloadConnectionManager() throws Exception;

	public CInfo[] getPoolsInfo();
}
