package m2soft.rdsystem.server.log.m;

import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;

/**
 * 모니터링 로그 (log.properties log.moniteringlog, log.moniteringlogfile).
 * AgentProcess 가 연결 관리자를 넘기면 로그 파일을 돌려 쓰는 RdRptLogSweeper 를 띄운다.
 * 기록은 UC 가 하고, 닫는 것도 UC 가 한다.
 */
public class RdMs {
    private static ConnectionManager conManager = null;
    private static RdRptLogSweeper sweeper = null;

    public static synchronized void set(ConnectionManager cm) {
        conManager = cm;
        LogPropertyManager lp = LogPropertyManager.getInstance();
        if (sweeper == null && getUcPath() != null && lp.getProperty("log.moniteringlog", "false").equalsIgnoreCase("true")) {
            int minutes = lp.getInt("log.intervalofsweeper");
            sweeper = new RdRptLogSweeper((minutes > 0 ? minutes : 180) * 60000L);
        }
    }

    public static ConnectionManager getConnectionManager() {
        return conManager;
    }

    /** 모니터링 로그 파일 경로, 설정이 없으면 null */
    public static String getUcPath() {
        String path = LogPropertyManager.getInstance().getProperty("log.moniteringlogfile", "");
        return path.trim().equals("") ? null : path.trim();
    }

    public static synchronized void stop() {
        RdRptLogSweeper.sweeperStop();
        sweeper = null;
    }
}
