/*
 * Wraps the parameters a plugin reports for a unit. A null array becomes an empty one, so
 * getParamCount returns 0 and loops simply skip.
 */
package m2soft.rdsystem.server.core.plugin;

public class DesignParamInfo {
	private ParamInfo[] paramInfos;

	public DesignParamInfo(ParamInfo[] paramInfos) {
		this.paramInfos = paramInfos == null ? new ParamInfo[0] : paramInfos;
	}

	public int getParamCount() {
		return paramInfos.length;
	}

	public ParamInfo getParamInfo(int i) {
		return paramInfos[i];
	}

	public ParamInfo[] getParamInfos() {
		return paramInfos;
	}
}
