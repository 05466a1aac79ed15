package m2soft.rdsystem.server.core.rddbagent.session;

/**
 * 서버 안에서 겹치지 않는 RDID 를 만든다. 클러스터링이면 서버 ID 가 앞에 붙는다.
 */
public class RDIDGenerator {
	private static String clusterServerID = "";
	private static long last = 0;

	public static void setClusterServerID(String id) {
		clusterServerID = (id == null) ? "" : id;
	}

	public static synchronized String getNextId() {
		long t = System.currentTimeMillis();
		if (t <= last) t = last + 1;
		last = t;
		return clusterServerID + t;
	}
}
