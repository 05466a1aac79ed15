/*
 * Body stream that calls the response's endHeader before any bytes reach the underlying stream, so
 * the header always precedes the body. Response sends the header only once, and RDServletResponse
 * leaves it to the container. The text helpers encode with the platform default charset.
 */
package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body stream of a response; the response's header goes out before the first byte.
 */
public class RDOutputStream extends OutputStream {

    /**
     * This is the platform line separator, so println output differs between operating systems.
     */
    static final byte[] NEWLINE = System.getProperty("line.separator").getBytes();
    OutputStream out;
    RDHttpResponse response;

    public RDOutputStream(OutputStream out, RDHttpResponse response) {
        this.out = out;
        this.response = response;
    }

    public void write(int b) throws IOException {
        response.endHeader();
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        response.endHeader();
        out.write(b, off, len);
    }

    public void write(String s) throws IOException {
        write(s.getBytes());
    }

    public void print(String s) throws IOException {
        // String.valueOf makes a null argument print as the text "null".
        write(String.valueOf(s).getBytes());
    }

    public void print(byte[] b) throws IOException {
        write(b);
    }

    public void print(char c) throws IOException {
        print(String.valueOf(c));
    }

    public void println(String s) throws IOException {
        print(s);
        write(NEWLINE);
    }

    public void println(byte[] b) throws IOException {
        write(b);
        write(NEWLINE);
    }

    public void println(int i) throws IOException {
        println(String.valueOf(i));
    }

    /**
     * An IOException on flush is swallowed, so callers never see a flush fail.
     */
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    public void close() throws IOException {
        response.endHeader();
        out.close();
    }
}
