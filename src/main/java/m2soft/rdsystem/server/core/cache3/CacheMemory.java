/*
 * Keeps cache tables in JVM memory and sends them to the viewer. checkMemory compares a file's
 * size against a limit of a quarter of the JVM's maximum heap, and setUseMemory and release keep a
 * running usage total. writeFileToCacheTableForMemory loads a cache file's field names and body
 * into a table and marks it type 2. readCacheTableAndSendViewer serves only tables in that state;
 * for anything else it throws so the caller falls back to the file.
 */
package m2soft.rdsystem.server.core.cache3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.master.properties.CacheTable;

/**
 * JVM 메모리에 올린 캐쉬 (CacheTable type 2 : 필드 줄과 데이터를 가진다).
 * 메모리 한도는 JVM 최대 메모리의 1/4 이다.
 */
public class CacheMemory {
	/**
	 * Static, so the usage total is shared by every CacheMemory instance.
	 */
	private static long useMemory = 0;

	private CacheManager manager = null;
	/**
	 * For example, with a 1024 MB maximum heap the limit is 256 MB; at 200 MB in use, a 60 MB file
	 * gives 260 MB and checkMemory returns false.
	 */
	private long maxMemory = Runtime.getRuntime().maxMemory() / 4;

	public CacheMemory(CacheManager manager) throws Exception {
		this.manager = manager;
	}

	/** 파일을 올릴 자리가 남았는가 */
	public boolean checkMemory(String fileName) {
		return useMemory + new File(fileName).length() <= maxMemory;
	}

	/** 사용량을 더한다 (음수면 돌려준다). */
	public synchronized void setUseMemory(long delta) {
		// Clamped at zero, so releasing more than was counted leaves usage at 0 rather than
		// negative.
		useMemory = Math.max(0, useMemory + delta);
	}

	void release(CacheTable t) {
		// Usage is measured by the cache file's current length on disk, so the same path must
		// still exist for the subtraction to match what was added.
		File f = new File(CacheManager.getCacheProperties().getCachefiledir() + "/" + t.getFolder() + "/" + t.getCacheFileName());
		setUseMemory(-f.length());
	}

	/** 메모리의 캐쉬를 뷰어에 보낸다. 메모리에 없으면 Exception (호출자는 파일을 읽는다). */
	public void readCacheTableAndSendViewer(String query) throws Exception {
		CacheTable t = (CacheTable) CacheManager.getCacheTableStore().get(query);
		if (t == null || t.getType() != 2 || t.getField() == null || t.getData() == null)
			throw new Exception("not in memory : " + query);
		RDOutputStreamWriter out = manager.getViewerOut();
		StringBuffer head = new StringBuffer("\n");
		String[] field = t.getField();
		// Each field name is preceded by a newline, after a leading newline; fields [A, B] give
		// "\n\nA\nB\n" once the trailing newline is added.
		for (int i = 0; i < field.length; i++) head.append('\n').append(field[i]);
		out.print(head.append('\n').toString());
		out.write(t.getData());
		out.flush();
	}

	/** 캐쉬 파일을 읽어 query 의 CacheTable 에 필드와 데이터를 넣고 type 2 로 둔다. */
	public void writeFileToCacheTableForMemory(String query, String fileName) throws Exception {
		CacheTable t = (CacheTable) CacheManager.getCacheTableStore().get(query);
		if (t == null) throw new Exception("no cache table : " + query);
		// Decodes with the viewer writer's charset when one is available, otherwise UTF-8.
		String cs = manager.getViewerOut() == null ? null : manager.getViewerOut().getCharSet();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), cs == null ? "UTF-8" : cs));
		try {
			// The first line of the file is skipped; the second line holds the field names
			// separated by '%', for example "A%B%C" gives [A, B, C].
			in.readLine();
			// A file with fewer than two lines passes null here and the tokenizer throws, so
			// nothing is stored in the table.
			StringTokenizer st = new StringTokenizer(in.readLine(), "%");
			String[] field = new String[st.countTokens()];
			for (int i = 0; i < field.length; i++) field[i] = st.nextToken();
			StringBuffer data = new StringBuffer();
			char[] buf = new char[8192];
			int n;
			while ((n = in.read(buf)) != -1) data.append(buf, 0, n);
			char[] chars = new char[data.length()];
			data.getChars(0, chars.length, chars, 0);
			// The fields, data and type are set only after the whole file was read, so a read
			// failure leaves the table unchanged.
			t.setField(field);
			t.setData(chars);
			t.setType(2);
		} finally {
			in.close();
		}
	}
}
