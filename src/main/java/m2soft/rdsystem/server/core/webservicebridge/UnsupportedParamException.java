package m2soft.rdsystem.server.core.webservicebridge;

/** 웹서비스 메소드의 파라미터나 리턴 타입을 지원하지 않을 때 */
public class UnsupportedParamException extends Exception {
	static final long serialVersionUID = 1L;

	public UnsupportedParamException(String msg) {
		super(msg);
	}
}
