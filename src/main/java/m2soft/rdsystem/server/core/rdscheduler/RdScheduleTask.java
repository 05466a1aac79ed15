/*
 * Runs one scheduled report job on a Timer thread and tracks it in the schedulelist row keyed by
 * scid and scheduledate. run first marks that row as started; only when that update changes at
 * least one row does it build the data file through GenMrdData and then write either the created
 * file name or an error message back to the row. abort may be called from another thread: it stops
 * the generator that run created, cancels the timer task and sets the flags. getProcessStatus
 * turns the processing, complete and abort flags into the status constants defined in
 * RDScheduleMan.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.RdFileLogger;

/**
 * Timer task that runs one scheduled report job and records its
 * progress in the schedulelist table.
 */
class RdScheduleTask extends TimerTask
{
    /**
     * Schedule parameters of this job
     */
    private ScheduleParam scParam;

    /**
     * Generator of the report data file, created when the job runs
     */
    private GenMrdData scmrd = null;

    /**
     * Job logger
     */
    private RdFileLogger logger  = null;

    /**
     * Boxed time given at construction; getTaskId returns it, so it serves as this task's id.
     */
    private Long time;
    /**
     * True only while run is executing, from its first statement to its last.
     */
    private boolean processing = false;
    private boolean abort = false;
    /**
     * May start true when the constructor is given true; otherwise set at the end of run or by
     * abort.
     */
    private boolean complete = false;


    /**
     * Constructor
     * @param _scParam ScheduleParam object
     * @param _logger RdFileLogger object
     * @param _time time value used as the task id
     * @param _complete initial completion state
     */
    RdScheduleTask(ScheduleParam _scParam,
                   RdFileLogger _logger,
                   long _time,
                   boolean _complete)
    {
        super();
        this.scParam = _scParam;
        this.logger = _logger;
        // Boxed once here, so getTime and getTaskId hand back the same Long object on each call.
        this.time = new Long(_time);
        this.complete = _complete;
    }

    public String getScheduleName()
    {
        return scParam.scname;
    }


    public int getScheduleId()
    {
        return scParam.scid;
    }

    public Long getTaskId()
    {
        return getTime();
    }

    public long getExcutionTime()
    {
        // TimerTask gives the scheduled time of the most recent actual execution; its value is
        // undefined before the first execution starts.
        return scheduledExecutionTime();
    }

    public boolean isComplete()
    {
        return complete;
    }

    public Long getTime()
    {
        return time;
    }

    /**
     * Aborts the data generation if running, cancels the task and marks it as aborted and complete.
     */
    public void abort()
    {
        // scmrd is only assigned inside run, so before generation begins there is nothing to stop
        // and only the flags change.
        if (scmrd != null)
        {
            scmrd.abort();
        }

        // TimerTask.cancel prevents pending executions but does not interrupt a run that is
        // already in progress.
        this.cancel();

        abort = true;
        complete = true;
    }


    public int getProcessStatus()
    {
        // abort is checked first, so it overrides the other two flags; when no branch below
        // matches, ret stays 0.
        int ret = 0;
        if (abort)
        {
            return RDScheduleMan.SCHEDULE_TASK_STATUS_ABORT;
        }
        if (processing == false && complete == false)
        {
            ret = RDScheduleMan.SCHEDULE_TASK_STATUS_READY;
        }
        else if (processing == true && complete == false)
        {
            ret = RDScheduleMan.SCHEDULE_TASK_STATUS_PROCESSING;
        }
        else if (processing == false && complete == true)
        {
            ret = RDScheduleMan.SCHEDULE_TASK_STATUS_COMPLETE;
        }
        return ret;
    }

