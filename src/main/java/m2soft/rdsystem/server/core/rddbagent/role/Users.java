package m2soft.rdsystem.server.core.rddbagent.role;

import java.security.MessageDigest;

/**
 * role.dll 로그인 사용자 (RoleFile 문단 "User": 아이디=MD5(암호) 그룹 설명).
 */
public class Users {
	static final String PARAGRAPH_NAME = "User";
	private RoleFile role = RoleFile.getInstance();

	public void addUser(String id, String password, String group, String desc) throws Exception {
		role.putValues(PARAGRAPH_NAME, id, new Object[] { md5(password), group, desc == null ? "" : desc });
	}

	/** 소문자 16진수 MD5 (security.MD5Password 가 비교하는 형식) */
	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < d.length; i++) sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
		return sb.toString();
	}
}
