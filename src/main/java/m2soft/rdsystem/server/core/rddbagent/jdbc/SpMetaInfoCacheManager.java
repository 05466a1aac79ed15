/*
 * Process-wide static cache of procedure metadata. Null keys or values are ignored on add, and
 * entries are never removed.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.util.Hashtable;

/**
 * 저장 프로시저 메타 정보 캐시 (키: 서비스+사용자+프로시저명).
 */
public class SpMetaInfoCacheManager {
	private static Hashtable cache = new Hashtable();

	public static SpInfo getMetaInfo(String key) {
		return (SpInfo) cache.get(key);
	}

	public static void addMetaInfo(String key, SpInfo info) {
		if (key != null && info != null) cache.put(key, info);
	}
}
