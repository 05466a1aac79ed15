/*
 * Checked exception whose message names the service and the JDBC driver the scheduler cannot
 * handle.
 */
package m2soft.rdsystem.server.core.rdscheduler;

/**
 * 스케줄러가 지원하지 않는 JDBC 드라이버의 서비스.
 */
public class UnsupportedDBException extends Exception {
    public UnsupportedDBException(String servicename, String driverName) {
        super("The scheduler does not support the database of service " + servicename + " (driver: " + driverName + ")");
    }
}
