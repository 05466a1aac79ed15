/*
 * Serializable bean for one cache table entry. It holds an int type, a folder and a file name, a
 * query, date and update settings as Strings, field names and character data. There are no
 * constructor arguments, so every value starts as 0 or null and is set through its setter.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class CacheTable implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String folder, cacheFileName, query, startDate, updateOption, updateCycle, endDate;
    private String[] field;
    /**
     * Arrays are kept by reference: setField and setData store the caller's array, and the getters
     * return that same array.
     */
    private char[] data;

    public void setType(int type) { this.type = type; }
    public int getType() { return type; }
    public void setFolder(String folder) { this.folder = folder; }
    public String getFolder() { return folder; }
    public void setCacheFileName(String cacheFileName) { this.cacheFileName = cacheFileName; }
    public String getCacheFileName() { return cacheFileName; }
    public void setQuery(String query) { this.query = query; }
    public String getQuery() { return query; }
    /**
     * Dates and update settings stay Strings; nothing in the class parses or checks them.
     */
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getStartDate() { return startDate; }
    public void setUpdateOption(String updateOption) { this.updateOption = updateOption; }
    public String getUpdateOption() { return updateOption; }
    public void setUpdateCycle(String updateCycle) { this.updateCycle = updateCycle; }
    public String getUpdateCycle() { return updateCycle; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getEndDate() { return endDate; }
    public void setField(String[] field) { this.field = field; }
    public String[] getField() { return field; }
    public void setData(char[] data) { this.data = data; }
    public char[] getData() { return data; }
}
