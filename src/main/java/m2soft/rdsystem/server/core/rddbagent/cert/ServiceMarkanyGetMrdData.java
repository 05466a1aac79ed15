/*
 * Handles the Markany cert callback. It marks the response as a stream and rejects a lite version
 * with error 00202. It then chooses the agent by which request parameters are present.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 *
 * <p/>
 * 마크애니 cert callback 처리 <BR>
 * 요청 파라메터에 따라 MarkanyAgent 또는 ExtendMarkanyAgent를 실행함
 */
public class ServiceMarkanyGetMrdData extends AbstractService implements LimitedService {
    public static boolean debug = false;

    public ServiceMarkanyGetMrdData(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request,
                                boolean iencoding, boolean oencoding, boolean compress) throws Exception {
        super(o, out, response, request, iencoding, oencoding, compress);
    }


    public void process() throws Exception {
        // 응답 헤더 설정
        response.setHeader("Data-Type", "Stream");
        // The headers must be ended before either the error text or an agent writes to the body.
        response.endHeader();
        // 라이트 버전인지 확인
        if (L.isLiteVersion() == true) {
            //stream error msg
            out.println("0|" + ErrorMessage.get("00202"));
            return;
        }

        // xsldata, base64data 파라메터가 모두 넘어오면 ExtendMarkanyAgent로 실행.
        if(request.getParameter("xsldata")!=null && request.getParameter("base64data")!=null){
        	// Selected when xsldata and base64data are both present, even if empty; if either is
        	// missing, MarkanyAgent is used.
        	ExtendMarkanyAgent markany = new ExtendMarkanyAgent(o, response, request, iencoding, oencoding);
            markany.process();
        }else{
        	MarkanyAgent markany = new MarkanyAgent(o, response, request, iencoding, oencoding);
            markany.process();	
        }
    }
}
