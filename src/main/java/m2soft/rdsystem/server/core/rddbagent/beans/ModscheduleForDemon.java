/*
 * Changes a schedule in place under the same scid. It updates all COLUMNS of the row, deletes the
 * schedulelist rows that have not run (sccomplete = 0), reads the dates still left, and inserts
 * only the newly generated dates that are not among them. It returns "1" or "0|message"; a failed
 * connection is thrown.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;

/**
 * 스케줄을 고친다: schedule 행을 바꾸고, 아직 실행되지 않은 (sccomplete = 0) schedulelist 행을
 * 새 실행 일시들로 바꾼다. 이미 실행된 행은 남긴다.
 */
public class ModscheduleForDemon {
    private ScheduleInfo info;
    private String servicename;

    public ModscheduleForDemon(ScheduleInfo info, String servicename) {
        this.info = info;
        this.servicename = servicename;
    }

    /** 성공하면 "1", 실패하면 "0|사유" */
    public String ModList() throws Exception {
        RdmrdDBAgent agent = AddscheduleForDemon.connect(servicename);
        RDJDBCHelper helper = null;
        try {
            // The scid comes from info. If it is not numeric, the call returns "0|" before
            // anything is updated.
            int scid = Integer.parseInt(info.getScid().trim());
            String[] v = AddscheduleForDemon.values(info);
            Vector dates = AddscheduleForDemon.makeDates(v);
            StringBuffer sql = new StringBuffer("update " + AddscheduleForDemon.tableName(agent) + " set ");
            for (int i = 0; i < AddscheduleForDemon.COLUMNS.length; i++) {
                // This builds "col=?,col=?..." in COLUMNS order, so v[i] binds to parameter i+1.
                sql.append(i == 0 ? "" : ",").append(AddscheduleForDemon.COLUMNS[i]).append("=?");
            }
            helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
            helper.select(sql.append(" where scid = ?").toString());
            for (int i = 0; i < v.length; i++) {
                helper.setString(i + 1, v[i]);
            }
            // The scid binds to parameter 32, the marker after the 31 column values.
            helper.setInt(v.length + 1, scid);
            helper.executeUpdate();
            helper.close();

            helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
            // This delete must come before the select, so that done holds only dates whose
            // sccomplete is not 0.
            helper.select("delete from schedulelist where scid = ? and sccomplete = 0");
            helper.setInt(1, scid);
            helper.executeUpdate();
            helper.close();

            Vector done = new Vector();
            helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
            helper.select("select scheduledate from schedulelist where scid = ?");
            helper.setInt(1, scid);
            helper.execute();
            while (helper.next()) {
                // Stored dates are trimmed so that a value with trailing spaces still equals a
                // generated date in insertDates.
                done.add(helper.getString(1).trim());
            }
            helper.close();
            helper = null;
            AddscheduleForDemon.insertDates(agent, scid, dates, done);
            return "1";
        } catch (Exception e) {
            RdLogManager.getInstance().getScheduleLog().log(e, "ModscheduleForDemon: " + e.toString());
            return "0|" + e.getMessage();
        } finally {
            if (helper != null) {
                try { helper.close(); } catch (Exception ignore) {}
            }
            agent.disconnect();
        }
    }
}
