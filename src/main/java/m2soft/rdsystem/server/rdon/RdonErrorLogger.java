/*
 * Appends one error record per failed remote call to a daily log file under the server log
 * directory. Each record holds a timestamp, the RDON code taken from the exception message, the
 * full message, and every key=value pair of the RemoteInfo. getInstance builds the single shared
 * logger under a class-object lock. log is synchronized and opens, writes and closes the file on
 * each call, appending in euc-kr encoding.
 */
package m2soft.rdsystem.server.rdon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public class RdonErrorLogger
{
    private static RdonErrorLogger instance = null;
    
    public static final String FILE_NAME = "rdon_error";
    
    
    private RdonErrorLogger()
    {
    }
    
    public static RdonErrorLogger getInstance()
    {
        if (instance == null)
        {
	        // The lock object is resolved once through classForName and cached in loggerClass;
	        // instance is checked again inside the lock so only one logger is created.
	        synchronized ((loggerClass == null) ?
					RdonErrorLogger.loggerClass = classForName("m2soft.rdsystem.server.rdon.RdonErrorLogger") : loggerClass)
	        {
		        if (instance == null)
		        {
			        instance = new RdonErrorLogger();
		        }
	        }
        }
        return instance;
    }
    
    public synchronized void log(RemoteInfo info, RDRemoteException e)
    {
		PrintWriter writer = null;
         
		try
		{
	        writer = getLogWriter();
	        writer.println(RDUtil.getTimeString("[yyyy-MM-dd HH:mm:ss.SSS]"));
	        
	        // The regex keeps only the bracketed code, so "send failed [RDON-005] timeout" prints
	        // "RDON-005"; a message with no such code is printed whole.
	        writer.println("Error Code: " + e.getMessage().replaceAll("^.*\\[(RDON-[0-9]+)\\].*$", "$1"));
	        writer.println("Error Message: " + e.getMessage());
	        
	        // RemoteInfo Dump
	        writer.println("==== RemoteInfo ====");
    		Iterator iter = info.keySet().iterator();
    		while (iter.hasNext())
    		{
    			String key = (String) iter.next();
    			String value = info.get(key);
    			
    			// Null values are written as the text "null" so every key still gets a line.
    			if (value == null)
    			{
    				value = "null";
    			}
    			writer.println(key + "=" + value);
    		}
    		writer.println();
    		writer.flush();
       	}
    	catch (IOException ignore)
    	{
	    	ignore.printStackTrace();
  			// The record is dropped after the stack trace, but finally still closes the writer.
  			return;
    	}
        finally
       	{
    		if (writer != null)
    		{
    			writer.close();
    		}
    	}
    }
    
    private PrintWriter getLogWriter() throws IOException
    {
        String logdir = RDUtil.getRDSERVER_LOG_DIR();
        String date = RDUtil.getTimeString("yyyyMMdd");
        
        // The yyyyMMdd stamp in the name starts a new file each day, and the true flag below
        // appends to it.
        File f = new File(logdir + File.separator + FILE_NAME + "_" + date + ".log");
        
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f, true), "euc-kr");
        return new PrintWriter(osw, true);
    }

    // Class object used as the lock for lazy singleton creation
    static Class loggerClass;
    /**
     * A missing class surfaces as NoClassDefFoundError, an unchecked error, instead of a checked
     * exception.
     */
    static Class classForName(String className) {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }


}
