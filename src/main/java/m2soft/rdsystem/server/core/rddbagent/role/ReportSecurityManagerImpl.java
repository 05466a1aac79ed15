/*
 * Answers user lookups from the "User" paragraph of the shared RoleFile, where each key is a user
 * ID, value 0 is the stored password and value 1 is the group.
 */
package m2soft.rdsystem.server.core.rddbagent.role;

import m2soft.rdsystem.server.master.manager.ReportSecurityManager;

/**
 * role.dll 방식 로그인의 사용자 저장소 (RoleFile 문단 "User").
 */
public class ReportSecurityManagerImpl implements ReportSecurityManager {
	private RoleFile role = RoleFile.getInstance();

	public String[] getUserIds() throws Exception {
		Object[] tags = role.getTags(Users.PARAGRAPH_NAME);
		String[] ids = new String[tags.length];
		for (int i = 0; i < tags.length; i++) ids[i] = tags[i].toString();
		return ids;
	}

	public String getUserPassword(String id) {
		return value(id, 0);
	}

	public String getUserGroup(String id) {
		return value(id, 1);
	}

	private String value(String id, int i) {
		Object[] v = role.getValues(Users.PARAGRAPH_NAME, id);
		// An unknown ID, or a value list too short for the index, gives null instead of an
		// exception.
		return (v == null || v.length <= i) ? null : v[i].toString();
	}
}
