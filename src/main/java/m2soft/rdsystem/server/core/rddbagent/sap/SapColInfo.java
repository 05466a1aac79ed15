package m2soft.rdsystem.server.core.rddbagent.sap;

/**
 * An SAP field as the designer sends it: name, type character (C, N, D, T, F, I, P, X, ...) and value.
 */
public class SapColInfo {
    private String colName;
    private char colType;
    private String paramValue;

    public SapColInfo(String colName, char colType, String paramValue) {
        this.colName = colName;
        this.colType = colType;
        this.paramValue = paramValue;
    }

    public String getColName() {
        return colName;
    }

    public char getColType() {
        return colType;
    }

    public String getParamValue() {
        return paramValue;
    }
}
