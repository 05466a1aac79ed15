package m2soft.rdsystem.server.core.rddbagent.cert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Base64;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;

/**
 * MarkanyAgent whose data comes with the request: base64data (Base64 of an XML document) turned into
 * the report data by the XSL stylesheet xsldata, instead of being downloaded from dataurl.
 */
public class ExtendMarkanyAgent extends MarkanyAgent {

    public ExtendMarkanyAgent(RDOutputStream out, RDHttpResponse response, RDHttpRequest request,
                              boolean iencoding, boolean oencoding) {
        super(out, response, request, iencoding, oencoding);
    }

    void downloadData() throws Exception {
        byte[] xml = Base64.getMimeDecoder().decode(base64data);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsldata)))
                .transform(new StreamSource(new ByteArrayInputStream(xml)), new StreamResult(data));
        dataBytes = data.toByteArray();
    }
}
