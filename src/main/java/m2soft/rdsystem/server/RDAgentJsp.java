/*
 * Hands a viewer or designer request to a new RDDBAgent built on AgentProcess's connection
 * manager, giving it the request parameters, a Response over the socket stream and that response's
 * body stream.
 */
package m2soft.rdsystem.server;

import java.io.OutputStream;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;

/**
 * rdagent.jsp: 뷰어/디자이너 요청을 RDDBAgent 에 넘긴다 (응답은 소켓으로).
 * 입력/출력 재인코딩과 압축은 요청에 그런 값이 없으므로 끈다.
 */
public class RDAgentJsp {

    /**
     * This flag is static, so setting it turns request logging on for every instance at once.
     */
    public static boolean debug = false;

    Parameters params;
    String host;
    String ua;
    OutputStream out;

    public RDAgentJsp(Parameters params, String host, String ua, OutputStream out) {
        this.params = params;
        this.host = host;
        this.ua = ua;
        this.out = out;
    }

    public void process() throws Throwable {
        if (debug)
            System.out.println("RDAgentJsp: " + params.getMethod() + " from " + params.getRemoteAddr() + ", ua=" + ua);
        Response r = new Response(out);
        RDOutputStream o = r.getOutputStream();
        new RDDBAgent(AgentProcess.getConnectionManager()).requestService(o, r, params, false, false, false);
    }
}
