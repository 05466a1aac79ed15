/*
 * Serializable type with no fields; ScheduleManager.getMrdList returns arrays of it.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

public class MrdInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
