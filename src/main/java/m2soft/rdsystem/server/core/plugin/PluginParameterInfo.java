/*
 * Describes one reflected method parameter for the designer. PluginResult computes the RD type
 * code and maximum length from the Java type once, at construction.
 */
package m2soft.rdsystem.server.core.plugin;

public class PluginParameterInfo {
	private String parameterName;
	private int rdType;
	private int maxLength;

	public PluginParameterInfo(String parameterName, Class type) {
		this.parameterName = parameterName;
		this.rdType = PluginResult.getRdTypeFor(type);
		this.maxLength = PluginResult.getMaxLength(type);
	}

	public String getParameterName() {
		return parameterName;
	}

	public int getRDType() {
		return rdType;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
