package m2soft.rdsystem.server.core.cache3;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

/**
 * cache.properties (RDSERVER_PROPERTIES_DIR) 의 캐쉬 설정.
 * 값이 없으면 : 캐쉬 폴더 <RDSERVER_DIR>/cache, 메모리/스케쥴 사용 안함,
 * 갱신 옵션 1 (1일마다 00시), 폴더당 파일 100개.
 */
public class CacheProperties extends RdProperties {

	static final long serialVersionUID = 1L;

	public CacheProperties() {
		loadFromFile(RDUtil.getPropDir() + "/cache.properties");
	}

	private String get(String key, String d) {
		String value = getProperty(key, null);
		return (value == null || value.trim().equals("")) ? d : value.trim();
	}

	public String getCachefiledir() {
		return get("server.cachefiledir", RDUtil.getRDSERVER_DIR() + "/cache");
	}

	public boolean getUsejvmmemory() {
		return get("server.usejvmmemory", "false").equalsIgnoreCase("true");
	}

	public void setUsejvmmemory(String value) {
		put("server.usejvmmemory", value);
	}

	public boolean getUseSchedule() {
		return get("server.useschedule", "false").equalsIgnoreCase("true");
	}

	/** 1 : N일마다, 2 : 매주 요일, 3 : 매월 일자 */
	public String getDefaultupdateoption() {
		return get("server.defaultupdateoption", "1");
	}

	public String getDefaultupdateday() {
		return get("server.defaultupdateday", "1");
	}

	/** 요일 1(일요일) ~ 7(토요일) */
	public String getDefaultupdateweek() {
		return get("server.defaultupdateweek", "1");
	}

	/** 시간 0 ~ 23 */
	public String getDefaultupdatetime() {
		return get("server.defaultupdatetime", "0");
	}

	/** 폴더 하나에 둘 캐쉬 파일 수 */
	public String getFile() {
		return get("server.file", "100");
	}
}
