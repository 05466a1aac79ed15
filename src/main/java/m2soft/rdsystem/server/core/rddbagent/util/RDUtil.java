/*
 * Resolves the server's directories and files from rdserversetup.config and supplies string,
 * charset, time and file helpers. The config directory and the loaded settings are cached in two
 * static fields, guarded by the class lock; setRDServerSetupConfigDir replaces the directory and
 * drops the settings so the next lookup reloads them. Each directory getter asks getConfig for its
 * key and, when that gives null, builds a default from getRDSERVER_DIR, which in turn falls back
 * to the config directory. The charset helpers return their input unchanged, or the platform
 * encoding's bytes, when a charset name is not supported.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers and the RDServer layout. rdserversetup.config is read from the parent of the
 * working directory (setRDServerSetupConfigDir overrides); empty keys default under RDSERVER_DIR,
 * relative values are taken from the working directory. Paths are joined with '/'.
 */
public class RDUtil {

	private static final String CONFIG_FILE = "rdserversetup.config";
	/**
	 * Null until the first getConfigDir call or the setter; once set it is kept in toPath form,
	 * with no trailing '/'.
	 */
	private static String configDir = null;
	/**
	 * Null means "not loaded yet": the next getConfig reads the file again.
	 */
	private static RdProperties config = null;

	public static synchronized void setRDServerSetupConfigDir(String dir) {
		configDir = toPath(new File(dir));
		// Clearing the settings makes the next getConfig read the file from the new directory;
		// without this, values from the old file would stay in use.
		config = null;
	}

	private static synchronized String getConfigDir() {
		if (configDir == null) {
			// For example, a working directory of /opt/rd/bin gives /opt/rd as the config
			// directory.
			configDir = toPath(new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile());
		}
		return configDir;
	}

	public static String getRDServerSetupConfig() {
		return getConfigDir() + "/" + CONFIG_FILE;
	}

	public static boolean isExistConfigFile() {
		return new File(getRDServerSetupConfig()).isFile();
	}

	private static synchronized String getConfig(String key) {
		if (config == null) {
			config = new RdProperties();
			// A missing file leaves an empty set, so every key takes its default, and the file is
			// not checked again until the setter resets config.
			if (isExistConfigFile()) {
				config.loadFromFile(getRDServerSetupConfig());
			}
		}
		String value = config.getProperty(key);
		// Blank and whitespace-only values count as unset, so callers fall back to their defaults.
		if (value == null || value.trim().equals("")) {
			return null;
		}
		File f = new File(value.trim());
		if (!f.isAbsolute()) {
			// Relative values are resolved against the working directory, not the config
			// directory: "logs" with a working directory of /opt/rd/bin becomes /opt/rd/bin/logs.
			f = new File(System.getProperty("user.dir"), value.trim());
		}
		return toPath(f);
	}

	private static String toPath(File f) {
		// normalize drops "." and ".." segments, and backslashes become '/'. The length check
		// keeps the root "/" as it is while stripping the trailing slash from any longer path.
		String s = replace(f.getAbsoluteFile().toPath().normalize().toString(), "\\", "/");
		return s.length() > 1 && s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	public static String getRDSERVER_DIR() {
		String dir = getConfig("RDSERVER_DIR");
		return dir == null ? getConfigDir() : dir;
	}

	public static String getRDSERVER_LIB_DIR() {
		String dir = getConfig("RDSERVER_LIB_DIR");
		// The default follows RDSERVER_DIR even when RDSERVER_DIR itself comes from the config
		// file.
		return dir == null ? getRDSERVER_DIR() + "/bin" : dir;
	}

	public static String getPropDir() {
		String dir = getConfig("RDSERVER_PROPERTIES_DIR");
		return dir == null ? getRDSERVER_DIR() + "/conf" : dir;
	}

	public static String getRDSERVER_LOG_DIR() {
		String dir = getConfig("RDSERVER_LOG_DIR");
		return dir == null ? getRDSERVER_DIR() + "/log" : dir;
	}

	public static String getRdPropPath() {
		return getPropDir() + "/rd.properties";
	}

	public static String getDbPropPath() {
		return getPropDir() + "/db.properties";
	}

	public static String getLogPropPath() {
		return getPropDir() + "/log.properties";
	}

	public static String getXmlPropPath() {
		return getPropDir() + "/xml.properties";
	}

	public static String getUpdateBackupPropPath() {
		return getPropDir() + "/updatebackup.properties";
	}

	/** The directory holding the licence file "license". */
	public static String getLicensePropPath() {
		return getPropDir();
	}

	public static String replace(String s, String from, String to) {
		// An empty from must be rejected: indexOf("") matches at start every time, and start would
		// never advance.
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int inx;
		while ((inx = s.indexOf(from, start)) != -1) {
			// Matches are replaced left to right without overlap: replace("aaa", "aa", "b") gives
			// "ba".
			sb.append(s.substring(start, inx)).append(to);
			start = inx + from.length();
		}
		return sb.append(s.substring(start)).toString();
	}

	/** f 가 dir 이거나 dir 아래에 있는지 (실제 경로로 비교) */
	public static boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String target = f.getCanonicalPath();
		// Canonical paths resolve ".." and symbolic links first, and the directory itself counts
		// as inside.
		if (target.equals(base)) {
			return true;
		}
		// The trailing separator stops /data/rdx from matching a base of /data/rd.
		if (!base.endsWith(File.separator)) {
			base = new StringBuffer().append(base).append(File.separator).toString();
		}
		return target.startsWith(base);
	}

