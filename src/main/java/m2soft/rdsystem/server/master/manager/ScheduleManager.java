/*
 * Declares the schedule operations. It covers reading, adding, changing and deleting ScheduleInfo
 * records keyed by a String scid; listing MRDs, results, summaries and statuses; pausing and
 * restarting the schedule server; browsing finished output as a Swing tree; and starting or
 * stopping batch mail and tasks. From exeServerPause on, every method except getList declares
 * throws Exception; the earlier ones declare none.
 */
package m2soft.rdsystem.server.master.manager;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.MrdInfo;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleResult;
import m2soft.rdsystem.server.master.properties.ScheduleSimpleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;

public interface ScheduleManager {

    public ScheduleInfo getScheduleInfo(String scid);

    public void modifyScheduleInfo(ScheduleInfo info);

    /**
     * Returns a String, while modifyScheduleInfo returns nothing. ScheduleInfo has no setters, so
     * both take a fully built instance.
     */
    public String addScheduleInfo(ScheduleInfo info);

    public void deleteScheduleInfo(String scid);

    public String getPrinterDriverList();

    public MrdInfo[] getMrdList();

    public ScheduleResult[] getScheduleResults();

    public ScheduleSimpleInfo[] getScheduleSimpleInfos();

    /**
     * Takes scid as a String, but each ScheduleStatus it returns stores the schedule id as an int.
     */
    public ScheduleStatus[] getScheduleStatuses(String scid);

    public String exeServerPause() throws Exception;

    public String exeServerRestart() throws Exception;

    public String getServerStatus() throws Exception;

    public DefaultMutableTreeNode getCompleteFileNodes(String sessionUser) throws Exception;

    public void getList(DefaultMutableTreeNode node, File f);

    public SyncResult deleteFile(String[] list) throws Exception;

    public void executeBatchSendMail(String targetFile, String subject) throws Exception;

    public String batchSendMailStart(String targetPath, String title) throws Exception;

    public String batchSendMailStop() throws Exception;

    public String scheduleTaskStop(String scid, String taskid) throws Exception;

    public String scheduleStop(String scid) throws Exception;
}
