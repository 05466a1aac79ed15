package m2soft.rdsystem.server.external;

/**
 * Customer libraries hooked into the server export; none is installed.
 */
public class CustomLib {

	public static boolean isLoadedHanjin() {
		return false;
	}
}
