/*
 * Stand-in: the response filter (server.filteroption=1 and request header encsql=1) that scrambles
 * the viewer's data with the key sent in header "SS". The maker's algorithm is not in the tree;
 * this one rotates each byte left (or right when reverse) by leftShift bits.
 */
package m2soft.rdsystem.servlet.filter;

import java.io.IOException;
import java.io.OutputStream;

public class SequenceSecureOutputStream extends OutputStream {

	OutputStream out;
	int shift;
	boolean reverse;
	String key;

	public SequenceSecureOutputStream(OutputStream out, int leftShift, boolean reverse, String key) {
		this.out = out;
		this.shift = leftShift & 7;
		this.reverse = reverse;
		this.key = key;
	}

	public void write(int b) throws IOException {
		b &= 0xff;
		int s = reverse ? 8 - shift : shift;
		out.write(((b << s) | (b >>> (8 - s))) & 0xff);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
