/*
 * Stand-in for XecureWeb's XecureEnc column decryption (a proprietary library that cannot be had).
 * It does real decryption, in its own plain form: Base64 text of AES/ECB/PKCS5 bytes, AES key = first
 * 16 bytes of SHA-256 of the system property "xecure.key" (default "XecureEnc"); each kind
 * (jumin, account, credit) uses the key text with its kind appended.
 */
package khgc.common.util;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class XecureEnc {
	public static String getJuminDec(String data) throws Exception {
		return dec(data, "jumin");
	}

	public static String getAccountDec(String data) throws Exception {
		return dec(data, "account");
	}

	public static String getCreditDec(String data) throws Exception {
		return dec(data, "credit");
	}

	private static String dec(String data, String kind) throws Exception {
		if (data == null) return null;
		String keyText = System.getProperty("xecure.key", "XecureEnc") + kind;
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8")), 16);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(c.doFinal(Base64.getMimeDecoder().decode(data.trim())), "UTF-8");
	}
}
