/*
 * Pairs startMonitoring and stopMonitoring around one ScheduleStatusListener type; either call may
 * throw Exception.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.ScheduleStatusListener;

public interface ScheduleStatusManager {

    public void startMonitoring(ScheduleStatusListener listener) throws Exception;

    public void stopMonitoring(ScheduleStatusListener listener) throws Exception;
}
