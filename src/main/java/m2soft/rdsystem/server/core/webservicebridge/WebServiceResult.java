package m2soft.rdsystem.server.core.webservicebridge;

import java.lang.reflect.Array;

import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.PluginMethod;

/** 웹서비스 메소드 호출 결과 (plugin.PluginResult 와 같은 모양). 결과가 없으면(void) 빈 값 하나로 본다. */
public class WebServiceResult {
	private DesignMetaInfo metaInfo = null;
	private Object result = null;
	private String unitName = null;

	public WebServiceResult(DesignMetaInfo metaInfo, Object result, String unitName) {
		this.metaInfo = metaInfo;
		this.result = result;
		this.unitName = unitName;
	}

	/** primitive, String, 기본 데이터 객체 (또는 그 배열) 이면 값을 그대로 쓴다. */
	public boolean isExpectedReturnType() {
		return result == null || PluginMethod.isExpectedReturnTypeWebService(result.getClass());
	}

	public boolean isArray() {
		return result != null && result.getClass().isArray();
	}

	public int getArrayLength() {
		return Array.getLength(result);
	}

	public Object[] getObjectArray() {
		Object[] list = new Object[getArrayLength()];
		for (int i = 0; i < list.length; i++) {
			list[i] = Array.get(result, i);
		}
		return list;
	}

	public boolean isBoolean() {
		return result instanceof Boolean;
	}

	public String getStringValue() {
		return result == null ? "" : result.toString();
	}

	public Object getObject() {
		return result;
	}
}
