/*
 * Serializable snapshot of one task, built once with five values and read through getters only.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/** One running or waiting task of a schedule. */
public class ScheduleStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the schedule id as an int, while ScheduleManager passes scid and taskid as Strings, so
     * callers convert between them.
     */
    private int scheduleId;
    private String scheduleName;
    /**
     * A boxed Long, so unlike the primitive executionTime it can be null.
     */
    private Long taskId;
    private long executionTime;
    private int processStatus;

    public ScheduleStatus(int scheduleId, String scheduleName, Long taskId, long executionTime, int processStatus) {
        this.scheduleId = scheduleId;
        this.scheduleName = scheduleName;
        this.taskId = taskId;
        this.executionTime = executionTime;
        this.processStatus = processStatus;
    }

    public int getScheduleId() { return scheduleId; }
    public String getScheduleName() { return scheduleName; }
    public Long getTaskId() { return taskId; }
    public long getExecutionTime() { return executionTime; }
    public int getProcessStatus() { return processStatus; }
}
