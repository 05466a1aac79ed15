/*
 * Tests Parameters on two body formats and on headers: a binary RD request body, a URL-encoded
 * form body merged with values already put from a query string, then header lookup and replacement
 * that ignores letter case.
 */
package m2soft.rdsystem.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParametersTest {

    @BeforeAll
    static void home() throws IOException {
        TestHome.create();
    }

    /**
     * One parameter record: encoding byte, int of key plus value length, key length in one byte,
     * key bytes, value bytes; e.g. "a","x" gives 1, 2, 1, 'a', 'x'.
     */
    static void param(DataOutputStream d, int enc, String key, String value) throws IOException {
        byte[] k = key.getBytes("UTF-8"), v = value.getBytes("UTF-8");
        d.writeByte(enc);
        d.writeInt(k.length + v.length);
        d.writeByte(k.length);
        d.write(k);
        d.write(v);
    }

    @Test
    void rdBinaryBodyBecomesParameters() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Header: 'R', two single bytes, a short opcode, a charset code, then a short count of the
        // four records that follow.
        d.writeByte('R');
        d.writeByte(1);
        d.writeByte(0);
        d.writeShort(101); // opcode
        d.writeByte(4); // UTF-8
        d.writeShort(4);
        param(d, 1, "RDFile", "보고서.mrd");
        param(d, 1, "a", "x");
        // A repeated key keeps both values in order, checked as x then y.
        param(d, 1, "a", "y");
        // Encoding 2 marks a URL-encoded value, so "%41+b" must come back as "A b".
        param(d, 2, "q", "%41+b");
        Parameters p = new Parameters();
        p.setBodyDataWithRDRequestParser(b.toByteArray());
        assertEquals("101", p.getParameter("opcode"));
        assertEquals("UTF-8", p.getParameter("charset"));
        assertEquals("보고서.mrd", p.getParameter("RDFile"));
        assertArrayEquals(new String[] { "x", "y" }, p.getParameterValues("a"));
        assertEquals("A b", p.getParameter("q"));
    }

    @Test
    void queryUrlEncodedBodyAndHeaders() throws IOException {
        Parameters p = new Parameters();
        p.put("a", "1"); // query string, as WebHandler puts it
        // Body values follow the earlier query value, so "a" yields 1 then 2; a key without '='
        // exists with zero values.
        p.setBodyDataWithUrlDecoder("a=2&pwkey=%41+b&novalue".getBytes("8859_1"));
        assertArrayEquals(new String[] { "1", "2" }, p.getParameterValues("a"));
        assertEquals("A b", p.getParameter("pwkey"));
        assertEquals(0, p.getParameterValues("novalue").length);

        p.setHeader("User-Agent", "Mozilla");
        p.setHeader("RDID", "x");
        // Names prefixed with '&' replace headers regardless of case, as the getters below
        // confirm, e.g. "&rdclient" read back as "RDClient".
        p.replace("&user-agent", "ReportDesigner");
        p.replace("&rdclient", "RD.Viewer");
        assertEquals("ReportDesigner", p.getUserAgent());
        assertEquals("x", p.getHeader("rdid"));
        assertEquals("RD.Viewer", p.getHeader("RDClient"));
    }
}
