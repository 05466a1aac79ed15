package m2soft.rdsystem.server.platform;

/**
 * CPU count on Windows.
 */
public class WinPlatform {

	public int getCpuCount() {
		return Runtime.getRuntime().availableProcessors();
	}
}
