/*
 * Thread meant to run as a shutdown hook: it releases the RdmrdDBAgent resources, then stops the
 * scheduler manager given at construction.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;

public class ShutdownHook extends Thread{
    RDScheduleMan sm;
    public ShutdownHook(RDScheduleMan sm)
    {
        this.sm=sm;
    }
    
    public void run()
    {
        RdmrdDBAgent.release();
        sm.stopServer();
    }
}
