package m2soft.rdsystem.server;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary replies for the applet: ints and length-prefixed blobs.
 */
public class RDDataOutputStream extends DataOutputStream {

    public RDDataOutputStream(RDOutputStream out) {
        super(out);
    }

    public void print(int i) throws IOException {
        writeInt(i);
    }

    public void print(byte[] b) throws IOException {
        write(b);
    }
}
