/*
 * Background retry loop for requests that RDRemoteAgent saved after getting no reply. Every ten
 * seconds process scans the retransmission directory and deletes files older than the configured
 * number of days. It resends the rest through a new agent with isRetry true, and removes a file
 * only after a reply starting with "1". Files that cannot be deserialized stay until they expire.
 */
package m2soft.rdsystem.server.rdon;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

public class RDRemoteRepeater implements Runnable, RDRemoteProtocol {

    private boolean isRun = true;

    /**
     * Milliseconds to sleep between scans, counted from the end of each scan.
     */
    private final int INTERVAL = 10*1000;

    // 파일 유효기간
    private long validTerm;

    private String filePath;

    public RDRemoteRepeater() {
        initProperty();
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        while (isRun) {
            process();
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException ie) {
            }
        }
    }

    public void process() {
        File[] fileList = getList(filePath);
        // 재전송 디렉토리가 아직 없으면 처리할 파일이 없다
        if (fileList == null) {
            return;
        }
        for (int i = 0; i < fileList.length; i++) {
            File file = fileList[i];
            // Age comes from the file's last-modified time; with a 2-day term, a file written 49
            // hours ago is deleted without being resent.
            if (System.currentTimeMillis() - file.lastModified() > validTerm) {
                file.delete();
            } else {
                RemoteInfo remoteInfo = getRemoteInfo(file);
                // A failed resend keeps the file, so it is tried again on each later scan until it
                // succeeds or expires.
                if (remoteInfo != null && repeat(remoteInfo)) {
                    file.delete();
                }
            }
        }
    }

    private File[] getList(String dirPath) {
        File directory = new File(dirPath);
        if (!directory.exists())
            return null;

        File[] list = directory.listFiles();

        return list;
    }

    /**
     * Returns null after logging any read or cast failure, which leaves the file in place.
     */
    private RemoteInfo getRemoteInfo(File file) {
        RemoteInfo ret = null;

        try {
            ObjectInputStream in =
                new ObjectInputStream(new FileInputStream(file));
            ret = (RemoteInfo) in.readObject();
            in.close();
            return ret;
        } catch (Exception e) {
            RdLog.Log(
                getClass().getName(),
                "getRemoteInfo(" + file + ")",
               e, 2);
            			
        }
        return null;
    }

    private boolean repeat(RemoteInfo info) {
        RDRemoteAgent agent = new RDRemoteAgent();
        String ret = agent.remoteReport(info, true);
        if (ret != null && ret.startsWith("1"))
            return true;
        return false;
    }

    private void initProperty() {
        RemotePropertyManager rp = RemotePropertyManager.getInstance();

        // 24L makes the product long so large day counts cannot overflow int; 25 days gives
        // 2,160,000,000 ms, just above the int maximum.
        validTerm = rp.getInt("remote.retransmission.validday") * 24L * 60 * 60 * 1000;
        // Must match RDRemoteAgent's path so the repeater reads where the agent writes.
        filePath =
            RdPropertyManager.getInstance().getProperty("server.webpath")
                + "/"
                + rp.getProperty(
                    "remote.retransmission.filepath",
                    "RDServer/report/remote");
    }
}
