package m2soft.rdsystem.server.core.rddbagent;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.log.m.RdMs;

/**
 * 사용자 수 모니터링 로그 (경로: RdMs.getUcPath(), log.properties log.moniteringlogfile).
 */
public class UC {
	private static PrintWriter ucLog = null;

	/** 리포트 세션의 시작/종료와 현재 사용자 수를 한 줄 남긴다. */
	public static synchronized void log(String line) {
		String path = RdMs.getUcPath();
		if (path == null || path.equals("")) return;
		try {
			if (ucLog == null) ucLog = new PrintWriter(new FileWriter(path, true), true);
			ucLog.println(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "|" + line);
		} catch (Exception e) {
			RdLog.Log("UC", "log", e, 2);
		}
	}

	public static synchronized void closeUcLog() {
		if (ucLog != null) {
			ucLog.close();
			ucLog = null;
		}
	}
}
