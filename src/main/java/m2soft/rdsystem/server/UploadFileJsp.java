/*
 * Handles a multipart/form-data upload on the socket. readBody pulls the whole body into memory,
 * and process splits it at the boundary. Each file part is saved under the reports directory, each
 * plain field goes into params, and the reply is a status line. indexOf and attr work on the
 * buffered bytes.
 */
package m2soft.rdsystem.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * uploadf.jsp: multipart/form-data 본문의 파일들을 &lt;RDSERVER_DIR&gt;/reports 에 저장한다 (이름의 경로 부분은 버린다).
 * 파일이 아닌 항목은 파라미터로 넣는다. 응답: "1|저장한 파일 이름들(,)" 또는 "0|이유".
 */
public class UploadFileJsp {

    public static boolean debug = false;

    Parameters params;
    String host;
    String ua;
    InputStream in;
    OutputStream out;

    public UploadFileJsp(Parameters params, String host, String ua, InputStream in, OutputStream out) {
        this.params = params;
        this.host = host;
        this.ua = ua;
        this.in = in;
        this.out = out;
    }

    public void process() throws Exception {
        Response r = new Response(out);
        r.setContentType("text/html");
        RDOutputStream o = r.getOutputStream();
        String type = params.getContentType();
        int bi = type == null ? -1 : type.indexOf("boundary=");
        // A missing input stream, or a content type without "boundary=", stops here; the header
        // still goes out on the first print.
        if (in == null || bi == -1) {
            o.print("0|not a multipart/form-data request");
            return;
        }
        String boundary = type.substring(bi + 9).trim();
        // When the boundary is quoted, its first and last characters are dropped to remove the
        // quotes.
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] body = readBody("--" + boundary + "--");
        // Each separator is CRLF, two dashes and the boundary, so boundary abc gives 7 bytes;
        // ISO-8859-1 maps each character to one byte.
        byte[] delim = ("\r\n--" + boundary).getBytes("8859_1");

        File dir = new File(RDUtil.getRDSERVER_DIR() + "/reports");
        dir.mkdirs();
        StringBuffer saved = new StringBuffer();
        // 첫 경계 앞에 \r\n 을 붙여 모든 경계를 같은 모양으로 찾는다
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos != -1) {
            int start = pos + delim.length;
            // Two dashes after a separator mark the closing one; fewer than two bytes left means
            // the body has ended. Either case ends the loop.
            if (start + 2 > data.length || (data[start] == '-' && data[start + 1] == '-')) break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(), start);
            int next = indexOf(data, delim, start);
            // If a part has no blank line before the next separator, or there is no next
            // separator, parsing stops; files already saved are kept.
            if (headEnd == -1 || next == -1 || headEnd > next) break;
            String head = new String(data, start, headEnd - start, "UTF-8");
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            // Content starts after the blank line and ends before the CRLF that opens the next
            // separator.
            int from = headEnd + 4;
            if (filename == null) {
                if (name != null) params.put(name, new String(data, from, next - from, "UTF-8"));
            } else {
                // Only the text after the last slash or backslash is kept, so dir\a.rd becomes
                // a.rd.
                filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
                if (!filename.equals("") && !filename.equals("..")) {
                    FileOutputStream f = new FileOutputStream(new File(dir, filename));
                    try {
                        f.write(data, from, next - from);
                    } finally {
                        f.close();
                    }
                    if (saved.length() > 0) saved.append(",");
                    saved.append(filename);
                    if (debug) System.out.println("UploadFileJsp: saved " + filename + " (" + (next - from) + " bytes)");
                }
            }
            pos = next;
        }
        if (saved.length() == 0)
            o.print("0|no file");
        else
            o.print("1|" + saved);
    }

    /** Content-Length 만큼, 없으면 마지막 경계까지(또는 끝까지) 읽는다 */
    byte[] readBody(String end) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int length = -1;
        try {
            // A missing or unparsable Content-Length leaves length at -1, so reading then stops at
            // the end marker or at end of stream.
            length = Integer.parseInt(params.getHeader("content-length").trim());
        } catch (Exception e) {
        }
        byte[] endBytes = end.getBytes("8859_1");
        byte[] buf = new byte[8192];
        while (length < 0 || b.size() < length) {
            int n = in.read(buf, 0, length < 0 ? buf.length : Math.min(buf.length, length - b.size()));
            if (n == -1) break;
            b.write(buf, 0, n);
            // The search starts n plus the marker length bytes before the end, so a marker split
            // across two reads is still found.
            if (length < 0 && indexOf(b.toByteArray(), endBytes, Math.max(0, b.size() - n - endBytes.length)) != -1) break;
        }
        return b.toByteArray();
    }

    static String attr(String head, String key) {
        String h = head.toLowerCase();
        // Matching uses a lower-cased copy, but the value is cut from the original head, so the
        // filename keeps its case; the offset 4 skips the semicolon, space, equals sign and quote.
        int i = h.indexOf("; " + key + "=\"");
        if (i == -1) return null;
        int s = i + key.length() + 4;
        int e = head.indexOf('"', s);
        return e == -1 ? null : head.substring(s, e);
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        for (int i = from; i <= data.length - pat.length; i++) {
            int j = 0;
            while (j < pat.length && data[i + j] == pat[j]) j++;
            if (j == pat.length) return i;
        }
        return -1;
    }
}
