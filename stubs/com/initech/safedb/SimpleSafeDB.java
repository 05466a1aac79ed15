/*
 * Stand-in for Initech SafeDB's SimpleSafeDB agent (a proprietary library that cannot be had).
 * Its settings come from the file named by the system property "safedb.conf" (default safedb.properties
 * in the working directory): "columns=TABLE.COLUMN,..." lists the encrypted columns, "key.<keyName>=<key text>"
 * the keys. decrypt() does real work: Base64 text of AES/ECB/PKCS5 bytes, AES key = first 16 bytes of
 * SHA-256 of the key text.
 */
package com.initech.safedb;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimpleSafeDB {
	private static SimpleSafeDB instance = null;
	public boolean isLogin = false;
	private Properties conf = new Properties();

	private SimpleSafeDB() {
		login();
	}

	public static synchronized SimpleSafeDB getInstance() {
		if (instance == null) instance = new SimpleSafeDB();
		return instance;
	}

	public boolean login() {
		if (isLogin) return true;
		try {
			FileInputStream in = new FileInputStream(System.getProperty("safedb.conf", "safedb.properties"));
			try {
				conf.load(in);
			} finally {
				in.close();
			}
			isLogin = true;
		} catch (Exception e) {
			isLogin = false;
		}
		return isLogin;
	}

	/** String[]{table, column} for each encrypted column */
	public Vector GetTableColumnInfo() {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(conf.getProperty("columns", ""), ",");
		while (st.hasMoreTokens()) {
			String tc = st.nextToken().trim();
			int i = tc.indexOf('.');
			if (i > 0) v.add(new String[] { tc.substring(0, i), tc.substring(i + 1) });
		}
		return v;
	}

	public byte[] decrypt(String keyName, String table, String column, byte[] data) throws Exception {
		String keyText = conf.getProperty("key." + keyName);
		if (keyText == null) throw new Exception("SimpleSafeDB: no key " + keyName);
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8")), 16);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return c.doFinal(Base64.getMimeDecoder().decode(data));
	}
}
