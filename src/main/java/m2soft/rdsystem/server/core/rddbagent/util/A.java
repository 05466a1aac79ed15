/*
 * Reversibly encodes strings into byte arrays under one of twelve numbered schemes and decodes
 * them back. process and unprocess dispatch a type from 0 to 11 to paired encrypt_NN/decrypt_NN
 * methods. Types 0–10 chain urlencode, an optional character reverse, the position-dependent twist
 * and optional bit swaps, and each decrypt undoes those steps in the opposite order; type 11 hands
 * the bytes to CryptoSeed. processWithEmbededType wraps the result in a digit header and hides a
 * type marker inside it, so unprocessWithEmbededType can recover the type without being told. The
 * static charset is shared by every call, so changing it affects all later encodes and decodes.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class A {
	/**
	 * Charset name used by reverse, urlencode(String), urldecode(String), the hex digits in
	 * urlencode and types 4–10; it is static, so a setCharset call from one caller changes it for
	 * all callers.
	 */
	private static String charset = "KSC5601";
		
	public static void setCharset(String aCharset) {
		charset = aCharset;
	}
	
	public static String getCharset() {
		return charset;
	}
	
	/**
	 * Input without the "524" prefix is returned as its raw bytes in the platform default charset;
	 * otherwise the marker at the computed index selects the type.
	 */
	public static byte[] unprocessWithEmbededType(String enc) throws Exception {
		
		if(!enc.startsWith("524"))
			return enc.getBytes();
			
		String calc = enc.substring(3, 6);
		String ss = enc.substring(9); // "524" + 3 calc digits + 3 dummy digits + payload
		
		// Same index formula as the encoder; ss still contains the marker, so ss.length() equals
		// the encoder's bytes.length + 1 and both sides get the same position. Example: calc "372"
		// gives (3+7)*2 = 20, and with a 13-character ss the marker sits at 20 % 13 = 7.
		int index = ((Integer.valueOf(calc.substring(0, 1)).intValue() + Integer.valueOf(
				calc.substring(1, 2)).intValue()) * Integer.valueOf(
				calc.substring(2, 3)).intValue())
				% ss.length();
		char tchar = ss.charAt(index);
		int type = 0;
		
		// Maps the marker back to a type number with the same table processWithEmbededType writes;
		// an unrecognised character leaves type 0.
		if (tchar == '%')
			type = 0;
		else if (tchar == 'f')
			type = 1;
		else if (tchar == 'a')
			type = 2;
		else if (tchar == 'c')
			type = 3;
		else if (tchar == '7')
			type = 4;
		else if (tchar == 'g')
			type = 5;
		else if (tchar == 'e')
			type = 6;
		else if (tchar == '4')
			type = 7;
		else if (tchar == '3')
			type = 8;
		else if (tchar == 'd')
			type = 9;
		else if (tchar == 'b')
			type = 10;
		else if (tchar == '9')
			type = 11;
		
		// Cuts the marker out so only the encoded payload reaches unprocess.
		String old = ss.substring(0, index) + ss.substring(index + 1);
		byte[] result = unprocess(old, type);
		
		return result;
		
	}

	/**
	 * Returns "524", three random digits that fix the marker position, three further random
	 * digits, then the encoded payload with one type marker byte inserted.
	 */
	public static byte[] processWithEmbededType(String s, int type)
			throws Exception {
		byte[] bytes = process(s, type);

		String calc = getRandomNumberString(3);
		// The modulus is bytes.length + 1 because the marker may also go after the last payload
		// byte; index is therefore 0..bytes.length, which keeps both arraycopy calls in bounds.
		int index = ((Integer.valueOf(calc.substring(0, 1)).intValue() + Integer
				.valueOf(calc.substring(1, 2)).intValue()) * Integer.valueOf(
				calc.substring(2, 3)).intValue())
				% (bytes.length + 1);
		
		String dummy = getRandomNumberString(3);
		String ss = "524" + calc + dummy;

		byte[] ss_bytes = ss.getBytes();
		// One extra byte holds the marker.
		byte[] result = new byte[ss_bytes.length + bytes.length + 1];
		System.arraycopy(ss_bytes, 0, result, 0, ss_bytes.length);

		System.arraycopy(bytes, 0, result, ss_bytes.length, index);

		// Marker characters for types 0–11, the table unprocessWithEmbededType reads back.
		if (type == 0)
			result[ss_bytes.length + index] = '%';
		else if (type == 1)
			result[ss_bytes.length + index] = 'f';
		else if (type == 2)
			result[ss_bytes.length + index] = 'a';
		else if (type == 3)
			result[ss_bytes.length + index] = 'c';
		else if (type == 4)
			result[ss_bytes.length + index] = '7';
		else if (type == 5)
			result[ss_bytes.length + index] = 'g';
		else if (type == 6)
			result[ss_bytes.length + index] = 'e';
		else if (type == 7)
			result[ss_bytes.length + index] = '4';
		else if (type == 8)
			result[ss_bytes.length + index] = '3';
		else if (type == 9)
			result[ss_bytes.length + index] = 'd';
		else if (type == 10)
			result[ss_bytes.length + index] = 'b';
		else
			result[ss_bytes.length + index] = '9';

		// Copies the rest of the payload after the marker, shifted by one position.
		System.arraycopy(bytes, index, result, ss_bytes.length + index + 1,
				bytes.length - index);

		return result;
	}

	/**
	 * Types outside 0–11 fall back to scheme 0.
	 */
	public static byte[] process(String s, int type) throws Exception{
		switch (type) {
		case 0:
			return encrypt_00(s);

		case 1:
			return encrypt_01(s);

		case 2:
			return encrypt_02(s);

		case 3:
			return encrypt_03(s);

		case 4:
			return encrypt_04(s);

		case 5:
			return encrypt_05(s);

		case 6:
			return encrypt_06(s);

		case 7:
			return encrypt_07(s);

		case 8:
			return encrypt_08(s);

		case 9:
			return encrypt_09(s);

		case 10:
			return encrypt_10(s);

		case 11:
			return encrypt_11(s);

		default:
			return encrypt_00(s);
		}
	}

	/**
	 * Mirror of process; the type must match the one used to encode, and out-of-range types decode
	 * with scheme 0.
	 */
	public static byte[] unprocess(String s, int type) throws Exception{
		switch (type) {
		case 0:
			return decrypt_00(s);

		case 1:
			return decrypt_01(s);

		case 2:
			return decrypt_02(s);

		case 3:
			return decrypt_03(s);

		case 4:
			return decrypt_04(s);

		case 5:
			return decrypt_05(s);

		case 6:
			return decrypt_06(s);

		case 7:
			return decrypt_07(s);

		case 8:
			return decrypt_08(s);

		case 9:
			return decrypt_09(s);

		case 10:
			return decrypt_10(s);

		case 11:
			return decrypt_11(s);

		default:
			return decrypt_00(s);
		}
	}
	
	/**
	 * Decodes the bytes with charset, reverses the characters and re-encodes them; if re-encoding
	 * fails, the exception text becomes the result instead of being thrown.
	 */
	static byte[] reverse(byte[] s) throws UnsupportedEncodingException{
		StringBuffer buf = new StringBuffer(new String(s, charset));
		byte[] data = null;
		
		try {
			data = buf.reverse().toString().getBytes(charset);
		} catch (Exception ue) {
			ue.printStackTrace();
			data = ue.toString().getBytes();
		}
		
		return data;
	}
	
	/**
	 * The outer urlencode escapes the '%', '+' and other symbols that twist can produce, and
	 * decrypt_00 strips that layer first.
	 */
	static byte[] encrypt_00(String s) throws UnsupportedEncodingException{
		byte[] e = A.urlencode(s);
		byte[] r = A.reverse(e);
		byte[] t = A.twist(r);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_00(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		byte[] t = A.untwist(d);
		byte[] r = A.reverse(t);
		d = A.urldecode(r);
		
		return d;
	}
	
	/**
	 * Types 1–3 swap bits after twist, so the swapped bytes may leave the printable range and come
	 * out as %xx escapes from the outer urlencode.
	 */
	static byte[] encrypt_01(String s) throws UnsupportedEncodingException{
		byte[] e = A.urlencode(s);
		byte[] t = A.twist(e);
		A.change_bit_1(t, t.length);
		e = A.urlencode(t);
		
		return e;
	}
	
	/**
	 * Each bit swap is its own inverse, so the same change_bit call undoes it here, before
	 * untwist.
	 */
	static byte[] decrypt_01(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		A.change_bit_1(d, d.length);
		byte[] t = A.untwist(d);
		d = A.urldecode(t);
		
		return d;
	}
	
	static byte[] encrypt_02(String s) throws UnsupportedEncodingException{
		byte[] e = A.urlencode(s);
		byte[] t = A.twist(e);
		A.change_bit_2(t, t.length);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_02(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		A.change_bit_2(d, d.length);
		byte[] t = A.untwist(d);
		d = A.urldecode(t);
		
		return d;
	}
	
	static byte[] encrypt_03(String s) throws UnsupportedEncodingException{
		byte[] e = A.urlencode(s);
		byte[] t = A.twist(e);
		A.change_bit_4(t, t.length);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_03(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		A.change_bit_4(d, d.length);
		byte[] t = A.untwist(d);
		d = A.urldecode(t);
		
		return d;
	}
	
	/**
	 * Types 4–10 swap bits on the raw charset bytes before any encoding, so their decoders end
	 * with the swap and return the original charset bytes rather than a String.
	 */
	static byte[] encrypt_04(String s) throws UnsupportedEncodingException{
		byte[] c = s.getBytes(charset);
		A.change_bit_1(c, c.length);
		byte[] e = A.urlencode(c);
		byte[] t = A.twist(e);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_04(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		byte[] t = A.untwist(d);
		d = A.urldecode(t);
		A.change_bit_1(d, d.length);
		
		return d;
	}
	
	static byte[] encrypt_05(String s) throws UnsupportedEncodingException{
		byte[] c = s.getBytes(charset);
		A.change_bit_2(c, c.length);
		byte[] e = A.urlencode(c);
		byte[] t = A.twist(e);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_05(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		byte[] t = A.untwist(d);
		d = A.urldecode(t);
		A.change_bit_2(d, d.length);
		
		return d;
	}
	
	static byte[] encrypt_06(String s) throws UnsupportedEncodingException{
		byte[] c = s.getBytes(charset);
		A.change_bit_4(c, c.length);
		byte[] e = A.urlencode(c);
		byte[] t = A.twist(e);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_06(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		byte[] t = A.untwist(d);
		d = A.urldecode(t);
		A.change_bit_4(d, d.length);
		
		return d;
	}
	
	static byte[] encrypt_07(String s) throws UnsupportedEncodingException{
		byte[] c = s.getBytes(charset);
		A.change_bit_1(c, c.length);
		byte[] e = A.urlencode(c);
		byte[] r = A.reverse(e);
		byte[] t = A.twist(r);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_07(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		byte[] t = A.untwist(d);
		byte[] r = A.reverse(t);
		d = A.urldecode(r);
		A.change_bit_1(d, d.length);
		
		return d;
	}
	
	static byte[] encrypt_08(String s) throws UnsupportedEncodingException{
		byte[] c = s.getBytes(charset);
		A.change_bit_2(c, c.length);
		byte[] e = A.urlencode(c);
		byte[] r = A.reverse(e);
		byte[] t = A.twist(r);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_08(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		byte[] t = A.untwist(d);
		byte[] r = A.reverse(t);
		d = A.urldecode(r);
		A.change_bit_2(d, d.length);
		
		return d;
	}
	
	static byte[] encrypt_09(String s) throws UnsupportedEncodingException{
		byte[] c = s.getBytes(charset);
		A.change_bit_4(c, c.length);
		byte[] e = A.urlencode(c);
		byte[] r = A.reverse(e);
		byte[] t = A.twist(r);
		e = A.urlencode(t);
		
		return e;
	}
	
	static byte[] decrypt_09(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		byte[] t = A.untwist(d);
		byte[] r = A.reverse(t);
		d = A.urldecode(r);
		A.change_bit_4(d, d.length);
		
		return d;
	}
	
	static byte[] encrypt_10(String s) throws UnsupportedEncodingException{
		byte[] c = s.getBytes(charset);
		A.change_bit_1(c, c.length);
		A.change_bit_4(c, c.length);
		byte[] e = A.urlencode(c);
		byte[] r = A.reverse(e);
		byte[] t = A.twist(r);
		e = A.urlencode(t);
		
		return e;
	}
	
	/**
	 * Applies the nibble swap first and then the adjacent-bit swap, the reverse of encrypt_10's
	 * order.
	 */
	static byte[] decrypt_10(String s) throws UnsupportedEncodingException{
		byte[] d = A.urldecode(s);
		byte[] t = A.untwist(d);
		byte[] r = A.reverse(t);
		d = A.urldecode(r);
		A.change_bit_4(d, d.length);
		A.change_bit_1(d, d.length);
		
		return d;
	}
	
	/**
	 * Type 11 converts s with the platform default charset, not the charset field, before passing
	 * it to CryptoSeed.
	 */
	static byte[] encrypt_11(String s) throws Exception{
		CryptoSeed seed = new CryptoSeed();
		byte[] enc = seed.encrypt(s.getBytes());
		
		return A.urlencode(enc);
	}
	
	static byte[] decrypt_11(String s) throws Exception{
		byte[] ss = A.urldecode(s);
		
		CryptoSeed seed = new CryptoSeed();
		return seed.decrypt(ss);
	}
	
	
	/**
	 * Builds a random string of symbol characters.
	 * @param Cnum (Length of results)
	 */
	static String RandomNum(int Cnum) {
		// 36 comma-separated symbols, matching the bound of nextInt(36).
		String strchar = "!,@,#,$,%,^,&,*,(,),|,-,~,`,{,},[,],;,:,/,?,<,>,!,@,#,$,%,^,&,*,(,),|,-";
		String[] VcArray = strchar.split(",");

		String VNum = "";
		int temp = -1;
		Random rand = new Random();

		for (int i = 1; i < Cnum + 1; i++) {
			if (temp != -1) {
				// After the first pick, each Random is seeded from the loop position and the
				// previous index, so every later symbol follows from the first pick.
				rand = new Random(i * temp);
			}

			int t = rand.nextInt(36);

			// Two equal symbols in a row restart the whole string with a fresh unseeded Random; a
			// Cnum of 0 or less returns an empty string.
			if (temp != -1 && temp == t) {
				return RandomNum(Cnum);
			}

			temp = t;
			VNum += VcArray[t];
		}
		return VNum;
	}

	/**
	 * Modifies the array in place and returns it, shifting position i back by (i + 1) % 95.
	 */
	private static byte[] untwist(byte[] s) {
		byte[] data = s;
		int size = data.length;

		for (int i = 0; i < size; i++) {
			byte b = data[i];
			data[i] = untwist(b, i + 1);
		}

		return data;
	}

	/**
	 * Modifies the passed array in place and returns the same array, shifting byte i forward by (i
	 * + 1) % 95 within 32..126.
	 */
	private static byte[] twist(byte[] s) {
		byte[] data = s;
		int size = data.length;

		for (int i = 0; i < size; i++) {
			byte b = data[i];
			data[i] = twist(b, i + 1);
		}

		return data;
	}

	/**
	 * Rotates b forward within the 95 printable values 32..126; twist is only called on urlencode
	 * output, whose characters fall in that range. Example: '~' (126) at position 1 becomes 127 -
	 * 95 = 32, and untwist takes 32 - 1 = 31 back up to 126.
	 */
	private static byte twist(byte b, int tw) {
		int shift = tw % 95;
		// MIN 32, MAX 126

		int i = (int) b + shift;
		if (i > 126) {
			i = i - 95;
		}

		return (byte) i;
	}

	private static byte untwist(byte b, int tw) {
		int shift = tw % 95;
		// MIN 32, MAX 126

		int i = (int) b - shift;
		if (i < 32) {
			i = i + 95;
		}

		return (byte) i;
	}

	/**
	 * Applies the per-byte swap in place to the first len bytes.
	 */
	static void change_bit_1(byte[] s, int len) {
		for (int i = 0; i < len; i++) {
			s[i] = change_bit_1(s[i]);
		}
	}

	static void change_bit_2(byte[] s, int len) {
		for (int i = 0; i < len; i++) {
			s[i] = change_bit_2(s[i]);
		}
	}

	static void change_bit_4(byte[] s, int len) {
		for (int i = 0; i < len; i++) {
			s[i] = change_bit_4(s[i]);
		}
	}

	/**
	 * （バイトを）bit列を 1bit づつ交換
	 * 
	 * @param b
	 *            交換したいバイト
	 * @return 交換されたバイト
	 */
	static byte change_bit_1(byte b) {
		// Swaps each even bit with the odd bit above it; the & 0x7F drops bits shifted in from the
		// sign of a negative byte. Example: 0xAA becomes 0x55, and applying it twice returns the
		// original.
		int tmp1 = (0x55 & b) << 1;
		int tmp2 = (~0x55 & b) >> 1 & 0x7F;

		int c = tmp1 | tmp2;

		return (byte) c;
	}

	/**
	 * （バイトを）bit列を 2bit づつ交換
	 * 
	 * @param b
	 *            交換したいバイト
	 * @return 交換されたバイト
	 */
	static byte change_bit_2(byte b) {
		// Swaps bits 7–6 with 5–4 and bits 3–2 with 1–0; the masks after the right shifts drop
		// sign-extended bits. Example: 0x1B (00 01 10 11) becomes 0x4E (01 00 11 10).
		int tmp1 = ~0x3F & b;
		int tmp2 = 0x30 & b;
		int tmp3 = 0x0c & b;
		int tmp4 = 0x03 & b;

		tmp1 = tmp1 >> 2 & 0x30;
		tmp2 = tmp2 << 2;
		tmp3 = tmp3 >> 2 & 0x03;
		tmp4 = tmp4 << 2;

		int c = tmp1 | tmp2 | tmp3 | tmp4;

		return (byte) c;
	}

	/**
	 * （バイトを）bit列を 4bit づつ交換
	 * 
	 * @param b
	 *            交換したいバイト
	 * @return 交換されたバイト
	 */
	static byte change_bit_4(byte b) {
		// Swaps the two nibbles, so 0x4E becomes 0xE4; bits shifted above bit 7 are dropped by the
		// byte cast.
		int tmp1 = b >> 4 & 0x0F;
		int tmp2 = b << 4 & ~0x0F;

		int c = tmp1 | tmp2;

		return (byte) c;
	}

	static byte[] urlencode(String s) throws UnsupportedEncodingException{
		return A.urlencode(s.getBytes(charset));
	}

	static byte[] urldecode(String s) throws UnsupportedEncodingException{
		return A.urldecode(s.getBytes(charset));
	}

	/**
	 * Letters and digits pass through, space becomes '+', and every other byte becomes '%' plus
	 * two lowercase hex digits, e.g. '/' (0x2F) gives "%2f" and 0x0A gives "%0a".
	 */
	static byte[] urlencode(byte[] s) throws UnsupportedEncodingException{
		int size = s.length;
		ByteArrayOutputStream eout = new ByteArrayOutputStream();
		byte[] e;
		
		try {
			for (int i = 0; i < size; i++) {
				if (Character.isDigit((char) s[i])
						|| Character.isUpperCase((char) s[i])
						|| Character.isLowerCase((char) s[i])) {
					eout.write(s[i]);
				} else if (s[i] == 32) { // SPACE
					eout.write('+');
				} else {
					int tmp = (int) s[i];
					// Masks to 0..255 so a negative byte encodes as two hex digits rather than a
					// sign-extended int.
					tmp = tmp & 0xff;
					eout.write('%');

					String tStr = Integer.toHexString(tmp);

					// Pads single-digit values so every escape is exactly three characters, which
					// urldecode relies on when it skips two bytes.
					if (tStr.length() == 1) eout.write('0');

					eout.write(tStr.getBytes(charset));
				}
			}
			e = eout.toByteArray();
		} catch (IOException ex) {
			// If the write throws, the exception text is returned as the encoded bytes.
			e = ex.toString().getBytes();
		}
		return e;

	}

	/**
	 * Accepts both upper- and lowercase hex and turns '+' back into a space.
	 */
	static byte[] urldecode(byte[] s) {
		int size = s.length;
		ByteArrayOutputStream dout = new ByteArrayOutputStream();

		for (int i = 0; i < size; i++) {
			if (s[i] == '%') {
				int code = 0;
				int tmp = 0;

				// Reads at most two hex digits after the '%', and the first digit counts 16 times.
				// Example: "%2f" gives 2 * 16 + 15 = 47, i.e. '/'. A non-hex character, or a '%'
				// at the very end, yields 0 for that escape.
				for (int k = 1; i + k < size; k++) {					
					if (s[i + k] == 'a' || s[i + k] == 'b'
							|| s[i + k] == 'c' || s[i + k] == 'd'
							|| s[i + k] == 'e' || s[i + k] == 'f') {
						tmp = (int) (s[i + k] - 'a') + 10;
					} else if (s[i + k] == 'A' || s[i + k] == 'B'
							|| s[i + k] == 'C' || s[i + k] == 'D'
							|| s[i + k] == 'E' || s[i + k] == 'F') {
						tmp = (int) (s[i + k] - 'A') + 10;
					} else if (Character.isDigit((char) s[i + k])) {
						tmp = (int) (s[i + k] - '0');
					} else {
						code = 0;
						break;
					}

					if (k == 1) {
						code = code + 16 * tmp;
					} else {
						code = code + tmp;
						break;
					}

				}

				dout.write(code);
				// Always skips the two characters after '%', even when they were not valid hex.
				i = i + 2;
			} else if (s[i] == '+') {
				dout.write(' ');
			} else {
				dout.write(s[i]);
			}
		}

		byte[] d = dout.toByteArray();
		return d;

	}
	
	/**
	 * Returns exactly targetLength decimal digits: the random 0..9999 value is left-padded with
	 * random digits when too short and cut when too long, e.g. "4821" becomes "482" and "7" gets
	 * two random digits in front.
	 */
	private static String getRandomNumberString(int targetLength){
		String s = String.valueOf((int)(Math.random() * 10000));
		int size = s.length();
		int gap = targetLength - size;
		
		for(int i = 0; i < gap; i++)
			s = String.valueOf((int)(Math.random() * 10)) + s;
		
		s = s.substring(0, targetLength);
		
		return s;
	}

	/**
	 * Round-trips a sample string through type 2 and prints the input, the encoded form and the
	 * decoded form.
	 */
	public static void main2(String[] args) throws Exception {
		String s = "1234";
		System.out.println(s);
		
		String ss = new String(A.processWithEmbededType(s, 2));
		System.out.println(ss);
		
		System.out.println(new String(A.unprocessWithEmbededType(ss)));
	}
}
