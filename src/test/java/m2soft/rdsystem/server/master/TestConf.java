package m2soft.rdsystem.server.master;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/** Test helper: sets keys of a conf file of a test home (replacing the key's line, else appending it). */
public final class TestConf {

    private TestConf() {}

    /**
     * keyValues alternates key and value, so an odd count throws ArrayIndexOutOfBoundsException. A
     * missing file is created, and the whole file is rewritten as UTF-8.
     */
    public static void set(File home, String file, String... keyValues) throws IOException {
        File f = new File(home, "conf/" + file);
        List<String> lines = f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            String line = keyValues[i] + "=" + keyValues[i + 1];
            boolean found = false;
            for (int j = 0; j < lines.size(); j++) {
                // Every line starting with "key=" is replaced, not just the first; "a=" does not
                // match "a.b=".
                if (lines.get(j).startsWith(keyValues[i] + "=")) { lines.set(j, line); found = true; }
            }
            if (!found) lines.add(line);
        }
        Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
    }

    /** The home's web path (rd.properties server.webpath) and backup/update folders, all under the home. */
    public static File web(File home) throws IOException {
        // Backslashes become slashes because a backslash is an escape character in .properties
        // values.
        String h = home.getAbsolutePath().replace('\\', '/');
        set(home, "rd.properties", "server.webpath", h + "/web");
        set(home, "updatebackup.properties", "server.location", h, "update.path", h + "/backup/UpdateBackup", "backup.path", h + "/backup/All");
        File web = new File(home, "web/RDServer");
        web.mkdirs();
        return web;
    }

    /** A local HTTP server (update server) answering the given paths, 404 for others. */
    public static HttpServer http(Map<String, byte[]> files) throws IOException {
        // Port 0 on loopback picks a free port; callers read it from getAddress().
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            byte[] b = files.get(x.getRequestURI().getPath());
            // A length of -1 sends no body, for the 404.
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) x.getResponseBody().write(b);
            // Closing the exchange ends the response.
            x.close();
        });
        http.start();
        return http;
    }
}
