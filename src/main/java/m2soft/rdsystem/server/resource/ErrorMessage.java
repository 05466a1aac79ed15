/*
 * Maps five-digit error codes to Korean message texts, filled once in a static block. get formats
 * a code and its text as "[code] text".
 */
package m2soft.rdsystem.server.resource;

import java.util.HashMap;

/** The error texts sent to clients ("0|" + text), by code. */
public class ErrorMessage {
	/**
	 * Keys are zero-padded strings, so get("1") finds nothing while get("00001") does. The map is
	 * only written during class initialization.
	 */
	static final HashMap messages = new HashMap();

	static {
		messages.put("00001", "RDServer 설정 파일(rdserversetup.config)을 찾을 수 없습니다.");
		messages.put("00002", "라이선스 파일을 찾을 수 없습니다.");
		messages.put("00003", "라이선스 파일을 읽을 수 없습니다.");
		messages.put("00004", "라이선스 정보가 올바르지 않습니다.");
		messages.put("00005", "라이선스 사용 기간이 아닙니다.");
		messages.put("00006", "라이선스에 등록된 IP와 서버 IP가 다릅니다.");
		messages.put("00007", "라이선스에 등록된 MAC 주소와 서버 MAC 주소가 다릅니다.");
		messages.put("00008", "라이선스에 등록된 CPU 수와 서버 CPU 수가 다릅니다.");
		messages.put("00009", "이 서버 버전에 맞지 않는 라이선스입니다. 필요한 버전: ");
		messages.put("00010", "허용되지 않은 클라이언트(User-Agent)입니다.");
		messages.put("00011", "인증 키(pwkey)가 올바르지 않습니다.");
		messages.put("00012", "접속이 허용되지 않은 클라이언트 IP입니다.");
		messages.put("00013", "동시 사용자 수를 초과하였습니다.");
		messages.put("00014", "세션 ID가 없거나 올바르지 않습니다.");
		messages.put("00016", "WAS 연결 풀에서 연결을 얻지 못했습니다.");
		messages.put("00017", "DataSource를 찾을 수 없습니다.");
		messages.put("00019", "데이터 변경 SQL은 허용되지 않습니다.");
		messages.put("00026", "파라미터 개수와 값의 개수가 다릅니다.");
		messages.put("00027", "저장 프로시저를 찾을 수 없습니다.");
		messages.put("00028", "데몬 모드에서는 EJB 서비스를 사용할 수 없습니다.");
		messages.put("00046", "웹 서비스를 찾을 수 없습니다.");
		messages.put("00048", "지원하지 않는 파라미터 타입입니다.");
		messages.put("00049", "지원하지 않는 리턴 타입입니다.");
		messages.put("00050", "웹 서비스 메소드를 찾을 수 없습니다.");
		messages.put("00051", "인자 클래스에 String 생성자가 없습니다.");
		messages.put("00052", "EJB 목록 파일을 찾을 수 없습니다.");
		messages.put("00053", "EJB JNDI 이름을 찾을 수 없습니다.");
		messages.put("00054", "EJB 메소드를 찾을 수 없습니다.");
		messages.put("00055", "서비스 이름에 해당하는 연결 풀이 없습니다.");
		messages.put("00200", "Lite 버전에서는 압축 전송을 사용할 수 없습니다.");
		messages.put("00201", "요청 암호화 모듈이 없습니다.");
		messages.put("00202", "Lite 버전에서는 사용할 수 없는 기능입니다.");
		messages.put("00208", "MRD 파일을 내려받지 못했습니다.");
		messages.put("00209", "데이터를 내려받지 못했습니다.");
		messages.put("00210", "매트릭스 파일을 만들지 못했습니다.");
		messages.put("00211", "rd.properties에 bcqre.xmlpath가 설정되지 않았습니다.");
		messages.put("00212", "Bcqre 프로파일을 읽지 못했습니다.");
		messages.put("00213", "데이터 파일을 만들지 못했습니다.");
		messages.put("00214", "rd.properties에 markany.confpath가 설정되지 않았습니다.");
		messages.put("00229", "데이터 파일을 만들지 못했습니다.");
		// Every code in this list shares one generic text; 00245 gets its own text below.
		String[] markany = { "00232", "00233", "00234", "00235", "00236", "00237", "00238", "00239", "00240",
				"00241", "00242", "00243", "00244" };
		for (int i = 0; i < markany.length; i++) {
			messages.put(markany[i], "Markany 문서 처리 중 오류가 발생했습니다.");
		}
		messages.put("00245", "Markany 문서 처리 중 알 수 없는 오류가 발생했습니다.");
	}

	/**
	 * An unknown code, including any gap in the numbering, yields "[code] " with empty text
	 * instead of null. A null code yields "[null] ".
	 */
	public static String get(String code) {
		String text = (String) messages.get(code);
		return "[" + code + "] " + (text == null ? "" : text);
	}
}
