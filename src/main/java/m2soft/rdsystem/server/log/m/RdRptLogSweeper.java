/*
 * Background thread that rotates the monitoring log. At each interval it scans the log's
 * directory, and when the file named by log.moniteringlogfile reaches the configured size it
 * copies the file to a numbered sibling (name_1, name_2, ...) and deletes the original. The
 * constructor starts the thread at once. The loop runs while the static thisThread still refers to
 * this sweeper, so sweeperStop or finalize ends it.
 */
package m2soft.rdsystem.server.log.m;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.UC;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public class RdRptLogSweeper extends Thread{
    /**
     * Milliseconds between scans; 3600000 is one hour. The field is static, so the constructor or
     * setInterval changes it for every sweeper, and a change takes effect after the current sleep.
     */
    private static long interval=3600000;
    private Thread RdRptLogSweeper;
    private static Thread thisThread=null;
     private static File mlogf=null;
    /**
     * Suffix for the next rotated copy, shared by all sweepers; it starts at 1 and counts up on
     * each rotation.
     */
    private static int MaxFileNum=1;

    static {
    	// When the path is missing, mlogf stays null and run returns at once without looping.
    	String moniterlogfile=RdMs.getUcPath();
    	if(moniterlogfile!=null){
    		mlogf=new File(moniterlogfile);
    	}
    	else{
            System.out.println("Not found "+"\"log.moniteringlogfile\" key in "+RDUtil.getLogPropPath());
    	}
    }


    public RdRptLogSweeper(long intval) {
        super("RDServer RdRptLogSweeper");
        interval = intval;
        RdRptLogSweeper = this;
        this.start();
    }

    public void run(){
        thisThread = Thread.currentThread();
        if(mlogf!=null){
            String mlogDir=(mlogf.getParent());
            int rday=0, maxsize=0;

            // rday is only tested for being positive, as an on/off switch; maxsize is in
            // megabytes.
            rday = LogPropertyManager.getInstance().getInt("log.moniteringlogfileRemoveInterval");
            maxsize = LogPropertyManager.getInstance().getInt("log.moniteringlogfileMaxsize");
            int maxfileNum = LogPropertyManager.getInstance().getInt("log.moniteringlogfileMaxFileNum");
            String lfile=LogPropertyManager.getInstance().getProperty("log.moniteringlogfile");
            if(lfile!=null){
            	lfile=(new File(lfile)).getName();
            }

            Server.debugPrint("RDServer : Monitering Log sweeper Start...");
            while(thisThread==RdRptLogSweeper){
                if(rday>0){
                    String[] fss=new File(mlogDir).list();
                    if(fss!=null){
                        File[] fs=new File[fss.length];
                        for(int j=0;j<fss.length;j++){
                            fs[j]=new File(mlogDir+"/"+fss[j]);
                        }
                        for(int i=0;i<fs.length;i++){


                            if(fs[i].getName().equals(lfile)){
                                // Integer division truncates: with maxsize 5, a 5767168-byte file
                                // gives 5 and is rotated, while a 5242879-byte file gives 4 and is
                                // not. A maxsize of 0 rotates on every scan.
                                if(fs[i].length()/1024/1024 >= (maxsize)){
                                    try {
                                        // Example with a maximum of 3: after name_3 is written the
                                        // counter is 4, so the next rotation deletes name_4,
                                        // resets to 1 and overwrites name_1.
                                        if(MaxFileNum>maxfileNum){
                                            (new File(fs[i].getParent(),fs[i].getName() + "_"+MaxFileNum)).delete();
                                            MaxFileNum=1;
                                        }

                                        UC.closeUcLog(); // the monitoring log is reopened after the move
                                        byte[] b = new byte[4096];
                                        int rsize = -1;
                                        FileOutputStream out = new FileOutputStream(fs[i].getAbsolutePath() + "_"+MaxFileNum);
                                        FileInputStream in = new FileInputStream(fs[i]);

                                        while((rsize=in.read(b))!=-1){
                                            out.write(b,0,rsize);
                                        }
                                        out.flush();
                                        out.close();
                                        in.close();

                                        MaxFileNum++;
                                        fs[i].delete();
                                    }catch (Throwable ioe) {
                                        ioe.printStackTrace();
                                    }
                                }


                            }
                        }
                    }
                }
                // The loop condition is checked only after waking, so a stop takes effect up to
                // one interval later.
                try{ Thread.sleep(interval);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clearing thisThread makes the run loop exit at its next check.
     */
    public static void sweeperStop(){
        if(thisThread!=null){
            thisThread=null;
            Server.debugPrint("RDServer : Monitering Log sweeper Stop...");

            UC.closeUcLog();

        }
    }

    public static void setInterval(long v){
        interval=v;
    }


    protected void finalize() throws Throwable {
        thisThread=null;
    }
}
