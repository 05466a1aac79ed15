package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * 서비스별 저장 프로시저 종류 목록: db.properties <서비스>.splistpath 의 파일 (줄마다 프로시저명=종류).
 * 목록에 있는 프로시저는 메타 정보를 찾지 않고 그 종류(DatabaseMetaData.procedure*)를 쓴다.
 */
public class SpListPath {
	private static Hashtable instances = new Hashtable();
	private Properties list = new Properties();

	private SpListPath(String service) {
		String path = DbPropertyManager.getInstance().getProperty(service + ".splistpath");
		if (path == null || !new File(path).isFile()) return;
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				list.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			RdLog.Log("SpListPath", "SpListPath", e, 2);
		}
	}

	/** reload 가 true 면 파일을 다시 읽는다. */
	public static synchronized SpListPath getInstance(String service, boolean reload) {
		SpListPath sp = (SpListPath) instances.get(service);
		if (sp == null || reload) {
			sp = new SpListPath(service);
			instances.put(service, sp);
		}
		return sp;
	}

	/** 목록에 없으면 null */
	public String getSpType(String procedureName) {
		String t = list.getProperty(procedureName);
		return t == null ? null : t.trim();
	}
}
