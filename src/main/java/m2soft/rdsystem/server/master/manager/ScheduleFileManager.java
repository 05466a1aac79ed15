/*
 * Declares the schedule-file operations: listing ScheduleFileInfo entries by login user or by
 * directory path; uploading, downloading and deleting files; building a Swing tree of MRD file
 * nodes for a session user; making, deleting and renaming directories; and reading, inserting or
 * deleting directory users. Every method declares throws Exception. Each changing operation takes
 * one ScheduleFileParams and returns a SyncResult.
 */
package m2soft.rdsystem.server.master.manager;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;

public interface ScheduleFileManager {

    public ScheduleFileInfo[] getScheduleFiles(String loginUser) throws Exception;

    public ScheduleFileInfo[] getScheduleFile(String dirpath) throws Exception;

    public SyncResult uploadFile(ScheduleFileParams param) throws Exception;

    public byte[] downloadFile(ScheduleFileParams param) throws Exception;

    public SyncResult deleteFile(ScheduleFileParams param) throws Exception;

    public SyncResult deleteFiles(ScheduleFileParams param) throws Exception;

    public DefaultMutableTreeNode getMrdFileNodes(String sessionUser) throws Exception;

    public SyncResult makeDirectory(ScheduleFileParams param) throws Exception;

    public SyncResult deleteDirectory(ScheduleFileParams param) throws Exception;

    public SyncResult renameDirectory(ScheduleFileParams param) throws Exception;

    /**
     * Both user queries return raw Vectors, so only the implementation fixes their element type.
     */
    public Vector getDirectoryUser(String dirPath) throws Exception;

    public Vector getNoDirectoryUser(String dirPath) throws Exception;

    public SyncResult insertUsers(ScheduleFileParams param) throws Exception;

    public SyncResult deleteUsers(ScheduleFileParams param) throws Exception;
}
