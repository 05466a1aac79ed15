/*
 * Copies files out of backup folders named by 14-digit numbers under a configured update path and
 * reports progress. The constructor reads the update path and folder limit from the backup
 * properties and creates the path. getRollBackList finds the folders, and initRollBack(String)
 * gathers every file under one of them into the shared list. The set* methods pick a destination
 * mode, then rollBackStart(i) copies entry i through copyFile, which updates the byte counters
 * read by the size getters. initRollBack(String) must run before rollBackStart or
 * getRollBackDestFileName, because both index into list.
 */
package m2soft.rdsystem.server.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.UpdataBackupPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

public class RollBack extends Backup{

    /**
     * Number of files gathered by the last initRollBack(String). getFailFileEtc compares it with
     * rollbackfilenum.
     */
    public int filenum = 0;
    /**
     * Grows with each setRollBackTotalSize call and is never reset in this class.
     */
    public long totalrbfilesize=0;  
    /**
     * Bytes of the file being copied now, read from its length on disk. copyFile sets it back to 0
     * once that file is done.
     */
    public long downprocessrbfilesize=0;
    public long downrbfilesize = 0;
    public boolean rbcomplete = false;

    /**
     * Starts from the Backup default and is replaced by update.maxdirectory in initRollBack().
     */
    int MAXBACKUPFOLDER = Backup.MAXBACKUPFOLDER;
    /**
     * Counts down in rollBackStart. When it reaches 0 or below, rollbacksuccess is set.
     */
    int rollbackfilenum;
    int intnumber = 0;

    String prop_rdpath = "";
    String returnmessage = "";
    String lastmessage = "";
    String rollbackdestfilename="";
    String backupdest = "";
    String rollbackdest = "";
    String rollbackAppDest = "";
    boolean rollbacksuccess = false;
    /**
     * The mode flags are set by their setters and never cleared here. The copy methods test backup
     * first, then rollback, then rollbackApp, so the first flag set wins.
     */
    boolean backup = false;
    boolean rollback = false;
    boolean rollbackApp = false;
    /**
     * Holds the full path strings of the files. initRollBack(String) replaces it.
     */
    Vector  list = new Vector();    
    LocalInfo li = null;

    UpdataBackupPropertyManager updataBackupPropertyManager;

    public RollBack() throws FileNotFoundException, Exception
    {   
        initRollBack();
    }

