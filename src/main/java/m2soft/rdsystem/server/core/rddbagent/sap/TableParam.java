package m2soft.rdsystem.server.core.rddbagent.sap;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An import table of an RFC call.
 * itable: <code>TABLE|FIELD|T|FIELD|T...</code> (the fields and their type characters);
 * idata: <code>TABLE{v1|v2{v1|v2</code> (each row after a '{', its values split by '|'; "~|~" would split
 * the request parameter itself).
 */
public class TableParam {
    private SapColInfo[] columns;
    private Vector rows = new Vector();

    public TableParam(String tableName, String itable, String idata) {
        StringTokenizer st = new StringTokenizer(itable.substring(itable.indexOf(RDSAPAgent.TABLE_COLUMN_DELIMETER) + 1), RDSAPAgent.TABLE_COLUMN_DELIMETER);
        columns = new SapColInfo[st.countTokens() / 2];
        for (int i = 0; i < columns.length; i++)
            columns[i] = new SapColInfo(st.nextToken(), st.nextToken().charAt(0), "");

        String data = idata.substring(idata.indexOf(RDSAPAgent.FIELDS_INFO_START_SEPERATOR) + 1);
        StringTokenizer rowst = new StringTokenizer(data, RDSAPAgent.FIELDS_INFO_END_SEPERATOR);
        while (rowst.hasMoreTokens()) {
            String[] t = rowst.nextToken().split("\\" + RDSAPAgent.TABLE_COLUMN_DELIMETER, -1);
            String[] values = new String[columns.length];
            for (int i = 0; i < values.length; i++)
                values[i] = i < t.length ? t[i] : "";
            rows.add(values);
        }
    }

    public int getNumRows() {
        return rows.size();
    }

    public Vector getRows() {
        return rows;
    }

    public SapColInfo[] getColumnInfos() {
        return columns;
    }

    public int getNumFields() {
        return columns.length;
    }
}
