/*
 * Connection-pool manager that reads its pool definitions from the file named by userpool_config,
 * or from the parent's properties when that key is blank. A service with no pool of its own falls
 * back to the shared pool whose name was given to the first getInstance call. Later getInstance
 * calls ignore their argument until release() clears the singleton.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc.userpool;

import java.io.FileInputStream;
import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;

/**
 * 사용자 풀: db.properties userpool_config 가 가리키는 파일(없으면 db.properties)의 풀들.
 * 자기 풀이 없는 서비스는 getInstance 에 준 이름의 공용 풀을 쓴다.
 */
public class PoscoPoolManager extends RDDBConManager {
	private static PoscoPoolManager instance = null;
	private String common;

	private PoscoPoolManager(String common) {
		super();
		this.common = common;
	}

	public static synchronized PoscoPoolManager getInstance(String common) {
		if (instance == null) instance = new PoscoPoolManager(common);
		return instance;
	}

	protected Properties getProperties() {
		String path = DbPropertyManager.getInstance().getProperty("userpool_config");
		// A missing or blank setting falls back to the parent's properties source.
		if (path == null || path.trim().equals("")) return super.getProperties();
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(path.trim());
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// If reading fails, the error is logged and the properties loaded so far (possibly
			// none) are still returned.
			errlog.log(getClass().getName(), "getProperties", e, 0);
		}
		return p;
	}

	protected Pool pool(String service) {
		Pool pool = super.pool(service);
		// Fallback to the shared pool; the result is null only when that pool is missing too.
		return pool != null ? pool : super.pool(common);
	}

	public synchronized void release() {
		super.release();
		// The singleton is cleared, so the next getInstance call builds a new manager, possibly
		// with a different shared pool name.
		instance = null;
	}
}
