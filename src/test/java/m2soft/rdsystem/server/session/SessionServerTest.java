/*
 * Tests the session protocol of the HTTP port over real sockets. A daemon thread accepts on a free
 * loopback port and gives each connection to its own WebHandler. send writes one frame: 'X'
 * (0x58), two bytes of 1, the command, the item length and the UTF-8 item, then returns the single
 * reply byte. The first test uses commands 2, 6, 4 and 3 in that order, and command 6 answers 0
 * once 3 has run. All tests share one session store, so each uses its own item names.
 */
package m2soft.rdsystem.server.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.WebHandler;
import m2soft.rdsystem.server.cluster.ClusterServerInfo;
import m2soft.rdsystem.server.cluster.ClusterServerManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.session.client.SessionItem;

/** The X protocol of the HTTP port, served by WebHandler as Server.main serves it. */
class SessionServerTest {

    static int port;

    @BeforeAll
    static void serve() throws IOException {
        TestHome.create();
        // Port 0 picks a free port and the socket is bound to loopback only.
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = ss.getLocalPort();
        Thread t = new Thread(() -> {
            try {
                // Accepts until the socket fails; the IOException then ends the thread without a
                // report.
                while (true)
                    new WebHandler(ss.accept()).start();
            } catch (IOException e) {
            }
        });
        // A daemon thread, so the blocked accept does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    static int send(int command, String item) throws IOException {
        return send(null, command, item);
    }

    static int send(InetAddress from, int command, String item) throws IOException {
        // A null from uses any local address; otherwise the connection leaves from that address,
        // so the server sees it as the client.
        try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port, from, 0)) {
            byte[] d = item.getBytes("UTF-8");
            OutputStream o = s.getOutputStream();
            // The item length goes in one byte, so items must stay under 256 bytes.
            o.write(new byte[] { 0x58, 1, 1, (byte) command, (byte) d.length });
            o.write(d);
            o.flush();
            // Returns -1 when the server closes the connection without a reply byte.
            return s.getInputStream().read();
        }
    }

    @Test
    void addCheckRenewDestroy() throws IOException {
        assertEquals(1, send(2, "S1@user1"));
        assertEquals(1, send(6, "S1"));
        assertTrue(SessionServerManager.isValidSession(new SessionItem("S1", "@"))); // as RDDBAgent asks
        assertEquals(1, send(4, "S1"));
        assertEquals(1, send(3, "S1"));
        assertEquals(0, send(6, "S1"));
        assertFalse(SessionServerManager.isValidSession(new SessionItem("S1", "@")));
    }

    @Test
    void sessionsFromAnotherAddressNeedItListed() throws IOException {
        InetAddress other = null; // this machine's network address, standing for another machine
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(n.getInetAddresses()))
                if (!a.isLoopbackAddress() && a instanceof Inet4Address) other = a;
        // Skips the test when the machine has no non-loopback IPv4 address.
        assumeTrue(other != null);
        // An add from an unlisted address is closed without a reply.
        assertEquals(-1, send(other, 2, "R1"));
        // The refused add stored nothing.
        assertEquals(0, send(6, "R1"));
        // The list is split on commas with the spaces around entries ignored.
        RdPropertyManager.getInstance().put("server.sessionclientip", "10.0.0.9, " + other.getHostAddress());
        assertEquals(1, send(other, 2, "R1"));
        assertEquals(1, send(6, "R1"));
        // Reset so the other tests connect without this list.
        RdPropertyManager.getInstance().put("server.sessionclientip", "");
    }

    @Test
    void sweepDropsIdleItemsOnly() throws Exception {
        send(2, "old");
        send(2, "kept");
        // After 400 ms both items are idle; only "kept" is renewed before the sweep.
        Thread.sleep(400);
        send(4, "kept");
        // With a limit of 300, "old" (idle about 400 ms) is dropped and "kept" (just renewed)
        // stays.
        SessionServerManager.sweep(300);
        assertEquals(0, send(6, "old"));
        assertEquals(1, send(6, "kept"));
    }

    /** server.cluster names a peer (here one that answers 1 to every X command and records what it gets). */
    @Test
    void clusterPeerIsAliveAndGetsTheSessionCommandsAndTheDoneSignal() throws Exception {
        // Synchronized because the peer thread adds while the test thread reads.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        ServerSocket peer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) try (Socket s = peer.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    String head = "" + (char) in.read();
                    if (head.equals("X")) {
                        // Skips the two bytes after 'X'; command 1 carries no item and is answered
                        // without being recorded.
                        in.skipNBytes(2);
                        int cmd = in.read();
                        if (cmd != 1) {
                            byte[] d = new byte[in.read()];
                            in.readFully(d);
                            got.add(cmd + ":" + new String(d, "UTF-8"));
                        }
                        s.getOutputStream().write(1);
                        continue;
                    }
                    while (!head.endsWith("\r\n\r\n")) head += (char) in.read();
                    byte[] body = new byte[Integer.parseInt(head.replaceAll("(?s).*Content-Length: (\\d+).*", "$1"))];
                    in.readFully(body);
                    got.add(head + new String(body, "UTF-8"));
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n1|1008|0".getBytes());
                }
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        // This server's ID, then the peer address.
        RdPropertyManager.getInstance().setProperty("server.cluster", "T1,127.0.0.1:" + peer.getLocalPort());
        ClusterServerManager cm = new ClusterServerManager();
        try {
            assertTrue(cm.isClustering());
            assertEquals("T1", cm.getServerID());
            assertTrue(cm.getClusteringInfoToStirng().endsWith("alive=[127.0.0.1:" + peer.getLocalPort() + "]"));
            assertEquals(1, send(2, "C1@u")); // to the peer as 5
            assertTrue(SessionServerManager.isValidSession(new SessionItem("C2", "@"))); // unknown here, the peer says 1 to 6
            SessionServerManager.renewSessionItems(new SessionItem("C1", "@"));
            SessionServerManager.destroySessionItems(new SessionItem("C1", "@"));
            cm.sendReportDoneSignal("/RDServer/rdagent.jsp", "77");
            // Waits up to 5 seconds for the five records: add, check, renew, destroy and the POST.
            for (int i = 0; i < 50 && got.size() < 5; i++) Thread.sleep(100);
            // The add and the check arrive first and in order; renew and destroy are only checked
            // as present.
            assertEquals(List.of("5:C1@u", "6:C2"), got.subList(0, 2));
            assertTrue(got.contains("4:C1") && got.contains("3:C1"), got.toString());
            String post = got.stream().filter(g -> g.startsWith("POST")).findFirst().get();
            // The RDID header carries the given id prefixed with '-'.
            assertTrue(post.startsWith("POST /RDServer/rdagent.jsp HTTP/1.0\r\nRDID: -77\r\n"), post);
            assertTrue(post.endsWith("opcode=99&pwkey=M2-S20040515-RDVIEWER&User-Agent=ReportDesigner&RDClient=RD.ClusterClient"), post);
        } finally {
            // Stops the manager, closes the peer (ending its thread) and clears the alive peers so
            // later tests do not forward.
            cm.stop();
            peer.close();
            SessionServerManager.setAliveSessionInfos(new ClusterServerInfo[0]);
        }
    }
}
