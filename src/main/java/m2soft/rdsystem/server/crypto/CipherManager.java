package m2soft.rdsystem.server.crypto;

/**
 * Data encryption of the viewer protocol: off (no setting turns it on), so requests carry no cipher.
 */
public class CipherManager {

	public static boolean isDataEncryption() {
		return false;
	}
}
