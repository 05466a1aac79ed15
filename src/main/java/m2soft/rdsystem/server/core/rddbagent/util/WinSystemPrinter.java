/*
 * Loads the native library rdprn5 at class initialization and exposes getSystemPrinters as a
 * native call; main prints the returned bytes as text, then each comma-separated token on its own
 * line.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.util.StringTokenizer;

public class WinSystemPrinter {
	static {
		try {
			// A failed load is swallowed here, so the error only appears when getSystemPrinters is
			// called.
			System.loadLibrary("rdprn5");
		} catch(Throwable e) {
			// a missing native library is ignored here
		}
	}

	public native byte[] getSystemPrinters();

	public static void main(String[] args) {
		String str = "";
		try {
			str = new String(new WinSystemPrinter().getSystemPrinters());
			System.out.println(new String(new WinSystemPrinter().getSystemPrinters()));
		} catch(Throwable e) { e.printStackTrace(); }

		StringTokenizer st = new StringTokenizer(str, ",");
		while(st.hasMoreTokens()) {
			System.out.println(st.nextToken());
		}

	}

}
