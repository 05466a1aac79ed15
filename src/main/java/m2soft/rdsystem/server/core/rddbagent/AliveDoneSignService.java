package m2soft.rdsystem.server.core.rddbagent;

/**
 * 리포트 세션의 종료(Done) 신호를 전하는 서비스 표시 (RDID 가 "-" 로 시작하면 세션 종료).
 */
public interface AliveDoneSignService {
}
