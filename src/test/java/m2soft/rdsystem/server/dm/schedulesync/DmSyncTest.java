package m2soft.rdsystem.server.dm.schedulesync;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.dm.client.DMItem;
import m2soft.rdsystem.server.dm.client.SidSendHandler;

class DmSyncTest {

    static File write(File dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    void uploadDeleteAndAliveBetweenSocketAndServer() throws Exception {
        File home = TestHome.create();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ScheduleSyncServer server = new ScheduleSyncServer(port);
        ScheduleSyncSocket socket = new ScheduleSyncSocket("127.0.0.1", port);
        server.setSyncSocket(socket);
        server.start();

        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        socket.addResurrectionListener(events::add);
        socket.addDeathListener(events::add);
        socket.startAutoAliveCheck();
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof ResurrectionEvent);

        File src = Files.createTempDirectory("dmsrc").toFile();
        byte[] txt = new byte[20000];
        txt[19999] = 7;
        DMItem item = new DMItem("", "/sub/", "rep", write(src, "rep.mrd", "MRD".getBytes()), write(src, "rep.txt", txt),
                write(src, "rep.html", "<html/>".getBytes()));
        assertTrue(socket.upload(item));
        assertArrayEquals("<html/>".getBytes(), Files.readAllBytes(new File(home, "ocxhtm/sub/rep.html").toPath()));
        assertArrayEquals("MRD".getBytes(), Files.readAllBytes(new File(home, "reports/data/sub/rep.mrd").toPath()));
        assertArrayEquals(txt, Files.readAllBytes(new File(home, "reports/data/sub/rep.txt").toPath()));

        assertFalse(new SidSendHandler(5, socket).process()); // no scheduler here takes it

        assertTrue(socket.delete(item));
        assertFalse(new File(home, "ocxhtm/sub/rep.html").exists());
        assertFalse(new File(home, "reports/data/sub/rep.mrd").exists());
        assertFalse(new File(home, "reports/data/sub/rep.txt").exists());

        socket.notifyDeath("127.0.0.1", 1); // the companion says it stops
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof DeathEvent);
    }
}