    public void initRollBack()
    {   
    	try
    	{
    		// If no instance exists, it is initialised from the configured properties path and
    		// fetched again. Exceptions here are only printed.
    		updataBackupPropertyManager = UpdataBackupPropertyManager.getInstance();
    		
    		if(updataBackupPropertyManager == null)
    		{
    			UpdataBackupPropertyManager.init(RDUtil.getUpdateBackupPropPath());
    			updataBackupPropertyManager = UpdataBackupPropertyManager.getInstance();
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}   	

        prop_rdpath = updataBackupPropertyManager.getProperty("update.path");

        // Creates the update folder, so getRollBackList lists an existing directory.
        File file = new File(prop_rdpath);
        if(!file.exists())
            file.mkdirs();

        // parseInt throws NumberFormatException if update.maxdirectory is missing or not numeric.
        MAXBACKUPFOLDER = Integer.parseInt(updataBackupPropertyManager.getProperty("update.maxdirectory"));
    }

    public void setBackup(String s)
    {
        backup = true;
        backupdest = s;        
    }

    public void setBackupRollback(String s)
    {
        rollback = true;
        rollbackdest = s;
    }

    public void setRollbackApp(String s)
    {
        rollbackApp = true;        
        rollbackAppDest = s;
    }

    public void setProp_Rdpath(String s)
    {
        prop_rdpath = s;
    }

    public String getProp_Rdpath()
    {
        return prop_rdpath;
    }

    public boolean getRbcomplete()
    {
        return rbcomplete;
    }

    public void setRbcomplete(boolean rbc)
    {
        rbcomplete = rbc;
    }    

    /**
     * One pass counts the matching names and a second pass fills dlist, so the array fits exactly.
     * For entries "12345678901234", "tmp" and "123", only the first is kept. If file.list()
     * returns null, the exception is caught and logged, and null is returned.
     */
    public String[] getRollBackList()
    {
        //백업 폴더리스트를 가져옴
        String[] list = new String[40];
        String[] dlist = null;

        int count = 0;

        File file = new File(prop_rdpath);

        try
        {
            list = file.list();
            intnumber = 0;

            //날짜형식(14자)만 리스트에 들어감
            for(int i=0;i<list.length;i++)
            {
                if(isNumber(list[i]) && list[i].length()==14)
                {
                    intnumber++;
                }
            }

            dlist = new String[intnumber];

            for(int i=0;i<list.length;i++)
            {
                if(isNumber(list[i]) && list[i].length()==14)
                {
                    dlist[count]=list[i];

                    count++;
                }
            }

            dlist = sortFileList(dlist);

            return dlist;

        }
        catch(Exception e)
        {
            RdLog.Log("Backup","getRollBackList()",e.toString(),0);
        }

        return dlist;
    }

    /**
     * Returns true only when each character is a digit from 0 to 9. An empty string returns true,
     * so callers also check the length.
     */
    private boolean isNumber(String number)
    {
        for(int i =0;number.length()>i;i++)
        {
            if( number.substring(i,i+1).equals("0") ||
                number.substring(i,i+1).equals("1") ||
                number.substring(i,i+1).equals("2") ||
                number.substring(i,i+1).equals("3") ||
                number.substring(i,i+1).equals("4") ||
                number.substring(i,i+1).equals("5") ||
                number.substring(i,i+1).equals("6") ||
                number.substring(i,i+1).equals("7") ||
                number.substring(i,i+1).equals("8") ||
                number.substring(i,i+1).equals("9")
            ){}
            else
                return false;
        }

        return true;
    }

    /**
     * The folder name is taken relative to prop_rdpath. Both counters are set to the number of
     * files found.
     */
    public Vector initRollBack(String rollbackfolder)
    {
        rollbackfolder = new StringBuffer().append(prop_rdpath).append("/").append(rollbackfolder).toString();

        String destnation="";
        list = new Vector();
        setRollBackList(rollbackfolder);

        rollbackfilenum=list.size();
        filenum = list.size();

        return list;
    }

    /**
     * Walks directories recursively and adds only non-directory paths, joined with "/".
     */
    private void setRollBackList(String rollbackfolder)
    {
        File file = new File(rollbackfolder);

        if(file.isDirectory())
        {
            String[] list = file.list();
            for(int i=0;i<list.length;i++)
            {
                setRollBackList(new StringBuffer().append(rollbackfolder).append("/").append(list[i]).toString());
            }            
        }
        else
        {
            this.list.addElement(rollbackfolder);
        }
    }

    /**
     * Builds the same destination that rollBackStart(i) would copy to, without copying, and
     * appends a status message. For entry ".../RDServer/WEB-INF/a.jsp" with backupdest "/bk", it
     * gives "/bk/RDServer/WEB-INF/a.jsp". If "RDServer" is absent, substring(-1) throws, the
     * exception is caught, dest stays empty and only the message is returned.
     */
    public String getRollBackDestFileName(int i)
    {
        String dest ="";
        try
        {

            if(li==null) 
                li = new LocalInfo();

            if(backup)
                dest = new StringBuffer().append(backupdest).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("RDServer"),list.get(i).toString().length())).toString();  
            else if(rollback)
                dest = new StringBuffer().append(rollbackdest).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("RDServer"),list.get(i).toString().length())).toString();
            else if(rollbackApp)
                dest = new StringBuffer().append(rollbackAppDest).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("RDServer"),list.get(i).toString().length())).toString();

            else if(list.get(i).toString().indexOf("jar")>-1)
            {
                // Any path containing "jar" anywhere goes to the agent jar folder, keeping only
                // the file name after the last "/".
                li.setRDDBAgentjarPath();
                dest = new StringBuffer().append(li.getRDDBAgentjarPath()).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("/")+1,list.get(i).toString().length())).toString();
            }
            else
                dest = new StringBuffer().append(li.getWebPath()).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("RDServer"),list.get(i).toString().length())).toString();        

        }
        catch(Exception e)
        {
            RdLog.Log("RollBack","getRollBackDestFileName()",e.toString(),0);
        }

        // Rollback-app mode uses a different message key.
        if(rollbackApp)        
            return new StringBuffer().append(dest).append(Message.get("RollBack_rollBackStart_10")).toString();
       
         else
    	   return new StringBuffer().append(dest).append(Message.get("RollBack_rollBackStart_03")).toString();
        
        
    }

    public String getRollBackDestFileName()
    {
        return rollbackdestfilename;
    }

    /**
     * Copies list entry i to the destination of the active mode and returns the status text. On an
     * exception it returns the failure text and leaves rollbackfilenum unchanged. Otherwise the
     * counter drops, whatever copyFile returns.
     */
    public String rollBackStart(int i)
    {
        String dest="";

        try
        {
            if(li == null) li = new LocalInfo();

            if(backup) 
            {   
                // Backup mode cuts the source path at the first "RDServer", while the other modes
                // cut at the last one.
                dest = new StringBuffer().append(backupdest).append("/").append(list.get(i).toString().substring(list.get(i).toString().indexOf("RDServer"),list.get(i).toString().length())).toString();


                //해당 폴더 만들어주는 소스

                if(checkDirectory(dest))
                    copyFile(list.get(i).toString(),dest);
            }
            else if(rollback)
            {
                dest = new StringBuffer().append(rollbackdest).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("RDServer"),list.get(i).toString().length())).toString();

                if(checkDirectory(dest))
                    copyFile(list.get(i).toString(),dest);
            }
            else if(rollbackApp)
            {
                dest = new StringBuffer().append(rollbackAppDest).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("RDServer"),list.get(i).toString().length())).toString();

                if(checkDirectory(dest))
                {
                    copyFile(list.get(i).toString(),dest);
                }
            }
            else
            {
                if(list.get(i).toString().indexOf("jar")>-1)
                {
                    li.setRDDBAgentjarPath();
                    dest = new StringBuffer().append(li.getRDDBAgentjarPath()).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("/")+1,list.get(i).toString().length())).toString();
                    // lastmessage is set only for jar files.
                    lastmessage = Message.get("RollBack_rollBackStart_05");                    
                }
                else
                {
                    dest = new StringBuffer().append(li.getWebPath()).append("/").append(list.get(i).toString().substring(list.get(i).toString().lastIndexOf("RDServer"),list.get(i).toString().length())).toString();                    
                }

                if(checkDirectory(dest))
                    copyFile(list.get(i).toString(),dest);
            }
        }
        catch(Exception e)
        {
            RdLog.Log("RollBack","rollBackStart()",e.toString(),0);
            returnmessage = new StringBuffer().append(dest).append("  <b>").append(Message.get("RollBack_rollBackStart_01")).append("</b>").toString();

            return returnmessage;
        }

        // Rollback-app mode returns the message without the <b> markup.
        if(rollbackApp)        
             returnmessage = new StringBuffer().append(dest).append(Message.get("RollBack_rollBackStart_02")).toString();
                
        else 
            returnmessage = new StringBuffer().append(dest).append("  <b>").append(Message.get("RollBack_rollBackStart_02")).append("</b>").toString();

        // With 3 files, the third call that succeeds brings the counter to 0 and sets
        // rollbacksuccess.
        rollbackfilenum--;

        if(rollbackfilenum<=0)
            rollbacksuccess = true;

        return returnmessage;    
    }

    /**
     * Streams the file in 4096-byte chunks and flushes after each write, so fs.length() gives live
     * progress. A 10000-byte file is read as 4096, 4096 and 1808 bytes. In rollback-app mode it
     * pauses 5 ms after each chunk.
     */
    public boolean copyFile(String sour, String dest)
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        File fs = new File(dest);

        try
        {
            in = new FileInputStream(sour);
            out = new FileOutputStream(dest);

            // Recorded once the output opens, so getRollBackDestFileName() shows the file in
            // progress.
            rollbackdestfilename = dest;

            byte[] buff = new byte[4096];
            int p = 0;

            while((p=in.read(buff))!=-1)
            {
                out.write(buff,0,p);
                out.flush();

                downprocessrbfilesize = fs.length();

                if(rollbackApp)
                {
                    try
                    {
                        Thread.sleep(5);
                    }
                    catch(Exception ee)
                    {
                        ee.printStackTrace();
                    }
                }
            }

            // Only a completed copy adds to downrbfilesize. On failure, the partial bytes stay in
            // downprocessrbfilesize.
            downrbfilesize += downprocessrbfilesize;
            downprocessrbfilesize = 0;
            return true;
        }
        catch(Exception e)
        {

            RdLog.Log("Backup","copyFile()",e.toString(),0);

            return false;
        }
        finally
        {
            // Errors while closing are ignored, including when a stream never opened and is null.
            try
            {
                in.close();
                out.close();

            }
            catch(Exception ee)
            {}
        }    
    }


    /**
     * Creates the parent folders of dest, using the text before the last "/". A dest with no "/"
     * makes substring throw.
     */
    private void makeDirectory(String dest)
    {
        File file = new File(dest.substring(0,dest.lastIndexOf("/")));

        if(!file.exists())
            file.mkdirs();
    }

    public boolean getRollbackSuccess()
    {
        return rollbacksuccess;
    }

    /**
     * Returns how many rollBackStart calls finished without an exception since the last
     * initRollBack. With 5 files and 2 left, it returns 3.
     */
    public int getFailFileEtc()
    {
        return filenum-rollbackfilenum;
    }

    public String getLastMessage()
    {
        return lastmessage;
    }

    public String getReturnMessage()
    {
        return returnmessage;
    }

    /**
     * Clears the completion flag and message before starting. rbcomplete becomes true only through
     * setRbcomplete.
     */
    public void startRollBackRun(RollBack rb, Vector vlist)
    {
        rbcomplete = false;
        returnmessage = "";

        checkMaxSize();

        new RollBackRun(rb,vlist).start();
    }

    /**
     * Adds each file's length. A path that does not exist adds 0, because File.length returns 0L.
     */
    public void setRollBackTotalSize(Vector vlist)
    {
        for(int i=0; i<=vlist.size()-1;i++)
        {
            File fs = new File(vlist.get(i).toString());
            totalrbfilesize += fs.length();
        }        
    }

    public long getRollBackTotalSize()
    {
        return totalrbfilesize;
    }

    /**
     * Finished bytes plus the bytes of the current file, for comparison with getRollBackTotalSize.
     */
    public long getRollBackFileSize()
    {
        return downrbfilesize + downprocessrbfilesize;
    }

    public boolean getRbComplete()
    {
        return rbcomplete;
    }

}
