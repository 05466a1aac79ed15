/*
 * Describes one input parameter of a unit: name, a byte type code and maximum length.
 * PluginMiddleWare prints these as name|type|maxLength|1|0.
 */
package m2soft.rdsystem.server.core.plugin;

public class ParamInfo {
	private String paramName;
	private byte type;
	private int maxLength;

	public ParamInfo(String paramName, byte type, int maxLength) {
		this.paramName = paramName;
		this.type = type;
		this.maxLength = maxLength;
	}

	public String getParamName() {
		return paramName;
	}

	public byte getType() {
		return type;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
