/*
 * Writes byte arrays to files, creating parent directories first, and copies, deletes or rewrites
 * files by reading each one wholly into memory and writing it back through copyByteToFile.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the server update. */
public class UtilFile {

	public static void copyByteToFile(byte[] bytes, String path) throws Exception {
		File f = new File(path);
		// Missing parent directories are created so writes into new subdirectories succeed; an
		// existing file is truncated.
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/** Points the downloaded rdagent.jsp at this server: its setRDServerSetupConfigDir("...") gets rdserverdir. */
	public static void saveRdAgentConfigPath(String localJspPath, String rdserverdir) throws Exception {
		File f = new File(localJspPath);
		// The buffer is sized to the file, and the loop repeats because read may return fewer
		// bytes than asked for.
		byte[] b = new byte[(int) f.length()];
		InputStream in = new FileInputStream(f);
		try {
			int off = 0, n;
			while (off < b.length && (n = in.read(b, off, b.length - off)) > 0) off += n;
		} finally {
			in.close();
		}
		// ISO-8859-1 maps each byte to one char and back, so non-ASCII bytes survive the round
		// trip unchanged.
		String s = new String(b, "8859_1");
		// Backslashes are doubled so C:\rd appears as "C:\\rd" in the Java string literal, and
		// quoteReplacement keeps '$' and '\' literal for replaceAll.
		String t = s.replaceAll("setRDServerSetupConfigDir\\s*\\(\\s*\"[^\"]*\"",
				"setRDServerSetupConfigDir(\"" + java.util.regex.Matcher.quoteReplacement(rdserverdir.replace("\\", "\\\\")) + "\"");
		// The file is written only when a call was actually matched.
		if (!t.equals(s)) copyByteToFile(t.getBytes("8859_1"), localJspPath);
	}

	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// The walk is depth-first, so each directory is emptied before its own delete;
				// delete results are not checked.
				if (files[i].isDirectory()) deleteDirectory(files[i]);
				else files[i].delete();
			}
		}
		dir.delete();
	}

	public static void copy(File src, File dest, boolean overwrite) throws Exception {
		if (dest.exists() && !overwrite) return;
		InputStream in = new FileInputStream(src);
		try {
			byte[] b = new byte[(int) src.length()];
			int off = 0, n;
			while (off < b.length && (n = in.read(b, off, b.length - off)) > 0) off += n;
			copyByteToFile(b, dest.getPath());
		} finally {
			in.close();
		}
	}
}
