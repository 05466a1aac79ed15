/*
 * Limits concurrent report sessions to the licence count given to setLimit, with RDSessionHandler
 * as the session table. process takes the RDID from the header or, failing that, the parameter.
 * Keep-alive services refresh a session, or close it when the RDID starts with "-". Limited
 * services open a session for an RDID not yet known, subject to the limit.
 */
package m2soft.rdsystem.server.core.rddbagent.session;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.core.rddbagent.AliveDoneSignService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.RDService;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * 라이센스 사용자 수(L 이 setLimit)로 동시 리포트 세션을 제한한다.
 * LimitedService 요청의 RDID 가 세션을 열고, AliveDoneSignService 요청의 RDID "-id" 가 닫는다.
 */
public class RDSessionManager {
	public static boolean debug = false;
	private static RDSessionManager instance = null;
	private static int limit = 0;

	public static synchronized RDSessionManager getInstance() {
		if (instance == null) instance = new RDSessionManager();
		return instance;
	}

	public static void setLimit(int value) {
		limit = value;
	}

	public static int getLimitCount() {
		return limit;
	}

	/** 열린 세션 수가 제한을 넘지 않았는지. 새 세션을 여는 것은 process()가 RDID 를 보고 막는다. */
	public boolean checkUserCount() {
		// A limit of 0 makes this false whatever the count.
		return limit > 0 && RDSessionHandler.getInstance().getUserCount() <= limit;
	}

	public void process(RDHttpRequest request, RDHttpResponse response, RDService service) throws Exception {
		String rdid = request.getHeader("RDID");
		if (rdid == null) rdid = request.getParameter("RDID");
		// Requests without an RDID pass with no session check.
		if (rdid == null || rdid.trim().equals("")) return;
		rdid = rdid.trim();
		RDSessionHandler handler = RDSessionHandler.getInstance();
		if (service instanceof AliveDoneSignService) {
			if (rdid.startsWith("-")) handler.removeUser(rdid.substring(1));
			else handler.touch(rdid);
			return;
		}
		// Non-limited services return here, and so do RDIDs already open, after their time is
		// refreshed by touch.
		if (!(service instanceof LimitedService) || handler.touch(rdid)) return;
		// Holding the handler lock makes the count check and addUser a single step. For example,
		// with limit 2 and one session open, only one of two new RDIDs gets in. With limit 0,
		// every new RDID throws.
		synchronized (handler) {
			if (handler.getUserCount() >= limit) throw new Exception(ErrorMessage.get("00013"));
			Properties info = new Properties();
			info.setProperty("id", value(request, "LoginID"));
			info.setProperty("ip", request.getRemoteAddr() == null ? "" : request.getRemoteAddr());
			info.setProperty("file", value(request, "RDFile"));
			info.setProperty("now", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			handler.addUser(rdid, info);
		}
	}

	private static String value(RDHttpRequest request, String name) {
		String v = request.getParameter(name);
		// The parameter wins over the header, and a missing value becomes "" because
		// Properties.setProperty rejects null.
		if (v == null) v = request.getHeader(name);
		return v == null ? "" : v;
	}
}
