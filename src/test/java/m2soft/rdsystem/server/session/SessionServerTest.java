package m2soft.rdsystem.server.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.WebHandler;
import m2soft.rdsystem.server.session.client.SessionItem;

/** The X protocol of the HTTP port, served by WebHandler as Server.main serves it. */
class SessionServerTest {

    static int port;

    @BeforeAll
    static void serve() throws IOException {
        TestHome.create();
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = ss.getLocalPort();
        Thread t = new Thread(() -> {
            try {
                while (true)
                    new WebHandler(ss.accept()).start();
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static int send(int command, String item) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            byte[] d = item.getBytes("UTF-8");
            OutputStream o = s.getOutputStream();
            o.write(new byte[] { 0x58, 1, 1, (byte) command, (byte) d.length });
            o.write(d);
            o.flush();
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
    void sweepDropsIdleItemsOnly() throws Exception {
        send(2, "old");
        send(2, "kept");
        Thread.sleep(400);
        send(4, "kept");
        SessionServerManager.sweep(300);
        assertEquals(0, send(6, "old"));
        assertEquals(1, send(6, "kept"));
    }
}
