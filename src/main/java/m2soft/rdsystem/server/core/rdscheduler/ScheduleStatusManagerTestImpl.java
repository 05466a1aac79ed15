/*
 * Implements ScheduleStatusManager by feeding a listener with ScheduleStatusEvents.
 * startMonitoring stores the listener, sends one scheduleStarted event per schedule from the
 * parallel lists in RDScheduleMan, and then starts a thread that sends a generated event every
 * five seconds. stopMonitoring clears the listener, and the thread ends the next time it sees it
 * empty.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Properties;
import java.util.Vector;

import m2soft.rdsystem.server.master.event.ScheduleStatusEvent;
import m2soft.rdsystem.server.master.event.ScheduleStatusListener;
import m2soft.rdsystem.server.master.manager.ScheduleStatusManager;

public class ScheduleStatusManagerTestImpl implements ScheduleStatusManager, Runnable{
    /**
     * Static switch that gates all console output in this class.
     */
    public static boolean debug = false;
    ScheduleStatusListener listener = null;
    private int counter =0;
    /**
     * One empty Properties object shared by every event that run sends.
     */
    private Properties p = null;

    public ScheduleStatusManagerTestImpl() {
        if(debug)System.out.println("test 용 ScheduleStatusManagerTestImpl 생성됨. comment out in MasterService");
        p = new Properties();
    }

    public void startMonitoring(ScheduleStatusListener listener){
        this.listener = listener;
        Thread t = new Thread(this);
        // setData runs on the caller's thread before the loop thread starts, so the events for
        // listed schedules go out first.
        setData();
        t.start();
    }

    public void setData(){

        // The five Vectors are read as parallel lists by index i, sized by scnameList, with each
        // element cast to String; an exception stops the remaining events and is only printed.
        Vector scidList = RDScheduleMan.getScidList();
        Vector scnameList = RDScheduleMan.getScnameList();
        Vector reportfilenameList = RDScheduleMan.getReportfilenameList();
        Vector ownerList = RDScheduleMan.getOwnerList();
        Vector launch_typeList = RDScheduleMan.getLaunch_typeList();

        try{
            if (listener != null){
                for(int i=0; i<scnameList.size(); i++) {
                    String scid = (String) scidList.elementAt(i);
                    String scname = (String) scnameList.elementAt(i);
                    String reportfilename = (String) reportfilenameList.elementAt(i);
                    String owner = (String) ownerList.elementAt(i);
                    String launch_type = (String) launch_typeList.elementAt(i);

                    Properties p = new Properties();
                    ScheduleStatusEvent event = new ScheduleStatusEvent(this, true, scid, scname, reportfilename, "","",owner, "", "", "", "", launch_type, p);
                    listener.scheduleStarted(event);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void stopMonitoring(ScheduleStatusListener listener) {
        // The argument is not checked; whatever listener is registered is cleared.
        this.listener = null;
    }

    public void run(){
        if(debug)System.out.println(">>Start Schedule Status Manager");
        boolean in = false;

        // At most 10000 events, each followed by a 5000 ms sleep, so the thread runs for up to
        // about 50000 seconds.
        for(int i=0; i<10000; i++){
            if(debug){
                System.out.println("ScheduleStatusManagerTestImpl thread ");
                System.out.println("free: " + Runtime.getRuntime().freeMemory());
            }

            try{
                if (listener != null){
                    // counter is kept across iterations, so the generated event names run test1,
                    // test2 and so on.
                    counter++;
                    ScheduleStatusEvent event = new ScheduleStatusEvent(this, true, "",
                                                    "test"+counter,"D:/Msbdp/RdAgentDemonForJava/RDServer/reports/mrd/view.mrd",
                                                    "admin/test", "/p","admin", "2004", "8", "11", "13", "once", p);
                    listener.scheduleStarted(event);
                    if(debug)System.out.println("ScheduleStatusManagerTestImpl sleep after " + i);
                    Thread.sleep(5000);
                }else{
                    if(debug)System.out.println("ScheduleStatusManagerTestImpl listener is null ");
                    // The listener is checked only after each sleep, so stopping can take up to
                    // five seconds to end the thread.
                    break;
                }
            }catch(Exception e){
                e.printStackTrace();
                // Any exception, including an interrupt during sleep, ends the thread after its
                // stack trace is printed.
                break;
            }
        }
    }
}
