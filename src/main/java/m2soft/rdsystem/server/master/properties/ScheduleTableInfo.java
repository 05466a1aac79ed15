/*
 * Pairs a table name with a row count captured when the object was built; with no setters, the
 * count never changes afterward.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class ScheduleTableInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private int rowCount;

    public ScheduleTableInfo(String tableName, int rowCount) {
        this.tableName = tableName;
        this.rowCount = rowCount;
    }

    public String getTableName() { return tableName; }
    public int getRowCount() { return rowCount; }
}
