/*
 * Finds this machine's MAC address once, in the static initializer, and stores it as six lowercase
 * hex pairs joined by colons. It first scans non-loopback network interfaces for the first 6-byte
 * hardware address. If none is found, it runs ipconfig /all on Windows or ifconfig -a elsewhere
 * and gives each output line to MACAddressParser. If neither source gives a value, a fixed
 * all-zero address is stored.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 이 서버의 MAC 주소 (xx:xx:xx:xx:xx:xx), 라이센스의 MAC 검사에 쓴다.
 * NetworkInterface 에서 찾고, 없으면 ifconfig/ipconfig 출력을 MACAddressParser 로 읽는다.
 */
class UUIDGen {
	static String macAddress = null;

	static {
		try {
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements() && macAddress == null;) {
				NetworkInterface ni = (NetworkInterface) e.nextElement();
				byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (mac == null || mac.length != 6) continue;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mac.length; i++) {
					if (i > 0) sb.append(':');
					// This gives two-digit zero padding: byte 0x0a becomes 0x10a, so "10a" turns
					// into "0a". A negative byte such as (byte)0xAB is first masked to 171, then
					// 0x1ab gives "ab".
					sb.append(Integer.toHexString((mac[i] & 0xff) | 0x100).substring(1));
				}
				macAddress = sb.toString();
			}
		} catch (Throwable t) {
		}
		if (macAddress == null) {
			try {
				boolean win = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
				Process p = Runtime.getRuntime().exec(win ? new String[] { "ipconfig", "/all" } : new String[] { "ifconfig", "-a" });
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = in.readLine()) != null) {
					String mac = MACAddressParser.parse(line);
					// Only the first parsed address that does not start with 00:00:00 is kept. The
					// loop still reads to the end, draining the process output.
					if (mac != null && macAddress == null && !mac.startsWith("00:00:00")) macAddress = mac.toLowerCase();
				}
				in.close();
			} catch (Throwable t) {
			}
		}
		if (macAddress == null) macAddress = "00:00:00:00:00:00";
	}
}
