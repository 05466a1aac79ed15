package m2soft.rdsystem.server.core.rddbagent.util;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Stand-in for the SEED cipher used by A type 11 (encsql=1). The cipher is BouncyCastle's SEED
 * (ECB, PKCS7 padding); the real key, mode and padding are not in the project, so the key is a
 * stand-in: what it encrypts it decrypts, but it does not read a real client's data.
 */
public class CryptoSeed {
	private static final byte[] KEY = "RDServer-standin".getBytes();

	public byte[] encrypt(byte[] data) throws Exception {
		return run(true, data);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		return run(false, data);
	}

	private byte[] run(boolean encrypt, byte[] data) throws Exception {
		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new SEEDEngine());
		c.init(encrypt, new KeyParameter(KEY));
		byte[] out = new byte[c.getOutputSize(data.length)];
		int n = c.processBytes(data, 0, data.length, out, 0);
		n += c.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}
}
