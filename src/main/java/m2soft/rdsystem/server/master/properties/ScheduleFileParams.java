/*
 * Mutable argument bag: every field starts null and is set one by one through its setter. A caller
 * fills only the values the target call reads.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;
import java.util.ArrayList;

/** The arguments of a ScheduleFileManager call, filled by the console. */
public class ScheduleFileParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName, fileDescription, sessionUser, filePath, filePathNew, dirPath, dirUsers;
    /**
     * Stored by reference: setFileData keeps the caller's array and getFileData returns that same
     * array, so later writes to it show through.
     */
    private byte[] fileData;
    /**
     * A raw ArrayList, so nothing here fixes the element type.
     */
    private ArrayList fileList;

    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFileName() { return fileName; }
    public void setFileData(byte[] fileData) { this.fileData = fileData; }
    public byte[] getFileData() { return fileData; }
    public void setFileDescription(String fileDescription) { this.fileDescription = fileDescription; }
    public String getFileDescription() { return fileDescription; }
    public void setSessionUser(String sessionUser) { this.sessionUser = sessionUser; }
    public String getSessionUser() { return sessionUser; }
    public void setFileList(ArrayList fileList) { this.fileList = fileList; }
    public ArrayList getFileList() { return fileList; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFilePath() { return filePath; }
    /**
     * filePathNew is separate from filePath, so one params object can carry two paths at once.
     */
    public void setFilePathNew(String filePathNew) { this.filePathNew = filePathNew; }
    public String getFilePathNew() { return filePathNew; }
    public void setDirPath(String dirPath) { this.dirPath = dirPath; }
    public String getDirPath() { return dirPath; }
    /** "user1;user2;" */
    public void setDirUsers(String dirUsers) { this.dirUsers = dirUsers; }
    public String getDirUsers() { return dirUsers; }
}
