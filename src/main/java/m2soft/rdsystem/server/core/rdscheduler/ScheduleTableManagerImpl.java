/*
 * Counts rows in the scheduler tables and clears or drops them. Each statement opens its own
 * connection to the service named by server.servicename and releases it before returning. Errors
 * are turned into a count of -1 or a failed CommandResult instead of being thrown.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.manager.ScheduleTableManager;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;

/**
 * 관리 화면의 스케줄 테이블 관리: 스케줄러 테이블 5개의 행 수를 알리고, 비우거나 지운다.
 */
public class ScheduleTableManagerImpl implements ScheduleTableManager {
    /**
     * Names are held in upper case, while the SQL uses their lower-case form.
     */
    static final String[] TABLES = {"SCDIRECTORY", "SCFILEDESC", "SCHEDULE", "SCHEDULELIST", "SCUSER"};

    public ScheduleTableManagerImpl() {
    }

    /** 테이블마다 이름과 행 수 (테이블이 없으면 -1) */
    public ScheduleTableInfo[] getScheduleTableInfos() {
        ScheduleTableInfo[] ret = new ScheduleTableInfo[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            int count = -1;
            try {
                // The count is read as text from the first column and then parsed; any exception,
                // whether from the query or from a failed connection, leaves -1.
                count = Integer.parseInt(run("select count(*) from " + TABLES[i].toLowerCase(), true));
            } catch (Exception e) {
                // 테이블이 없다
            }
            ret[i] = new ScheduleTableInfo(TABLES[i], count);
        }
        return ret;
    }

    /** 테이블의 행을 모두 지운다 */
    public CommandResult clearTable(String table) {
        return command(table, "delete from ");
    }

    /** 테이블을 없앤다 */
    public CommandResult deleteTable(String table) {
        return command(table, "drop table ");
    }

    private CommandResult command(String table, String sql) {
        // The table name is concatenated into the SQL, so only listed names, matched
        // case-insensitively, reach run: "schedule" passes and runs "delete from schedule".
        if (table == null || !java.util.Arrays.asList(TABLES).contains(table.toUpperCase())) {
            return new CommandResult(false, "Not a scheduler table: " + table);
        }
        try {
            run(sql + table.toLowerCase(), false);
            // On success, the message is the statement text that was run.
            return new CommandResult(true, sql + table.toLowerCase());
        } catch (Exception e) {
            RdLogManager.getInstance().getScheduleLog().log(e, e.toString());
            return new CommandResult(false, e.toString());
        }
    }

    private String run(String sql, boolean query) throws Exception {
        // An unset service name becomes "".
        String servicename = RdPropertyManager.getInstance().getProperty("server.servicename", "");
        RdmrdDBAgent agent = new RdmrdDBAgent(servicename, RdLogManager.getInstance().getScheduleLog());
        RDJDBCHelper helper = null;
        try {
            // The finally block closes the helper and then disconnects, even when the statement
            // fails; close errors are swallowed so that disconnect still runs.
            helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
            if (helper == null) {
                throw new Exception(servicename + " connection failed");
            }
            helper.select(sql);
            if (!query) {
                helper.executeUpdate();
                return "";
            }
            helper.execute();
            // Only the first column of the first row is read, which is enough for a count(*)
            // query.
            helper.next();
            return helper.getString(1);
        } finally {
            if (helper != null) {
                try { helper.close(); } catch (Exception ignore) {}
            }
            agent.disconnect();
        }
    }
}
