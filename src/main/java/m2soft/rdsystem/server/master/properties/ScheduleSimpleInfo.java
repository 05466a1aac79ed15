/*
 * Short form of a schedule, as ScheduleManager.getScheduleSimpleInfos returns it: six Strings
 * fixed in the constructor and read through getters only.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class ScheduleSimpleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * type and mailSending stay Strings, so callers compare their text rather than an enum or
     * boolean.
     */
    private String id, name, path, outputFile, type, mailSending;

    public ScheduleSimpleInfo(String id, String name, String path, String outputFile, String type, String mailSending) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.outputFile = outputFile;
        this.type = type;
        this.mailSending = mailSending;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPath() { return path; }
    public String getOutputFile() { return outputFile; }
    public String getType() { return type; }
    public String getMailSending() { return mailSending; }
}
