/*
 * Receives ScheduleStatusEvents through its single method, scheduleStarted.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface ScheduleStatusListener extends EventListener {

    public void scheduleStarted(ScheduleStatusEvent event) throws Exception;
}
