/*
 * Builds a tree of finished schedule outputs. Each node keeps a fixed name, path, url, date and
 * dir flag, and its child nodes are appended to its own Vector.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;
import java.util.Vector;

/** A file or folder of the finished schedule output tree; a folder node also holds its files. */
public class ScheduleCompleteFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name, dirPath, url, date;
    private boolean dir;
    /**
     * Created empty with each instance and never reassigned, so getFiles never returns null. It
     * returns the live Vector, not a copy.
     */
    private Vector files = new Vector();

    public ScheduleCompleteFile(String name, String dirPath, String url, String date, boolean dir) {
        this.name = name;
        this.dirPath = dirPath;
        this.url = url;
        this.date = date;
        this.dir = dir;
    }

    /**
     * Does not check isDir, so a file node can also be given children.
     */
    public void addFile(ScheduleCompleteFile file) { files.addElement(file); }
    public Vector getFiles() { return files; }
    public String getName() { return name; }
    public String getDirPath() { return dirPath; }
    public String getUrl() { return url; }
    public String getDate() { return date; }
    public boolean isDir() { return dir; }
    public String toString() { return name; }
}
