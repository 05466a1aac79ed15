/*
 * Writes error messages to rotating log files in one directory, appending to the newest existing
 * file or starting a new one named by timestamp. Write checks the size before each message and
 * starts a new file once the current one reaches the limit. It deletes the first-sorting directory
 * entry while the file count is over the limit. fileSize and fileNum are shared state, refreshed
 * after each write, create or delete.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public class RdErrorLogFile
{
	public PrintWriter log = null;

	private String logFile = null;
	private String logFilePath = null;
	
	private int maxfileSize = 0;
	private int maxfileNum = 0;
	private int fileSize = 0;
	public int fileNum = 0;

	public RdErrorLogFile(String logPath, String maxSize, String maxNum)
	{
		try
		{
			RDUtil.checkingMakeDirectory(logPath);
			
			// maxSize is in kilobytes, so "10" gives a 10240-byte limit.
			maxfileSize = Integer.parseInt(maxSize)*1024;
			maxfileNum = Integer.parseInt(maxNum);
			
			logFilePath = logPath;

			File f = new File(logFilePath);
			String[] fName = f.list();
			// Timestamped names have a fixed width, so sorting by name puts the newest file last,
			// and that one is reopened for appending.
			Arrays.sort(fName);

			fileNum = fName.length;
			if(fileNum > 0)
			{
				// Paths are joined by plain concatenation, so logPath must end with a separator.
				logFile = new StringBuffer().append(logFilePath).append(fName[fileNum-1]).toString();						
				File f2 = new File(logFile);
				FileInputStream fLog = new FileInputStream(f2);
				fileSize = fLog.available();
				fLog.close();
				
				try
				{
					this.log = new PrintWriter(new FileWriter(logFile, true), true);
				}
				catch (Exception d)
				{
					System.out.println(new StringBuffer().append("Can't open the log file: ").append(logFile).toString());
					this.log = new PrintWriter(System.err); // if the file can't be opened, log to console.
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void Write(String msg)
	{
		try
		{
			if(this.log == null)
			{				
				this.CreateLogFile();
			}
			
			// The size is checked before writing, so a file can pass the limit by one message.
			if(fileSize >= maxfileSize)
			{
				this.log.close();
				this.CreateLogFile();
			}
			
			// Only one file is removed per call.
			if(fileNum > maxfileNum)
				this.DeleteOldFile();
			
			this.log.println(msg);

			File f = new File(logFile);
			
			FileInputStream fLog = new FileInputStream(f);
			// Reads the size back from the file for the next call's rotation check.
			fileSize = fLog.available();
			fLog.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void CreateLogFile()
	{
		try
		{
			SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			// The millisecond timestamp makes new names sort in creation order.
			logFile = new StringBuffer().append(logFilePath).append("error").append(d.format(new Date())).append(".log").toString();
			
			File f = new File(logFile);
			
			this.log = new PrintWriter(new FileWriter(logFile, true), true);
			fileNum = fileNum +1;
		}
		catch (Exception d)
		{
			System.out.println(new StringBuffer().append("Can't open the log file: ").append(logFile).toString());
			this.log = new PrintWriter(System.err); // if the file can't be opened, log to console.
		}
		
		System.out.println(new StringBuffer().append("fileNum:").append(fileNum).toString());
	}
	
	private void DeleteOldFile()
	{
		try
		{
			File f = new File(logFilePath);
			String[] fName = f.list();
			Arrays.sort(fName);
						
			// Index 0 is the name that sorts first, which is the oldest log when the directory
			// holds only these files.
			File f2 = new File(new StringBuffer().append(logFilePath).append(fName[0]).toString());
			f2.delete();
			
			fileNum = fileNum -1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void close()
	{
		try
		{
			if (this.log != null)
			{
				this.log.close();
				this.log = null;
			}
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append(logFile).append(" File Close Error").toString());
		}
	}
}
