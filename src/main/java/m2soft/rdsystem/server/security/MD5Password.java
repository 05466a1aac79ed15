/*
 * Checks a plain password against a stored hex MD5 digest of its UTF-8 bytes, returning false for
 * a null input or on any exception.
 */
package m2soft.rdsystem.server.security;

import java.security.MessageDigest;

/**
 * Passwords stored as the hex MD5 of the plain text.
 */
public class MD5Password {

	public static boolean equals(String plain, String stored) {
		if (plain == null || stored == null)
			return false;
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < d.length; i++)
				hex.append(Integer.toHexString(0x100 | (d[i] & 0xff)).substring(1));
			// Case is ignored and the stored value is trimmed, so " 0A1B..." still matches.
			return hex.toString().equalsIgnoreCase(stored.trim());
		} catch (Exception e) {
			return false;
		}
	}
}
