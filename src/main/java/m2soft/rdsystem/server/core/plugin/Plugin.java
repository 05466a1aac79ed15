package m2soft.rdsystem.server.core.plugin;

import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * 데이터 소스 플러그인 (service -> unit -> parameter -> column -> 실행).
 * 하위 클래스는 DesignMetaInfoSource 또는 WebServiceDesignMetaInfoSource 를 구현한다.
 */
public abstract class Plugin {

	public Plugin() {
	}

	public abstract String[] getServiceList() throws Exception;

	public abstract DesignParamInfo getDesignParamInfo(String serviceName, String unitName) throws Exception;

	public abstract DesignMetaInfo getDesignMetaInfo(String serviceName, String unitName) throws Exception;

	/** 실행 결과(컬럼 정보와 데이터)를 out 에 모두 기록한다. */
	public abstract void service(RDOutputStreamWriter out, String serviceName, String unitName,
			ArgumentInfo[] argumentInfos) throws Exception;
}
