/*
 * Handles the Bcqre cert callback. It marks the response as a stream and rejects a lite version
 * with error 00202. Otherwise it runs BcqreAgent or ExtendBcqreAgent, depending on the
 * bcqre.isDaemon property.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * <p/>
 * Cert callback 처리
 */
public class ServiceBcqreGetMrdData extends AbstractService implements LimitedService {
    public static boolean debug = false;

    public ServiceBcqreGetMrdData(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request,
                                boolean iencoding, boolean oencoding, boolean compress) throws Exception {
        super(o, out, response, request, iencoding, oencoding, compress);
    }

    public void process() throws Exception {
        // 응답 헤더 설정
        response.setHeader("Data-Type", "Stream");
        // The headers must be ended before anything is written to the body.
        response.endHeader();
        // 라이트 버전인지 확인
        if (L.isLiteVersion() == true) {
            //stream error msg
            out.println("0|" + ErrorMessage.get("00202"));
            // The lite rejection is sent as "0|" text through the writer, not as the binary status
            // that the agents write through o.
            return;
        }

        // A missing, empty or "false" value (any case) selects BcqreAgent; any other value selects
        // ExtendBcqreAgent.
        String isDaemon = RdPropertyManager.getInstance().getProperty("bcqre.isDaemon");
        //bcqreagent 실행
        if (isDaemon == null || isDaemon.equalsIgnoreCase("false") || isDaemon.equals("")) {
            BcqreAgent bcqre = new BcqreAgent(o, response, request, iencoding, oencoding);
            bcqre.process();
        } else {
            //bcqreagent daemon 실행
            ExtendBcqreAgent extendbcqre = new ExtendBcqreAgent(o, response, request, iencoding, oencoding);
            extendbcqre.process();
        }
    }
}
