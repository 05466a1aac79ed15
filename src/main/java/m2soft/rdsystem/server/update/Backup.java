/*
 * Copies files that an update will replace into a backup folder and trims old numbered backup
 * folders. initBackup reads both roots and both folder limits from the shared update/backup
 * properties and creates the roots. makeFolder and setProp_rdpath extend the static prop_rdpath in
 * place, and startBackup copies below whatever it then holds, so the result depends on call order
 * and is shared by all instances.
 */
package m2soft.rdsystem.server.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import m2soft.rdsystem.server.core.cache3.CacheTime;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.UpdataBackupPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

public class Backup extends RDServerUpdateImpl {

    /**
     * These are only defaults; initBackup replaces both with the backup.maxdirectory and
     * update.maxdirectory values.
     */
    public static int    MAXBACKUPFOLDER=10;
    public static int    MAXUPDATEBACKUPFOLDER=10;
    public static String prop_rdpath="";
    public static String prop_backup_rdpath="";

    /**
     * Chooses which root and folder limit checkMaxSize uses.
     */
    public boolean isUpdate=false;
    boolean isBackup  =false;

    public Backup()throws FileNotFoundException,Exception{
        initBackup();
    }

    private void initBackup()throws Exception{

        UpdataBackupPropertyManager updataBackupPropertyManager=UpdataBackupPropertyManager.getInstance();
        if(updataBackupPropertyManager==null){
            UpdataBackupPropertyManager.init(RDUtil.getUpdateBackupPropPath());
            updataBackupPropertyManager=UpdataBackupPropertyManager.getInstance();
        }
        prop_rdpath=updataBackupPropertyManager.getProperty("update.path");
        prop_backup_rdpath=updataBackupPropertyManager.getProperty("backup.path");
        // Integer.parseInt throws if either key is missing or not a whole number, and that makes
        // the constructor throw.
        MAXBACKUPFOLDER=Integer.parseInt(updataBackupPropertyManager.getProperty("backup.maxdirectory"));
        MAXUPDATEBACKUPFOLDER=Integer.parseInt(updataBackupPropertyManager.getProperty("update.maxdirectory"));

        // Only the update root falls back to a default under the server directory; backup.path is
        // used as read.
        if(prop_rdpath==null||prop_rdpath.equals("")){
            prop_rdpath=RDUtil.getRDSERVER_DIR()+"/backup"+"/UpdateBackup";
        }

        File file=new File(prop_rdpath);
        if(!file.exists()){
            file.mkdirs();
        }
        new File(prop_backup_rdpath).mkdirs(); // checkMaxSize lists it, also on update recovery before any backup
    }

    /**
     * Appends the largest numeric subfolder name. With none, getMaxFolder returns an empty string
     * and the path just gains a trailing slash. Each call appends again.
     */
    public void setProp_rdpath(){
        prop_rdpath=prop_rdpath+"/"+getMaxFolder();
    }

    public void startBackup(String sour) throws Exception{

        String dest="";
        // Keeps the path from the last RDServer onward: /opt/x/RDServer/bin/a.jar is copied to
        // prop_rdpath/RDServer/bin/a.jar.
        if(sour.indexOf("RDServer")>-1){
            String temp_sour=sour.substring(sour.lastIndexOf("RDServer"),sour.length());
            dest=prop_rdpath+"/"+temp_sour;

            if(checkDirectory(dest))
                copyFile(sour,dest);

        }else if(sour.indexOf("jar")>-1){
            // Keeps the last path segment with its slash, so /lib/rd.jar goes to
            // prop_rdpath/RDServer/bin/rd.jar.
            String temp_sour=sour.substring(sour.lastIndexOf("/"),sour.length());
            dest=prop_rdpath+"/RDServer/bin"+temp_sour;

            if(checkDirectory(dest))
                copyFile(sour,dest);

        }else{
            RdLog.Log("Backup", "startBackup()", "update file error!!", 0);
        }

    }

    /**
     * Old folders are trimmed before prop_rdpath is extended with a date-named subfolder from
     * CacheTime, and mkdir creates only that last level. Returns false if any step throws or the
     * folder is still absent.
     */
    public boolean makeFolder(){

        File file=null;
        try{
            checkMaxSize();
            prop_rdpath=prop_rdpath+"/"+CacheTime.getFileNameDateString();

            file=new File(prop_rdpath);
            if(!file.exists()){
                file.mkdir();
            }
        }catch(Exception e){
            RdLog.Log("Backup", "makeFolder()", e.toString(), 0);
            return false;
        }
        if(!file.exists()){
            return false;
        }
        return true;
    }

