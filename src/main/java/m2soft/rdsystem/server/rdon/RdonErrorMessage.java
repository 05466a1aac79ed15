/*
 * Maps three-digit RDON error codes to fixed message texts, filled once by the static block when
 * the class loads. get returns the text for a code, or null when the code has no entry.
 */
package m2soft.rdsystem.server.rdon;

import java.util.HashMap;

public class RdonErrorMessage
{
    /**
     * Keys are bare numbers such as "005", not the "RDON-005" form that RdonErrorLogger extracts.
     */
    static final HashMap messages;
    
	public static final String RDON_001 = "001";
	public static final String RDON_002 = "002";
	public static final String RDON_003 = "003";
	public static final String RDON_004 = "004";
	public static final String RDON_005 = "005";
	public static final String RDON_006 = "006";
	public static final String RDON_007 = "007";
	public static final String RDON_008 = "008";
	public static final String RDON_009 = "009";

    static 
	{
		messages = new HashMap();
        
		messages.put(RDON_001, "필수 파라미터가 부족합니다.");
		messages.put(RDON_002, "접속시간을 초과 하였습니다.");
		messages.put(RDON_003, "RDON과 접속할 수 없습니다.");
		messages.put(RDON_004, "접속오류");
		messages.put(RDON_005, "전송시간을 초과하였습니다.");
		messages.put(RDON_006, "RDON과 연결이 끊어졌습니다.");
		messages.put(RDON_007, "전송오류");
		messages.put(RDON_008, "RDON으로 부터 정상적인 응답을 받지 못했습니다.");
		messages.put(RDON_009, "RDON으로 접속하지 못하여 재전송을 요청하였습니다.");
	}
    
    public static String get(String code)
    {
    	return (String) messages.get(code);
    }
}
