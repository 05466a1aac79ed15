package m2soft.rdsystem.server.core.rddbagent;

/**
 * 라이센스 사용자 수 제한(RDSessionManager)을 받는 서비스 표시.
 */
public interface LimitedService {
}