    /**
     * Runs the job: marks it as started, generates the data file and stores the result.
     */
    public void run()
    {
        processing = true;

        // sccomplete = 2 marks the row as started; the failure path below reuses 2 when generation
        // was aborted.
        String jobstartupdateString = "update schedulelist set sccomplete = 2, jobstartdate = ? where scid = ? and scheduledate = ?";
        RdmrdDBAgent agents = null ;
        RDJDBCHelper myhelpers = null ;
        // Stays 0 if the agent, the helper or the update fails, which skips generation further
        // down.
        int update_row_count = 0 ;

        try
        {

            agents = new RdmrdDBAgent(scParam.servicename,logger);
            myhelpers = agents.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);

            if(myhelpers!=null)
            {

                myhelpers.select(jobstartupdateString);

                // Timestamp in year-to-second form yyyyMMddHHmmss, fourteen digits with no
                // separators.
                myhelpers.setString(1, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) );
                myhelpers.setInt(2, scParam.scid);
                myhelpers.setString(3, scParam.sdate);
                update_row_count = myhelpers.executeUpdate();

            }
        }
        catch(java.lang.Throwable e)
        {
            // Throwable is caught so even errors are only logged and run still reaches the final
            // log and flag updates.
            RdLog.Log( this.getClass().getName(),"RdScheduleTask_runstart()",e,0);
        }
        finally
        {
            // Closing in finally releases the helper and connection whether or not the update
            // succeeded; close failures are ignored.
            if(myhelpers!=null) try{myhelpers.close();myhelpers = null;}catch(Exception f){}
            if(agents!=null) agents.disconnect() ;
        }


        // A count of 0 means no row matched scid and sdate or the start update failed; the job is
        // then not generated but is still marked complete at the end.
        if(update_row_count > 0)
        {
            try
            {
                String errmsg="";
                if (logger != null)
                {
                    logger.log(Message.get("RdScheduleTask_run_05")
                               + " (" + scParam.scname + "- id:" + scParam.scid + ") -- " + scParam.reportfilename);
                }

                // Stored in the field before process is called, so abort on another thread can
                // reach the running generator.
                scmrd = new GenMrdData(scParam, logger);
                scmrd.process();

                String updateString="update schedulelist set sccomplete = 1,completedate =?,etc=? where scid = ? and scheduledate = ?";

                // On success the existing etc value is read first so the new file name can be
                // appended to it rather than replacing it.
                if (scmrd.isSuccessMrdDatafile() == true)   //success mrd create
                {
                    RdmrdDBAgent agent  = null ;
                    RDJDBCHelper myhelper = null ;
                    RDJDBCHelper select_helper = null ;
                    String before_etc_data = "";

                    try
                    {
                        agent = new RdmrdDBAgent(scParam.servicename,logger);
                        myhelper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
                        select_helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
                        if(select_helper != null)
                        {
                            String before_etc_sql = "select etc from schedulelist where scid = ? and scheduledate = ?";
                            select_helper.select(before_etc_sql);
                            select_helper.setInt(1, scParam.scid);
                            select_helper.setString(2, scParam.sdate);
                            select_helper.execute();
                            // If several rows match, the last etc value read is the one kept.
                            while (select_helper.next() )
                            {
                                before_etc_data = select_helper.getString(1);
                            }
                        }
                        if(myhelper!=null)
                        {
                            myhelper.select(updateString);
                            myhelper.setString(1, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) );
                            // append the created file name to the existing etc value
                            if (before_etc_data != null) {
                                before_etc_data = before_etc_data.trim();
                                myhelper.setString(2, before_etc_data + ":" + scParam.real_create_filename+":");
                            } else {
                                myhelper.setString(2, ":" + scParam.real_create_filename+":");
                            }
                            myhelper.setInt(3, scParam.scid);
                            myhelper.setString(4, scParam.sdate);
                            myhelper.executeUpdate();
                        }
                    }
                    catch(Exception e)
                    {
                        RdLog.Log( this.getClass().getName(),"RdScheduleTask_run()",e,0);
                        logger.log( e , e.getMessage());
                    }
                    finally
                    {
                        if(myhelper!=null) try{myhelper.close();}catch(Exception f){}
                        if(select_helper!=null) try{select_helper.close();}catch(Exception f){}

                        if(agent!=null) agent.disconnect() ;
                    }

                }

                else //mrd error
                {
                    // An empty error string is replaced with a default message so etc always
                    // records a reason for the failure.
                    errmsg = scmrd.getErrString();

                    if (errmsg.equals("")) //if empty
                    {
                        errmsg = "Data file creation failed";
                    }

                    String jobFailQuery = "update schedulelist set sccomplete = 1,completedate =?,etc=? where scid = ? and scheduledate = ?";
                    // An aborted generation leaves sccomplete at 2 instead of setting it to 1,
                    // while still writing the completion date and message.
                    if(scmrd.wasAbort()){
                        jobFailQuery= "update schedulelist set sccomplete = 2,completedate =?,etc=? where scid = ? and scheduledate = ?";
                    }


                    try
                    {
                        // Opens a new agent and helper in the variables reused from the start
                        // step, which were already closed there.
                        agents = new RdmrdDBAgent(scParam.servicename,logger);
                        myhelpers = agents.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);

                        if(myhelpers!=null)
                        {
                            myhelpers.select(jobFailQuery);

                            myhelpers.setString(1, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                            myhelpers.setString(2, errmsg);
                            myhelpers.setInt(3, scParam.scid);
                            myhelpers.setString(4, scParam.sdate);
                            myhelpers.executeUpdate();

                        }
                    }
                    catch(java.lang.Exception e)
                    {
                        RdLog.Log( this.getClass().getName(),"RdScheduleTask_runstart()",e,0);
                    }
                    finally
                    {
                        if(myhelpers!=null) try{myhelpers.close();myhelpers = null;}catch(Exception f){}
                        if(agents!=null) agents.disconnect() ;
                    }
                }
            }
            catch(java.lang.Throwable t)
            {
                if (logger != null)
                {
                    logger.log(t, t.getMessage());
                }

                RdLog.Log( this.getClass().getName(),"RdScheduleTask_run()",t,0);
            }
        }

        if (logger != null)
        {
            logger.log(Message.get("RdScheduleTask_run_06") + " (" +
                       scParam.scname + "- id:" + scParam.scid +
                       ") -- " + scParam.reportfilename);
        }

        // No path in run returns early, so processing is always cleared and complete always set,
        // whether the job succeeded, failed or was skipped.
        processing = false;
        complete = true;
    }
}//class RdScheduleTask
