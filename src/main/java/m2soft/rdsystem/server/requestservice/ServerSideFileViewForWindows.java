package m2soft.rdsystem.server.requestservice;

import java.io.OutputStream;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.Response;

/**
 * rdviewer.jsp / rdviewer: 서버 사이드 뷰. 서버의 뷰어(Windows)가 보고서를 파일로 내보내고 그 파일을 돌려준다
 * (서버 사이드 익스포트와 같은 파라미터). Windows 가 아니면 그렇게 답한다.
 */
public class ServerSideFileViewForWindows {

    Parameters params;
    String host;
    String ua;
    OutputStream out;

    public ServerSideFileViewForWindows(Parameters params, String host, String ua, OutputStream out) {
        this.params = params;
        this.host = host;
        this.ua = ua;
        this.out = out;
    }

    public void process() throws Throwable {
        if (!RDServerExportDaemonManager.isSupportedOS()) {
            Response r = new Response(out);
            RDOutputStream o = r.getOutputStream();
            RDServerExportDaemonManager.errorOutput(o, 10, "Server Side View is supported only on the Microsoft Windows platform", ua);
            o.flush();
            return;
        }
        new RDServerExportDaemonManager().process(params, host, ua, out);
    }
}