    // Removes the oldest numbered backup folders once the limit is reached
    public void checkMaxSize(){

        // Example in update mode with a limit of 10 and 10 entries: the loop deletes index 0 only,
        // leaving 9, so the folder made next brings the count back to 10. Backup mode deletes up
        // to index length-1-limit, so 12 entries lose the two oldest. Non-numeric names count
        // toward the length but are never deleted.
        int maxFolder=1;
        String path="";
        if(isUpdate){
            maxFolder=MAXUPDATEBACKUPFOLDER;
            path=prop_rdpath;
        }else{
            maxFolder=MAXBACKUPFOLDER;
            path=prop_backup_rdpath;
        }


        File file=new File(path);
        String[] filel=file.list();

        if(filel.length>=maxFolder){

            filel=sortFileList(filel);

            if(isUpdate){
                for(int i=0;filel.length-maxFolder>=i;i++){
                    if(isNumber(filel[i])){
                        deleteFolder(path+"/"+filel[i]);
                    }
                }
            }else{
                for(int i=0;filel.length-1-maxFolder>=i;i++){
                    if(isNumber(filel[i])){
                        deleteFolder(path+"/"+filel[i]);
                    }
                }
            }
        }

    }

    /**
     * Exchange sort that puts only the numeric names in ascending order among the slots they
     * already hold, in place; non-numeric names stay where they are. A name too long for a long
     * makes parseLong throw.
     */
    public String[] sortFileList(String[] sfile){
        String temp="";
        int count=0;
        int intnumber=0;
        for(int i=0;i<sfile.length-1;i++){
            if(isNumber(sfile[i])){
                for(int j=i+1;j<sfile.length;j++){
                    if(isNumber(sfile[j])){
                        if(Long.parseLong(sfile[i])>Long.parseLong(sfile[j])){
                            temp=sfile[i];
                            sfile[i]=sfile[j];
                            sfile[j]=temp;
                            intnumber++;
                        }
                    }
                }
            }
        }
        return sfile;
    }

    /**
     * Deletes depth first, so each child is emptied and removed before the directory itself;
     * returns whether the top entry was deleted.
     */
    private boolean deleteFolder(String path) {
        File file=new File(path);
        File d;
        if (file.isDirectory()) {
            String[] list = file.list();

            for (int i = 0; i < list.length; i++) {
                deleteFolder(path+"/"+list[i]);
                d=new File(path+"/"+list[i]);
                d.delete();
            }
        }
        return file.delete();
    }

    /**
     * Returns the largest all-digit child name of prop_rdpath, or an empty string when there is
     * none, the largest is 0, or listing fails.
     */
    private String getMaxFolder(){
        File file=new File(prop_rdpath);
        String[] list= new String[MAXBACKUPFOLDER];
        String max="0";

        try{
            list=file.list();
            for(int i=0;i<list.length;i++){
                if(isNumber(list[i])){
                    if(Long.parseLong(list[i].substring(0,list[i].length()))>Long.parseLong(max))
                        max=list[i];
                }
            }
        }catch(Exception e){
            RdLog.Log("Backup", "getFolder()", e.toString(), 0);
        }
        if(max.equals("0")){
            return "";
        }else{
            return max;
        }

    }

    /**
     * True only when every character is an ASCII digit; an empty string also passes.
     */
    private boolean isNumber(String number){

        for(int i=0;number.length()>i;i++){
            if(	!number.substring(i, i+1).equals("0")&&
                !number.substring(i, i+1).equals("1")&&
                !number.substring(i, i+1).equals("2")&&
                !number.substring(i, i+1).equals("3")&&
                !number.substring(i, i+1).equals("4")&&
                !number.substring(i, i+1).equals("5")&&
                !number.substring(i, i+1).equals("6")&&
                !number.substring(i, i+1).equals("7")&&
                !number.substring(i, i+1).equals("8")&&
                !number.substring(i, i+1).equals("9")){
                return false;
            }
        }

        return true;
    }

    /**
     * Copies in 1 KB chunks, flushing and pausing 5 ms after each, so a 1 MB file spends about 5
     * seconds sleeping. Errors are logged and give false.
     */
    public boolean copyFile(String sour,String dest){

        FileInputStream  in=null;
        FileOutputStream out=null;

        try{
            in  = new FileInputStream(sour);
            out = new FileOutputStream(dest);

            makeDirectory(dest);

            byte[] buff = new byte[1024];
            int len;
            while((len = in.read(buff)) != -1){
                out.write(buff,0,len);
                out.flush();
                try{
	                Thread.sleep(5);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }

            return true;
        }catch(Exception e){
            RdLog.Log("Backup", "copyFile()", e.toString(), 0);
            return false;
        }finally{
            try{
                in.close();
                out.close();
            }catch(Exception ee){
            }
        }
    }

    private void makeDirectory(String dest){

        // Takes everything before the last slash as the parent, so dest must contain a forward
        // slash.
        File file=new File(dest.substring(0,dest.lastIndexOf("/")));

        if(!file.exists()){
            file.mkdirs();
        }

    }

    private boolean isUpdate(){
        return isUpdate;
    }

    public boolean setIsUpdate(boolean isUpdate){
        this.isUpdate=isUpdate;
        return this.isUpdate;
    }

    public boolean setIsBackup(boolean isBackup){
        this.isBackup=isBackup;
        return this.isBackup;
    }

    private boolean isBackup(){
        return this.isBackup;
    }
}
