package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Reads the content of a URL (http, https, ftp, file). */
public class URLData {
	private String charset = null;

	public void setCharSet(String charset) {
		this.charset = charset;
	}

	/** Whether the value names something to download (a URL) rather than a literal or local value. */
	public boolean isDownloadfile(String s) {
		if (s == null) return false;
		String l = s.trim().toLowerCase();
		return l.startsWith("http://") || l.startsWith("https://") || l.startsWith("ftp://") || l.startsWith("file:");
	}

	public byte[] getBytes(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) out.write(b, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public String getUTF(String url) throws Exception {
		return new String(getBytes(url), "UTF-8");
	}

	public String get(String url) throws Exception {
		byte[] b = getBytes(url);
		return charset == null ? new String(b) : new String(b, charset);
	}

	public void get(String url, String localFile) throws Exception {
		UtilFile.copyByteToFile(getBytes(url), localFile);
	}
}
