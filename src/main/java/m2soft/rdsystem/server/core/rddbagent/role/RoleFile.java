/*
 * Keeps role.dll in memory as ordered paragraphs of key-to-values entries, read once when the
 * singleton is built and rewritten whole after every change. Readers use getTags and getValues.
 * putValues and deleteKey change the map and then call save, all under the instance lock, so the
 * map and the file stay in step. Insertion order is kept, so save writes paragraphs and keys back
 * in the order they were read or added.
 */
package m2soft.rdsystem.server.core.rddbagent.role;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * 권한 파일 (설정 폴더의 role.dll): 문단 "[이름]" 아래 "키=값1<TAB>값2..." 줄들.
 * 문단: Group(그룹별 서비스), SAPGroup(그룹별 SAP 서비스), User(사용자: MD5 암호, 그룹, 설명).
 */
public class RoleFile {
	private static RoleFile instance = null;
	private File file;
	/**
	 * Maps a paragraph name to a LinkedHashMap, which in turn maps each key to an Object[] of
	 * values.
	 */
	private LinkedHashMap paragraphs = new LinkedHashMap();

	private RoleFile(File file) {
		this.file = file;
		// With no file, paragraphs stays empty, and the first putValues or deleteKey creates the
		// file through save.
		if (!file.exists()) return;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				Map para = null;
				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("[") && line.endsWith("]")) {
						para = paragraph(line.substring(1, line.length() - 1), true);
					} else if (para != null && line.indexOf('=') > 0) {
						int i = line.indexOf('=');
						String v = line.substring(i + 1);
						// The limit of -1 keeps trailing empty fields, so "id=h\tg\t" gives
						// ["h","g",""]. An empty value gives a zero-length array, not one empty
						// string.
						para.put(line.substring(0, i), v.length() == 0 ? new Object[0] : v.split("\t", -1));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// When reading fails, the error is logged and the entries read up to that point are
			// kept.
			RdLog.Log(getClass().getName(), "RoleFile", e, 0);
		}
	}

	public static synchronized RoleFile getInstance() {
		if (instance == null) instance = new RoleFile(new File(RDUtil.getPropDir() + "/role.dll"));
		return instance;
	}

	private Map paragraph(String name, boolean create) {
		Map para = (Map) paragraphs.get(name);
		if (para == null && create) {
			para = new LinkedHashMap();
			paragraphs.put(name, para);
		}
		return para;
	}

	/** 문단의 키들 */
	public synchronized Object[] getTags(String paragraph) throws Exception {
		Map para = paragraph(paragraph, false);
		return para == null ? new Object[0] : para.keySet().toArray();
	}

	public synchronized Object[] getValues(String paragraph, String key) {
		Map para = paragraph(paragraph, false);
		return para == null ? null : (Object[]) para.get(key);
	}

	public synchronized void putValues(String paragraph, String key, Object[] values) throws Exception {
		// A null values array is stored as an empty array, so save never meets a null entry.
		paragraph(paragraph, true).put(key, values == null ? new Object[0] : values);
		save();
	}

	public synchronized Object deleteKey(String paragraph, String key) throws Exception {
		Map para = paragraph(paragraph, false);
		Object ret = para == null ? null : para.remove(key);
		// The file is rewritten even when the key or paragraph did not exist.
		save();
		return ret;
	}

	private void save() throws Exception {
		PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			for (Iterator p = paragraphs.entrySet().iterator(); p.hasNext();) {
				Map.Entry pe = (Map.Entry) p.next();
				w.println("[" + pe.getKey() + "]");
				for (Iterator k = ((Map) pe.getValue()).entrySet().iterator(); k.hasNext();) {
					Map.Entry ke = (Map.Entry) k.next();
					Object[] values = (Object[]) ke.getValue();
					StringBuffer line = new StringBuffer().append(ke.getKey()).append('=');
					// Values are joined by tabs and null is written as empty, which is the form
					// the constructor splits back.
					for (int i = 0; i < values.length; i++) line.append(i > 0 ? "\t" : "").append(values[i] == null ? "" : values[i].toString());
					w.println(line);
				}
			}
		} finally {
			w.close();
		}
	}
}