	public static void checkingMakeDirectory(String path) {
		File f = new File(path);
		// Nothing is created when the path already exists, even if it is a file, and the mkdirs
		// result is not checked.
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public static void checkingMakeFile(String path) {
		File f = new File(path);
		try {
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			// createNewFile leaves an existing file untouched; failures are printed, not thrown.
			f.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			// The loopback address is returned when the local host name cannot be resolved.
			return "127.0.0.1";
		}
	}

	public static String getTimeString(String pattern) {
		return getTimeString(System.currentTimeMillis(), pattern);
	}

	public static String getTimeString(long millis, String pattern) {
		// A new SimpleDateFormat is built on each call, because instances of that class must not
		// be shared between threads.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getCurTimeStr() {
		return getTimeString("yyyy-MM-dd HH:mm:ss");
	}

	public static String getStackTraceAsString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** The rule for cleaning header numbers is not in the tree: the value is kept as read. */
	public static int removeGarbage(int n) {
		return n;
	}

	public static String urldecode(String s, String charset) throws Exception {
		if (s == null) {
			return null;
		}
		// URLDecoder turns '+' into a space and decodes %xx sequences in the given charset; an
		// unknown charset throws.
		return URLDecoder.decode(s, charset);
	}

	/** Text read as ISO-8859-1 bytes back to Korean (KSC5601). */
	public static String toHangleDecode(String s) {
		return convert(s, "8859_1", "KSC5601");
	}

	/** Korean text to its KSC5601 bytes carried in an ISO-8859-1 string. */
	public static String toHangleEncode(String s) {
		return convert(s, "KSC5601", "8859_1");
	}

	public static byte[] toEncodeBytes(String s) {
		return toEncodeBytes(s, "KSC5601");
	}

	public static byte[] toEncodeBytes(String s, String charset) {
		if (s == null) {
			// Null gives an empty array rather than null.
			return new byte[0];
		}
		try {
			return s.getBytes(charset);
		} catch (Exception e) {
			// An unsupported charset name falls back to the platform default encoding.
			return s.getBytes();
		}
	}

	/** The data's bytes in the database charset read as the client's charset. */
	public static String toEncodeString(String data, String dbCharset, String charset) {
		if (dbCharset == null || charset == null) {
			// If either charset is missing, the text is returned as given.
			return data;
		}
		return convert(data, dbCharset, charset);
	}

	private static String convert(String s, String from, String to) {
		if (s == null) {
			return null;
		}
		try {
			// The string is encoded in from and decoded as to; if either name is unsupported, the
			// input comes back unchanged.
			return new String(s.getBytes(from), to);
		} catch (Exception e) {
			return s;
		}
	}

	/** The download url of generated files: the given url without a trailing '/' ("" when none). */
	public static String transDownloadUrl(String urlpath) {
		if (urlpath == null) {
			return "";
		}
		String s = urlpath.trim();
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
}
