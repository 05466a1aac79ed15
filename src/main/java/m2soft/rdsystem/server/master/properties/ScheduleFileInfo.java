/*
 * Serializable record of one schedule file. Name, display name, time and length are fixed in the
 * constructor, while desc stays null until setDesc is called.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class ScheduleFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName, name, fileTime, fileLength, desc;

    public ScheduleFileInfo(String fileName, String name, String fileTime, String fileLength) {
        this.fileName = fileName;
        this.name = name;
        // fileTime and fileLength arrive as Strings, so any formatting is done by whoever builds
        // this object.
        this.fileTime = fileTime;
        this.fileLength = fileLength;
    }

    public void setDesc(String desc) { this.desc = desc; }
    public String getDesc() { return desc; }
    public String getFileName() { return fileName; }
    public String getName() { return name; }
    public String getFileTime() { return fileTime; }
    public String getFileLength() { return fileLength; }
}
