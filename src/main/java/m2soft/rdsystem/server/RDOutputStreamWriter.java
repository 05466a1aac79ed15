package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * Text writer of the viewer/designer protocol over a response stream, in the request's charset.
 */
public class RDOutputStreamWriter extends PrintWriter {

    String charset;
    OutputStream stream;

    public RDOutputStreamWriter(OutputStream out, String charset) throws UnsupportedEncodingException {
        super(new OutputStreamWriter(out, charset));
        this.charset = charset;
        this.stream = out;
    }

    /** bytes already encoded by the caller go out as they are */
    public void print(byte[] b) {
        flush();
        try {
            stream.write(b);
        } catch (IOException e) {
            setError();
        }
    }

    public String getCharSet() {
        return charset;
    }
}
