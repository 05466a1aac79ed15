package m2soft.rdsystem.server.core.rddbagent;

/**
 * ServiceFactory 가 opcode 별로 만들어 주는 서비스. 생성자에서 요청 파라미터를 읽고 process()에서 응답한다.
 */
public interface RDService {
	public void process() throws Exception;
}
