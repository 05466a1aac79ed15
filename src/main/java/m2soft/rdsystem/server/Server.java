/*
 * Starts the daemon. It reads the HTTP port, initialises AgentProcess, optionally starts the
 * session server, and registers a shutdown hook for the scheduler. It then accepts connections
 * forever and serves each one on its own WebHandler thread. getPort reads the port once from
 * rd.properties and caches it in a static field.
 */
package m2soft.rdsystem.server;

import java.net.ServerSocket;
import java.net.Socket;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan;
import m2soft.rdsystem.server.core.rdscheduler.ShutdownHook;
import m2soft.rdsystem.server.session.SessionServerManager;

/**
 * RDServer 데몬: RDServer(런처)가 ../lib 에서 읽어 main 을 부른다.
 * AgentProcess(라이센스, 커넥션, 스케줄러, 마스터 포트 ...)를 띄우고, HTTP 포트에서 연결마다 WebHandler 를 돌린다.
 */
public class Server {

    private static int port = 0;

    public static void main(String[] args) throws Exception {
        int httpPort = getPort();
        debugPrint("RDServer : starting (HTTP " + httpPort + ", master 8089)");

        // rd.properties server.sessionserver=true: 세션 서버 모드
        boolean sessionServer = RdPropertyManager.getInstance().getProperty("server.sessionserver", "false").trim().equalsIgnoreCase("true");
        new AgentProcess(false, true, 8089, sessionServer).init();
        if (sessionServer)
            new SessionServerManager();

        RDScheduleMan sm = AgentProcess.getScheduleServer();
        if (sm != null)
            Runtime.getRuntime().addShutdownHook(new ShutdownHook(sm));

        // The socket is opened only after AgentProcess.init has returned, so no connection is
        // accepted while init runs.
        ServerSocket ss = new ServerSocket(httpPort);
        debugPrint("RDServer : Web server starting on " + httpPort);
        while (true) {
            Socket soc = ss.accept();
            new WebHandler(soc).start();
        }
    }

    /** HTTP 포트: rd.properties server.serverip 의 포트 부분, 없으면 8282 */
    public static synchronized int getPort() {
        // Zero marks the port as not read yet, so a configured port of 0 is parsed again on every
        // call.
        if (port == 0) {
            port = 8282;
            String ip = RdPropertyManager.getInstance().getProperty("server.serverip", "");
            // The last colon separates the port, so "host:9090" gives 9090; a value with no colon,
            // or with an unparsable port, keeps 8282.
            int i = ip.lastIndexOf(':');
            if (i != -1) {
                try {
                    port = Integer.parseInt(ip.substring(i + 1).trim());
                } catch (NumberFormatException e) {
                    debugPrint("RDServer : bad port in server.serverip=" + ip + ", using 8282");
                }
            }
        }
        return port;
    }

    public static void debugPrint(String s) {
        System.out.println(s);
    }
}
