/*
 * Polls debug.conf in the given directory every INTERVAL milliseconds and, when its modification
 * time changes, re-reads it and turns class debugging on or off through AgentProcess. The static
 * running flag is shared by all instances, so stopDebug ends any loop after its current sleep.
 */
package m2soft.rdsystem.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;

/**
 * debug.conf 가 바뀌면 다시 읽어 적용한다 (debug.class=클래스 -> debug=true, undebug.class=클래스 -> false).
 */
public class DebugThread implements Runnable {

    private static volatile boolean running = false;
    private static final long INTERVAL = 5000;

    private File conf;
    private long lastModified;

    public DebugThread(String propDir) {
        conf = new File(propDir, "debug.conf");
        // The timestamp is taken now, so the loop reacts only to later edits; run does not apply
        // the file as it stands at construction.
        lastModified = conf.lastModified();
    }

    public static void stopDebug() {
        running = false;
    }

    public void run() {
        // Set at the start of run, so a stopDebug call made before run starts is overwritten and
        // the loop still runs.
        running = true;
        while (running) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            long m = conf.lastModified();
            if (m != lastModified) {
                lastModified = m;
                apply();
            }
        }
    }

    void apply() {
        if (!conf.isFile()) return;
        try {
            BufferedReader in = new BufferedReader(new FileReader(conf));
            try {
                String s;
                while ((s = in.readLine()) != null) {
                    s = s.trim();
                    if (s.startsWith("#") || s.startsWith("//")) continue;
                    int i = s.indexOf('=');
                    if (i == -1) continue;
                    // Keys are trimmed and lower-cased but values keep their case, so "Debug.Class
                    // = a.B" calls debugClass("a.B"); any other key is ignored.
                    String key = s.substring(0, i).trim().toLowerCase();
                    String value = s.substring(i + 1).trim();
                    if (value.equals("")) continue;
                    if (key.equals("debug.class")) AgentProcess.debugClass(value);
                    else if (key.equals("undebug.class")) AgentProcess.undebugClass(value);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Server.debugPrint("RDServer : debug.conf: " + e);
        }
    }
}
