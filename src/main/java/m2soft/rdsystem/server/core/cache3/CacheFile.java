/*
 * Keeps query results as files under the configured cache directory, in folders whose names are
 * all digits. writeCacheFile runs a query on the manager's connection and sends each value to the
 * viewer writer while also writing it to the file. readCacheFile sends a stored file to the viewer
 * again in the same form. The writer's charset encodes the files and also decodes them, with UTF-8
 * when it names none. setFileReader opens a file stream that getFileReader hands out, and
 * readCacheFile closes the stream it is given.
 */
package m2soft.rdsystem.server.core.cache3;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * 캐쉬 파일 입출력 (CacheProperties.getCachefiledir() 아래 <yyyyMM><n>/ 폴더).
 * 파일 : 1줄 query, 2줄 "%1|1007|0%<컬럼수>%<이름>|<타입>|<크기>%...1|1007|0%", 이후 값마다 "<값>|"
 * (값은 뷰어에 보내는 그대로 ` 과 | 를 escape 해서 기록한다).
 * 뷰어에는 2줄째부터 '%' 를 줄바꿈으로 바꿔 보낸다 (FileWriteRun, FileReadRun 과 같은 형식).
 */
public class CacheFile {
	/**
	 * Supplies the connection, the connection manager, the database name and the cache result
	 * code.
	 */
	private CacheManager manager = null;
	private RDOutputStreamWriter out = null;
	private FileInputStream reader = null;

	public CacheFile(CacheManager manager, RDOutputStreamWriter out) {
		this.manager = manager;
		this.out = out;
	}

	private String dir() {
		return CacheManager.getCacheProperties().getCachefiledir();
	}

	private String charset() {
		String cs = out == null ? null : out.getCharSet();
		// Reading and writing both use this charset, so a file must be read under the same charset
		// it was written with.
		return cs == null ? "UTF-8" : cs;
	}

	private static Vector sortedNames(File[] files, boolean folders) {
		Vector v = new Vector();
		if (files == null) return v;
		// Sorts the array in place by path as a string, so folder "10" comes before "9".
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			// Folders must be directories with an all-digit name; files must be regular files
			// ending in ".cache".
			if (folders ? (files[i].isDirectory() && name.matches("\\d+")) : (files[i].isFile() && name.endsWith(".cache")))
				v.addElement(name);
		}
		return v;
	}

	/** 캐쉬 폴더(숫자 이름) 목록 */
	public Vector getAllFolderName() {
		File d = new File(dir());
		// mkdirs creates the root on first use; a null listing still gives an empty Vector.
		d.mkdirs();
		return sortedNames(d.listFiles(), true);
	}

	public Vector getAllFileName(String folder) {
		return sortedNames(new File(dir(), folder).listFiles(), false);
	}

	/** yyyyMM 으로 시작하는 폴더 수 */
	public int getFolderCount(String month) {
		Vector v = getAllFolderName();
		int count = 0;
		for (int i = 0; i < v.size(); i++) {
			// A plain prefix test, so any folder whose name starts with month counts, whatever
			// digits follow.
			if (((String) v.elementAt(i)).startsWith(month)) count++;
		}
		return count;
	}

	public void makeFolder(String folder) {
		new File(dir(), folder).mkdirs();
	}

	public void removeCacheFile(String folder, String fileName) {
		// The result of delete is ignored, so a missing file raises no error.
		new File(dir() + "/" + folder + "/" + fileName).delete();
	}

	public void setFileReader(String folder, String fileName) throws Exception {
		reader = new FileInputStream(dir() + "/" + folder + "/" + fileName);
	}

	public FileInputStream getFileReader() {
		return reader;
	}

	/** 파일의 첫 줄 (query) */
	public String getQuery(String folder, String fileName) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dir() + "/" + folder + "/" + fileName), charset()));
		try {
			return in.readLine();
		} finally {
			in.close();
		}
	}

	/** 캐쉬 파일을 뷰어에 보낸다 (query 줄은 빼고). */
	public void readCacheFile(RDOutputStreamWriter viewerOut, FileInputStream in) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, charset()));
		try {
			// Skips the query line. The header line gets its '%' turned into newlines, just as
			// writeCacheFile sends it. The rest is copied unchanged in 8192-char chunks.
			r.readLine();
			viewerOut.print("\n" + r.readLine().replace('%', '\n'));
			char[] buf = new char[8192];
			int n;
			while ((n = r.read(buf)) != -1) viewerOut.write(buf, 0, n);
			viewerOut.flush();
		} finally {
			r.close();
		}
	}

	/** query 를 실행하여 결과를 뷰어에 보내며 캐쉬 파일에 기록한다. 실패하면 manager 의 캐쉬 처리 결과를 4 또는 5 로 둔다. */
	public void writeCacheFile(String path, String folder, String fileName, String query, boolean append) throws Exception {
		Connection con = manager.getCon();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
		} catch (Exception e) {
			String msg = String.valueOf(e.getMessage()).toLowerCase();
			RdLog.Log(getClass().getName(), "writeCacheFile()", e, 0);
			// Only errors whose message (or "null") mentions connection, broken or socket get one
			// retry on a fresh connection; any other error is thrown again.
			if (msg.indexOf("connection") == -1 && msg.indexOf("broken") == -1 && msg.indexOf("socket") == -1) throw e;
			// 끊어진 연결은 버리고 새 연결로 한번 더 실행한다.
			try { con.close(); } catch (Exception ee) { }
			manager.getRdConmanager().freeConnection(manager.getDbName(), con);
			con = manager.getRdConmanager().getConnection(manager.getDbName());
			// Stored in the manager so later queries use the new connection.
			manager.setCon(con);
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
		}

		File file = new File(path + "/" + folder + "/" + fileName);
		BufferedWriter fileOut = null;
		try {
			ResultSetMetaData md = rs.getMetaData();
			int numColumns = md.getColumnCount();
			for (int i = 1; i <= numColumns; i++) {
				int coltype = Integer.parseInt(RDDBAgent.getRDColumnType(md.getColumnType(i)));
				// An RD type of -1 to -4 stops the write before any file exists: result 4, an
				// error line to the viewer, then return, while finally still closes rs and stmt.
				if (coltype == -1 || coltype == -2 || coltype == -3 || coltype == -4) {
					manager.setCacheResult(4);
					out.println("0|check query cache!(BLOB field not support)");
					return;
				}
			}
			file.getParentFile().mkdirs();
			fileOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset()));
			// Two columns ID (type 4, size 11) and NAME (type 12, size 20) give
			// "%1|1007|0%2%ID|4|11%NAME|12|20%1|1007|0%".
			StringBuffer head = new StringBuffer("%1|1007|0%").append(numColumns).append('%');
			for (int i = 1; i <= numColumns; i++) {
				head.append(md.getColumnName(i)).append('|').append(md.getColumnType(i)).append('|')
					.append(md.getColumnDisplaySize(i)).append('%');
			}
			head.append("1|1007|0%");
			fileOut.write(query + "\n" + head + "\n");
			out.print("\n" + head.toString().replace('%', '\n'));
			while (rs.next()) {
				for (int i = 1; i <= numColumns; i++) {
					String data = rs.getString(i);
					// Null and a single space both become an empty value.
					if (data == null || data.equals(" ")) data = "";
					// Backticks are doubled before "|" gets its backtick; in the other order the
					// added backtick would be doubled too. "a|b`" becomes "a`|b``|".
					data = RDUtil.replace(RDUtil.replace(data, "`", "``"), "|", "`|") + "|";
					out.print(data);
					fileOut.write(data);
				}
			}
			out.flush();
		} catch (Exception e) {
			// Result 5, and the partial file is closed and deleted; the exception is not thrown
			// again, although the viewer may already have part of the data.
			manager.setCacheResult(5);
			RdLog.Log(getClass().getName(), "writeCacheFile()", e, 0);
			if (fileOut != null) try { fileOut.close(); fileOut = null; } catch (Exception ee) { }
			file.delete();
		} finally {
			if (fileOut != null) fileOut.close();
			try { rs.close(); } catch (Exception ee) { }
			try { stmt.close(); } catch (Exception ee) { }
		}
	}
}
