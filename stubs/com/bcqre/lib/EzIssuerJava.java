/*
 * Stand-in for the BCQRE EzIssuer matrix maker (com.bcqre.lib.EzIssuerJava), which cannot be had here.
 * LoadProfile1 loads an XML profile. CreateMatrix1/CreateMultiMatrix read the source
 * ("M2F%<mrd file>$" or "M2U%<mrd url>$", then "M2D%", "M2S1%" or "M2S2%" and "<data file>$") and write
 * the matrix to "<matrix file>$": "BCQRE" kind, then report and data deflated, each with its length.
 * All answers are "OK" or "ERR: <reason>".
 */
package com.bcqre.lib;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.helpers.DefaultHandler;

public class EzIssuerJava {
    private static String profile = null;

    public static synchronized String LoadProfile1(String xmlPath) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            db.parse(new File(xmlPath));
            profile = xmlPath;
            return "OK";
        } catch (Exception e) {
            profile = null;
            return "ERR: cannot load profile " + xmlPath + " (" + e.getMessage() + ")";
        }
    }

    public static String CreateMatrix1(String a, String b, String c, String source, String result) {
        return create(source, result, 0);
    }

    public static String CreateMultiMatrix(String a, String b, String c, String source, String result) {
        return create(source, result, 1);
    }

    private static synchronized String create(String source, String result, int kind) {
        if (profile == null) return "ERR: no profile loaded";
        byte[] mrd = null, data = null;
        String[] parts = source == null ? new String[0] : source.split("\\$");
        try {
            for (int i = 0; i < parts.length; i++) {
                int p = parts[i].indexOf('%');
                String tag = p < 0 ? "" : parts[i].substring(0, p), value = parts[i].substring(p + 1);
                if (tag.equals("M2F")) mrd = Files.readAllBytes(new File(value).toPath());
                else if (tag.equals("M2U")) mrd = fetch(value);
                else if (tag.equals("M2D") || tag.equals("M2S1") || tag.equals("M2S2")) data = Files.readAllBytes(new File(value).toPath());
                else return "ERR: invalid source part " + parts[i];
            }
            if (mrd == null || data == null) return "ERR: source needs a report and a data part";
            if (result == null || !result.endsWith("$")) return "ERR: invalid result " + result;
            DataOutputStream out = new DataOutputStream(new FileOutputStream(result.substring(0, result.length() - 1)));
            try {
                out.writeBytes("BCQRE");
                out.writeInt(kind);
                DataOutputStream z = new DataOutputStream(new DeflaterOutputStream(out));
                z.writeInt(mrd.length);
                z.write(mrd);
                z.writeInt(data.length);
                z.write(data);
                z.close();
            } finally {
                out.close();
            }
            return "OK";
        } catch (Exception e) {
            return "ERR: " + e;
        }
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) b.write(buf, 0, n);
            return b.toByteArray();
        } finally {
            in.close();
        }
    }
}
