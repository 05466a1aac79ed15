/*
 * Runs as a background loop that deletes cache entries from both the database and the cache
 * directory. On each pass, run() formats the current time, deletes the files of each row returned
 * by the message-built query, and then issues the matching update. It then trims the directory by
 * size through checkMaxSize and sleeps. clearFiles removes the three files of a serial number.
 * clearLastFile removes the lowest-numbered entry's files and row. The interval and size limit are
 * static, so every instance shares them.
 */
package m2soft.rdsystem.server.core.cache;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import m2soft.rdsystem.server.core.install.Message;

public class Sweeper implements Runnable{

    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Sleep interval in milliseconds for Thread.sleep, so the default of 1800000 is 30 minutes.
     */
    static long sleep = 1800000;
  File cache_dir = null;
  
  /**
   * Limit in bytes on the summed length of the cache directory's entries.
   */
  static long max_size = 10000000000L;

    public static void setSleepTime(long sleep){
        Sweeper.sleep = sleep;
    }
    
    public static long getSleepTime(){
        return sleep;
    }
  
  /**
   * Constructing an instance overwrites the static interval for all instances.
   */
  public Sweeper(long sleep) throws ClassNotFoundException {
      Sweeper.sleep = sleep;
  }
  
  public void run(){
    // The directory is resolved once at thread start, so checkMaxSize returns early unless run()
    // has been called.
    cache_dir = new File(CacheSink.cache_dir);
    while(true){
        Connection con = null;
        Statement stmt = null;
        try{
            long current = System.currentTimeMillis();
            // The 14-digit yyyyMMddHHmmss string is appended to both statements and closed with a
            // quote, so the select and the update use the same instant.
            String date = format.format(new Date(current));
            con = CacheAgent.getConnection();
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(Message.get("Sweeper_run_02")+date+"'");
            boolean hasRows = false;
            while(rs.next()){
                hasRows = true;
                long num = rs.getLong("num");
                clearFiles(num);
            }
            rs.close();
            // The update runs only when the select returned rows, so a pass with nothing to clear
            // issues no write.
            if(hasRows){
                stmt.executeUpdate(Message.get("Sweeper_run_04")+date+"'");
            }
        }catch(Exception e){
          e.printStackTrace();
        }finally{
            if(stmt != null){
                try{stmt.close();}catch(Exception e){}
            }
            if(con != null){
                try{CacheAgent.freeConnection(con);}catch(Exception e){}
            }
        }
        // The size check runs even if the timed sweep threw an exception.
        try{
            checkMaxSize();
        }catch(Exception e){
          e.printStackTrace();
        }
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            System.out.println(e);
            // Interruption ends the thread; an exception from either step only prints and does not
            // stop the loop.
            return;
        }
    }
  }

  static public void clearFiles(long serial){
    // Each entry has three files named by its serial, with the extensions .rci, .rcd and .rch;
    // missing files are skipped.
    File index = new File(CacheSink.cache_dir+File.separatorChar+serial+".rci");
    File data = new File(CacheSink.cache_dir+File.separatorChar+serial+".rcd");
    File header = new File(CacheSink.cache_dir+File.separatorChar+serial+".rch");
    if(index.exists()){
        index.delete();
    }
    if(data.exists()){
        data.delete();
    }
    if(header.exists()){
        header.delete();
    }
  }
  
  public static void setMaxSize(long size){
      max_size = size;
  }
  
  public static long getMaxSize(){
      return max_size;
  }
  
  public long getUsedCacheSize(){
      long total = 0;
      // This sums the direct entries only and does not recurse; a null listing gives 0.
      File[] files = cache_dir.listFiles();
      if(files != null){
          for(File f : files){
              total += f.length();
          }
      }
      return total;
  }
  
  // Removes cache entries one at a time until the cache directory fits within max_size
  protected void checkMaxSize(){
      if(cache_dir == null){
          System.out.println("checkMaxSize: cache_dir is null");
          return;
      }
      long size = getUsedCacheSize();
      if(size > max_size){
          clearLastFile();
          // Recursion continues only while a removal shrank the directory. An empty table makes
          // min(num) null, so nothing is removed and the loop stops even if the size is still over
          // the limit.
          if(getUsedCacheSize() < size){
              checkMaxSize();
          }
      }
  }
  
  protected void clearLastFile(){
      Connection con = null;
      Statement stmt = null;
      try{
          con = CacheAgent.getConnection();
          stmt = con.createStatement();
          ResultSet rs = stmt.executeQuery("select min(num) from cache");
          long serial = -1;
          if(rs != null){
              if(rs.next()){
                  try{
                      // A null min(num) throws here and is caught, so serial stays -1.
                      serial = Long.parseLong(rs.getObject(1).toString());
                  }catch(Exception e){
                      System.out.println("Sweeper clearLastFile: "+e);
                  }
              }
          }
          
          if(serial >= 0){
              clearFiles(serial);
              // Files are deleted before the row, so a failed delete statement leaves a row whose
              // files are already gone.
              stmt.executeUpdate("delete from cache where num = "+serial);
          }
      }catch(Exception e){
          System.out.println("Sweeper clearLastFiles: "+e);
      }finally{
          if(stmt != null){
              try{stmt.close();}catch(Exception e){}
          }
          if(con != null){
              try{CacheAgent.freeConnection(con);}catch(Exception e){}
          }
      }
  }

  
}
