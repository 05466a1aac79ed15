/*
 * On startMonitoring, reads server.servicename, collects the schedule ids loaded in the running
 * scheduler, and reads every schedule row in scid order. For each row it sends one
 * ScheduleStatusEvent to the listener through scheduleStarted, with started set to true when that
 * scid is loaded. Errors are logged, not thrown, and stopMonitoring does nothing.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.event.ScheduleStatusEvent;
import m2soft.rdsystem.server.master.event.ScheduleStatusListener;
import m2soft.rdsystem.server.master.manager.ScheduleStatusManager;

/**
 * 모니터링을 시작한 관리 화면에 스케줄마다 하나씩 상태 이벤트를 보낸다
 * (started: 스케줄러에 그 스케줄의 작업이 올라가 있는지).
 */
public class ScheduleStatusManagerImpl implements ScheduleStatusManager {

    public ScheduleStatusManagerImpl() {
    }

    public void startMonitoring(ScheduleStatusListener listener) {
        String servicename = RdPropertyManager.getInstance().getProperty("server.servicename", "");
        RdmrdDBAgent agent = null;
        RDJDBCHelper helper = null;
        try {
            // If the scheduler is missing or not running, the list stays empty and every event has
            // started set to false.
            String[] loaded = new String[0];
            RDScheduleMan scman = AgentProcess.getScheduleServer();
            if (scman != null && RDScheduleMan.isRunning()) {
                loaded = scman.getTaskManager().getScheduleIdList();
            }
            agent = AddscheduleForDemon.connect(servicename);
            helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
            helper.select("select scid, scname, reportfilename, ocxhtmname, parameters, owner, start_yyyy, start_mm,"
                    + " start_dd, start_hh, launch_type from " + AddscheduleForDemon.tableName(agent) + " order by scid");
            helper.execute();
            while (helper.next()) {
                // The int scid is turned into text, for example 7 becomes "7", because the loaded
                // ids are compared as strings.
                String scid = String.valueOf(helper.getInt(1));
                boolean started = java.util.Arrays.asList(loaded).contains(scid);
                // The event gets columns 2 to 11 in select order, from scname through launch_type,
                // plus an empty Properties.
                listener.scheduleStarted(new ScheduleStatusEvent(this, started, scid, helper.getString(2),
                        helper.getString(3), helper.getString(4), helper.getString(5), helper.getString(6),
                        helper.getString(7), helper.getString(8), helper.getString(9), helper.getString(10),
                        helper.getString(11), new Properties()));
            }
        } catch (Exception e) {
            // Events sent before a failure stay delivered, and the rest of the rows are not sent.
            RdLogManager.getInstance().getErrorLog().log(getClass().getName(), "startMonitoring", e, 0);
        } finally {
            if (helper != null) {
                try { helper.close(); } catch (Exception ignore) {}
            }
            // agent is null when connect threw, because connect has already disconnected its own
            // agent.
            if (agent != null) {
                agent.disconnect();
            }
        }
    }

    public void stopMonitoring(ScheduleStatusListener listener) {
    }
}
