package m2soft.rdsystem.server.core.batchjob;

import m2soft.rdsystem.server.master.manager.JobManager;

/** Gives the server's one job manager (MasterBase hands it to the master console). */
public class JobManagerFactory {

    private static final JobManager jobManager = new JobManager() {};

    public static JobManager getJobManager() {
        return jobManager;
    }
}
