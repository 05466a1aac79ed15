package m2soft.rdsystem.server.core.rddbagent.cert;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;

/**
 * BcqreAgent for bcqre.isDaemon=true. The daemon's protocol is not known here, so the matrix is made
 * through EzIssuer as BcqreAgent does.
 */
public class ExtendBcqreAgent extends BcqreAgent {

    public ExtendBcqreAgent(RDOutputStream out, RDHttpResponse response, RDHttpRequest request,
                            boolean iencoding, boolean oencoding) {
        super(out, response, request, iencoding, oencoding);
    }
}
