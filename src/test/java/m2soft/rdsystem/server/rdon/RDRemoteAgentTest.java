/*
 * Sends a remote-report request to a fake RDON socket server, checks the binary frame and the
 * reply, and then exercises retransmission. When nothing listens, the request is saved as an .inf
 * file in the configured retransmission folder under the web path. RDRemoteRepeater later resends
 * it to the same port, removes it once delivered, and also removes an old .inf.
 */
package m2soft.rdsystem.server.rdon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.master.TestConf;

class RDRemoteAgentTest {

    /** A one-request RDON: reads a frame, keeps its entries, answers the reply line. */
    static Thread rdon(ServerSocket ss, List<String> got, String reply) {
        Thread t = new Thread(() -> {
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                int length = in.readInt();
                // After the 4-byte length comes a header of a char, two bytes, a short and a byte.
                // The test expects S, 1, 0, 1 and 2, which read as "S10:1:2".
                got.add(length + ":" + (char) in.readByte() + in.readByte() + in.readByte() + ":" + in.readShort() + ":" + in.readByte());
                // sum starts at 8, the header bytes that follow the length (1+1+1+2+1 plus the
                // 2-byte count). Each entry adds 6 fixed bytes plus its key and value. One entry
                // with a 3-byte key and a 5-byte value gives 8 + 6 + 8 = 22.
                int n = in.readShort(), sum = 8;
                for (int i = 0; i < n; i++) {
                    in.readByte();
                    // The int is the key and value length together. The value length is that
                    // number minus the one-byte key length.
                    byte[] kv = new byte[in.readInt()];
                    byte[] k = new byte[in.readByte()];
                    in.readFully(k);
                    byte[] v = new byte[kv.length - k.length];
                    in.readFully(v);
                    got.add(new String(k, "euc-kr") + "=" + new String(v, "euc-kr"));
                    sum += 6 + kv.length;
                }
                // Replaces the length with "length ok" or with both numbers, so a wrong count
                // shows in the assertion message.
                got.set(0, got.get(0).replace(length + ":", length == sum ? "length ok:" : "length " + length + "!=" + sum + ":"));
                OutputStream out = s.getOutputStream();
                out.write((reply + "\n").getBytes());
                out.flush();
            } catch (Exception e) {
                got.add(e.toString());
            }
        });
        t.start();
        return t;
    }

    static RemoteInfo request(int port) {
        RemoteInfo info = new RemoteInfo();
        info.put("rdonip", "127.0.0.1");
        info.put("rdonport", Integer.toString(port));
        info.put("mrd", "보고서.mrd");
        return info;
    }

    @Test
    void remoteReportRetransmissionAndRepeater() throws Exception {
        File home = TestHome.create();
        TestConf.web(home);
        TestConf.set(home, "remote.properties", "remote.enable", "true", "remote.retransmission", "true",
                "remote.retransmission.filepath", "RDServer/report/remote");
        File remoteDir = new File(home, "web/RDServer/report/remote");

        List<String> got = new ArrayList<>();
        try (ServerSocket ss = new ServerSocket(0)) {
            Thread t = rdon(ss, got, "1|printed");
            assertEquals("1|printed", new RDRemoteAgent().remoteReport(request(ss.getLocalPort())));
            t.join(5000);
        }
        assertEquals("length ok:S10:1:2", got.get(0));
        assertTrue(got.contains("mrd=보고서.mrd"), got.toString());

        int port;
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        // The port was freed and nothing listens on it, so the request fails and is kept for
        // retransmission.
        String refused = new RDRemoteAgent().remoteReport(request(port));
        assertTrue(refused.startsWith("0|0|[RDON-004]"), refused);
        File[] saved = remoteDir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".inf"));

        got.clear();
        try (ServerSocket ss = new ServerSocket(port)) {
            Thread t = rdon(ss, got, "1");
            new RDRemoteRepeater().process();
            t.join(5000);
        }
        assertTrue(got.contains("mrd=보고서.mrd"), got.toString());
        assertEquals(0, remoteDir.listFiles().length);

        File old = new File(remoteDir, "old.inf");
        old.createNewFile();
        // The file is made two days old, and the next repeater pass removes it.
        old.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        new RDRemoteRepeater().process();
        assertFalse(old.exists());
    }
}
