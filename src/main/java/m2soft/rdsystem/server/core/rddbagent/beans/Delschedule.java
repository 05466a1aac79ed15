/*
 * Deletes one schedule by scid. It connects through AddscheduleForDemon.connect, deletes the
 * scid's schedulelist rows, and then deletes the row in the table that tableName chooses. It
 * returns "1" even when no row matched. Failures after connecting are logged and returned as "0|"
 * plus the message; a failed connection is thrown instead.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * 스케줄 하나를 지운다 (schedule 행과 그 schedulelist 행들).
 */
public class Delschedule {
    private String servicename;
    private String scid;

    public Delschedule(String servicename, String scid) {
        this.servicename = servicename;
        this.scid = scid;
    }

    /** 성공하면 "1", 실패하면 "0|사유" */
    public String DelList() throws Exception {
        RdmrdDBAgent agent = AddscheduleForDemon.connect(servicename);
        RDJDBCHelper helper = null;
        try {
            // scid must be integer text, and surrounding spaces are allowed.
            int id = Integer.parseInt(scid.trim());
            // The list rows are deleted first. If the second delete fails, those list rows are
            // already gone.
            String[] tables = {"schedulelist", AddscheduleForDemon.tableName(agent)};
            for (int i = 0; i < tables.length; i++) {
                helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
                helper.select("delete from " + tables[i] + " where scid = ?");
                helper.setInt(1, id);
                helper.executeUpdate();
                helper.close();
                // The helper is set to null so that finally does not close it again.
                helper = null;
            }
            return "1";
        } catch (Exception e) {
            RdLogManager.getInstance().getScheduleLog().log(e, "Delschedule: " + e.toString());
            return "0|" + e.getMessage();
        } finally {
            if (helper != null) {
                try { helper.close(); } catch (Exception ignore) {}
            }
            agent.disconnect();
        }
    }
}
