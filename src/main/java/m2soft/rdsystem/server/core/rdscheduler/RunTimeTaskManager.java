/*
 * Keeps scheduled tasks grouped by schedule id. addTask appends a task under its id and remembers
 * the order in which ids first appeared. getTaskes turns a schedule's tasks into status snapshots.
 * The abort methods stop one task, or every unfinished task of a schedule. Each method
 * synchronizes on the manager, so the map and the id order change together.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.master.properties.ScheduleStatus;

/**
 * 스케줄러에 올라간 작업들 (스케줄 id 별) 을 들고, 상태 조회와 작업 중지를 맡는다.
 */
public class RunTimeTaskManager {
    private Hashtable tasks = new Hashtable(); // scid -> Vector of RdScheduleTask
    private Vector scids = new Vector();        // 올라간 순서

    public RunTimeTaskManager() {
    }

    public synchronized void addTask(String scid, RdScheduleTask task) {
        Vector list = (Vector) tasks.get(scid);
        // An id enters scids only when its first task arrives, so the id list has no duplicates.
        if (list == null) {
            list = new Vector();
            tasks.put(scid, list);
            scids.add(scid);
        }
        list.add(task);
    }

    public synchronized void clearAllTaskes() {
        tasks.clear();
        scids.clear();
    }

    public synchronized String[] getScheduleIdList() {
        return (String[]) scids.toArray(new String[scids.size()]);
    }

    public synchronized ScheduleStatus[] getTaskes(String scid) {
        Vector list = (Vector) tasks.get(scid);
        if (list == null) {
            // An unknown id gives an empty array rather than null.
            return new ScheduleStatus[0];
        }
        ScheduleStatus[] ret = new ScheduleStatus[list.size()];
        for (int i = 0; i < ret.length; i++) {
            RdScheduleTask t = (RdScheduleTask) list.get(i);
            ret[i] = new ScheduleStatus(t.getScheduleId(), t.getScheduleName(), t.getTaskId(), t.getTime().longValue(),
                    t.getProcessStatus());
        }
        return ret;
    }

    /** taskid: 작업의 getTaskId() 값 */
    public synchronized String abortTask(String scid, String taskid) {
        Vector list = (Vector) tasks.get(scid);
        for (int i = 0; list != null && i < list.size(); i++) {
            RdScheduleTask t = (RdScheduleTask) list.get(i);
            // Compares the string form of getTaskId with taskid. Only the first match is stopped,
            // and it stays registered.
            if (t.getTaskId().toString().equals(taskid)) {
                t.abort();
                return "Task stopped (" + scid + ":" + taskid + ")";
            }
        }
        return "Task not found (" + scid + ":" + taskid + ")";
    }

    /** 스케줄의 끝나지 않은 작업을 모두 멈춘다 */
    public synchronized String abortSchdule(String scid) {
        Vector list = (Vector) tasks.get(scid);
        if (list == null) {
            return "Schedule not found (" + scid + ")";
        }
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            RdScheduleTask t = (RdScheduleTask) list.get(i);
            // Completed tasks are skipped and not counted, and stopped tasks stay in the list. Two
            // stopped tasks under id 7 give "Schedule stopped (7): 2 task(s)".
            if (!t.isComplete()) {
                t.abort();
                n++;
            }
        }
        return "Schedule stopped (" + scid + "): " + n + " task(s)";
    }
}
