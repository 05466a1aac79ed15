/*
 * Stand-in for MarkAny ePageSafer's 2D-code maker (com.markany.EPageSafer.MaMakeCode), which cannot be
 * had here. It reads the records MarkanyAgent writes ([byte kind 0|1|3|4][int len][mrd bytes or URL]
 * [int len][data]), checks the configuration file and the code size, and writes the code file:
 * "MAMTX" mode width height records, then the records deflated. Return codes: 0 done, 1331 the
 * configuration file cannot be read, 1340 the input is not such records, 1341 bad code size,
 * 4524 the output cannot be written.
 */
package com.markany.EPageSafer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class MaMakeCode {

    public int insert2DCodeDataFile(String in, String out, int mode, String conf, int width, int height) {
        return make(in, out, mode, conf, width, height, false);
    }

    public int insert2DCodeDataFileMulti(String in, String out, int mode, String conf, int width, int height) {
        return make(in, out, mode, conf, width, height, true);
    }

    private int make(String in, String out, int mode, String conf, int width, int height, boolean multi) {
        if (!new File(conf).canRead()) return 1331;
        if (width <= 0 || height <= 0) return 1341;
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        int count = 0;
        try {
            DataInputStream din = new DataInputStream(new FileInputStream(in));
            try {
                for (int kind; (kind = din.read()) != -1; count++) {
                    if (kind != 0 && kind != 1 && kind != 3 && kind != 4) return 1340;
                    records.write(kind);
                    for (int part = 0; part < 2; part++) {
                        int len = din.readInt();
                        if (len < 0) return 1340;
                        byte[] b = new byte[len];
                        din.readFully(b);
                        new DataOutputStream(records).writeInt(len);
                        records.write(b);
                    }
                }
            } finally {
                din.close();
            }
        } catch (EOFException e) {
            return 1340;
        } catch (IOException e) {
            return 1340;
        }
        if (count == 0 || (!multi && count > 1)) return 1340;
        try {
            DataOutputStream dout = new DataOutputStream(new FileOutputStream(out));
            try {
                dout.writeBytes("MAMTX");
                dout.writeInt(mode);
                dout.writeInt(width);
                dout.writeInt(height);
                dout.writeInt(count);
                DeflaterOutputStream z = new DeflaterOutputStream(dout);
                z.write(records.toByteArray());
                z.finish();
            } finally {
                dout.close();
            }
        } catch (IOException e) {
            return 4524;
        }
        return 0;
    }
}
