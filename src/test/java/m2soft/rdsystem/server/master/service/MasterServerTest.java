/*
 * Drives MasterServer over a real socket with Java object streams. The client logs in first, then
 * makes calls named by manager and method. Each call is answered by any number of events followed
 * by the result. OneUser stands in for the login manager, and a BackupManagerImpl makes a real
 * backup of the test web folder. The test checks a port conflict, a refused login, a backup with
 * its events, the result call, and a call to a manager the MasterManager was not given.
 */
package m2soft.rdsystem.server.master.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.backup.BackupManagerImpl;
import m2soft.rdsystem.server.master.TestConf;
import m2soft.rdsystem.server.master.event.BackupEvent;
import m2soft.rdsystem.server.master.manager.LoginManager;
import m2soft.rdsystem.server.master.manager.MasterManager;
import m2soft.rdsystem.server.master.properties.AuthException;
import m2soft.rdsystem.server.master.properties.BackupServerResult;

class MasterServerTest {

    /** Stands for LoginManagerImpl: one administrator. */
    static class OneUser implements LoginManager {
        /**
         * Returns the role name for the one valid pair. Any other pair throws, and the test
         * expects that exception back as the login reply.
         */
        public String login(String user, String password) throws Exception {
            if ("admin".equals(user) && "secret".equals(password)) return "Administrator";
            throw new AuthException("wrong user or password");
        }
    }

    /**
     * The output stream is created and flushed before the input stream, because the
     * ObjectInputStream constructor blocks until it reads the peer's stream header. Returns
     * output, input, login reply and socket, in that order.
     */
    static Object[] open(int port, String user, String password) throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.writeObject(user);
        out.writeObject(password);
        out.flush();
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        return new Object[] { out, in, in.readObject(), s };
    }

    @Test
    void loginCallAndEventsBeforeResult() throws Exception {
        File home = TestHome.create();
        File web = TestConf.web(home);
        Files.write(new File(web, "a.txt").toPath(), "hello".getBytes());

        MasterManager manager = new MasterManager(new OneUser());
        manager.setBackupManager(new BackupManagerImpl());
        int port;
        // Binding port 0 and closing the socket yields a free port for the server. A second server
        // on that port must fail with BindException.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        MasterServer server = new MasterServer(port, manager);
        server.start();
        try {
            assertThrows(BindException.class, () -> new MasterServer(port, manager).start());

            Object[] bad = open(port, "admin", "guess");
            assertTrue(bad[2] instanceof AuthException);
            // After a refused login the server closes the connection, so the next read reaches end
            // of stream.
            assertThrows(EOFException.class, () -> ((ObjectInputStream) bad[1]).readObject());

            Object[] c = open(port, "admin", "secret");
            assertEquals("Administrator", c[2]);
            ObjectOutputStream out = (ObjectOutputStream) c[0];
            ObjectInputStream in = (ObjectInputStream) c[1];
            out.writeObject("BackupManager");
            out.writeObject("backupServer");
            out.writeObject(new Object[] { null });
            out.flush();
            List<EventObject> events = new ArrayList<>();
            Object reply;
            while ((reply = in.readObject()) instanceof EventObject) events.add((EventObject) reply);
            assertNull(reply);
            assertTrue(((BackupEvent) events.get(events.size() - 1)).getMessage().startsWith("BackupCompleteFile="));

            out.writeObject("BackupManager");
            out.writeObject("getBackupServerResult");
            out.writeObject(new Object[0]);
            out.flush();
            assertTrue(((BackupServerResult) in.readObject()).isOK());
            File[] backups = new File(home, "backup/All").listFiles();
            assertEquals(1, backups.length);
            // The backup makes one folder with a 14-digit name, holding a copy of the web folder's
            // RDServer tree.
            assertTrue(backups[0].getName().matches("\\d{14}"));
            assertEquals("hello", new String(Files.readAllBytes(new File(backups[0], "RDServer/a.txt").toPath())));

            out.writeObject("UserManager");
            out.writeObject("anything");
            out.writeObject(new Object[0]);
            out.flush();
            // The failure comes back as the reply object, not as a closed connection.
            assertTrue(in.readObject() instanceof IllegalStateException);
            ((Socket) c[3]).close();
        } finally {
            server.stop();
        }
    }
}
