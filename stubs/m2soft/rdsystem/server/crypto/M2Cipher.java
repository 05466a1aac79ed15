/*
 * Stand-in: the block cipher of the viewer protocol (cipher_type != 0). The maker's cipher is not
 * in the tree; this one is Base64 over the text's bytes. Reached only when CipherManager turns
 * data encryption on, which nothing does.
 */
package m2soft.rdsystem.server.crypto;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public class M2Cipher {

	public String blockEncrypt(String data, String charset) throws UnsupportedEncodingException {
		return Base64.getEncoder().encodeToString(charset == null ? data.getBytes() : data.getBytes(charset));
	}

	public String blockDecrypt(String data) {
		return new String(Base64.getDecoder().decode(data));
	}
}
