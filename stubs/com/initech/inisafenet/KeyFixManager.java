/*
 * Stand-in for Initech INISAFE Net's KeyFixManager (a proprietary library that cannot be had).
 * It does real decryption, in its own plain form: the data is Base64 text of AES/ECB/PKCS5 cipher bytes,
 * the AES key is the first 16 bytes of SHA-256 of the key text (keyData, or the key id).
 */
package com.initech.inisafenet;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyFixManager {
	private String keyData;

	public KeyFixManager(String keyData, String propPath) throws Exception {
		if (keyData == null) throw new Exception("KeyFixManager: no keyData");
		this.keyData = keyData;
	}

	public byte[] decrypt(byte[] data) throws Exception {
		return decrypt(keyData, data);
	}

	public byte[] decrypt(String keyId, byte[] data) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyId.getBytes("UTF-8")), 16);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return c.doFinal(Base64.getMimeDecoder().decode(data));
	}
}
