package m2soft.rdsystem.server.master.manager;

/** Master console access to its Impl; the console calls the Impl's public methods through MasterServer. */
public interface SessionManager {
}
