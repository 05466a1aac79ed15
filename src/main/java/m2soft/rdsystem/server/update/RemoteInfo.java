/*
 * Loads the description of the newest available server update from a remote update site. The
 * constructor first lets the update.smartupdateurl property replace the three static URLs. It then
 * reads the SmartUpdate1.ini entry inside the remote rdserver.jar line by line. When the first
 * line mentions ServerId it uses the old positional format, and otherwise the key=/value= format.
 * For the key=/value= format, the create date and version are derived afterwards from the
 * accumulated version-info string, and then the total patch size and the '|'-separated patch file
 * list are read from their own text files. IsAlive and isSmartUpdateiniExists turn true only when
 * this whole pass ends without an uncaught exception.
 */
package m2soft.rdsystem.server.update;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.rddbagent.util.UpdataBackupPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

public class RemoteInfo {
	/**
	 * These three URLs are static and public, so they are shared by every instance; the
	 * constructor overwrites all three together when the property is set, and the change stays for
	 * later instances and any other reader.
	 */
	public static String SMARTUPDATE_URL="http://updates.example/report/RDServerUpdate/UpdateFiles";
	public static String FILELIST_URL="http://updates.example/report/RDServerUpdate/FileList.txt";
	public static String FILESIZE_URL="http://updates.example/report/RDServerUpdate/FileSize.txt";

	/**
	 * In the old ini format this is parsed from the second line; in the key=/value= format
	 * getVersion derives it from the number of version-info entries.
	 */
	private float version = 0.0f;
	private long totalfilesize = 0;
	private int filenum = 0;

	private String serverid = "";
	private String createdate = "";
	private String masterVersion = "";
	private String filename = "";
	/**
	 * Holds the last line read from the size file; it stays "" when that file is empty, and
	 * parsing "" then fails.
	 */
	private String temptotalfilesize = "";
	private String thisversioninfo = "";
	private String premessage = "";
	private String postmessage = "";
	private String updatemaster = "";


	private String en_thisversioninfo="";
	private String en_premessage= "";       
	private String en_postmessage= "";  
	private String en_updatemaster= "";

	private String jp_thisversioninfo= "";
	private String jp_premessage= "";       
	private String jp_postmessage= "";  
	private String jp_updatemaster= "";	  

	private String ch_thisversioninfo= "";  
	private String ch_premessage= "";       
	private String ch_postmessage= "";  
	private String ch_updatemaster= "";

	private boolean masterversionupdate = false;
	private boolean isalive = false;
	private boolean issmartupdateiniexists = false;

	/**
	 * key and value persist across readNewSmartUpdateIni calls: a "key=" line stores the key, and
	 * a later "value=" line is applied to whichever key was stored most recently.
	 */
	String key = "";
	String value = "";

	RemoteInfo(String language)
	{
		// updatebackup.properties 의 update.smartupdateurl 이 있으면 그 서버를 쓴다
		String base = UpdataBackupPropertyManager.getInstance().getProperty("update.smartupdateurl", "");
		// The default "" means no override; otherwise a base such as .../upd yields
		// .../upd/UpdateFiles, .../upd/FileList.txt and .../upd/FileSize.txt.
		if (!base.equals(""))
		{
			SMARTUPDATE_URL = base + "/UpdateFiles";
			FILELIST_URL = base + "/FileList.txt";
			FILESIZE_URL = base + "/FileSize.txt";
		}
		initRemoteInfo(language);
	}

	private void initRemoteInfo(String language)
	{	
		URL url = null;
		URLConnection con = null;
		String line = "";
		StringTokenizer fs = null;
		BufferedReader in = null;
		boolean readOldSmartUpdateIni = false;

		try {	
			// The jar: URL reads a single entry out of the remote rdserver.jar under the update
			// files folder, so that jar carries its own version description.
			url = new URL(new StringBuffer("jar:").append(SMARTUPDATE_URL).append("/RDServer/bin/rdserver.jar!/m2soft/rdsystem/server/update/SmartUpdate1.ini").toString());
			con = url.openConnection();
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));

			int count = 0;

			while ((line = in.readLine()) != null)
			{				
				// count is 1-based because the old format identifies each field by its line
				// position.
				count++;

				//--------------------------------------------------------------------------------------
				//현재 버전정보가 ServerId가 첫라인에 시작되면 예전 스마트 업데이트 ini 포맷에맞춰야 함
				//주의:ServerID값을 다른 파라미터명으로 변경 시 혼동을 줄 수 있음!!!!                                                                      
				//--------------------------------------------------------------------------------------
				if(count==1)
				{
					// Only the first line chooses the format; a ServerId on a later line does not
					// switch parsers.
					if(line.indexOf("ServerId")!=-1) //예전 포맷이면
					{
						readOldSmartUpdateIni = true;
					}			
				}

				if(readOldSmartUpdateIni)
				{
					readOldSmartUpdateIni(line, count);
				}
				else
				{
					readNewSmartUpdateIni(line);
				}												
			}


			// new
			if(!readOldSmartUpdateIni)
			{
				// The key=/value= format has no explicit date or version lines, so both are
				// computed from the '|'-joined AddAndFetchInfomation values collected above.
				setCreateDate(getCreatedate(getThisVersionInfo()));
				setVersion(getVersion(getThisVersionInfo(), getMasterVersion()));			
			}

			// setFileSize and setFileName log and swallow their own errors, so a failure there
			// still leaves isalive and the ini flag set to true below.
			setFileSize();
			setFileName();


			fs = new StringTokenizer(getFileName(),"|");
			// The file count equals the number of '|'-separated names; an empty list gives 0.
			setFileNum(fs.countTokens());
			// Reached only when no exception escaped the reads above; otherwise both flags keep
			// their false defaults.
			setIsAlive(true);
			setIssmartupdateiniexists(true);

		} 
		catch (Exception e) 
		{
			RdLog.Log("RemoteInfo","setRemoteInfo()",e.getMessage(),0);	
		} 
		finally
		{		
			try
			{
				// If the connection failed, in is still null; the resulting exception is swallowed
				// by the empty catch.
				in.close();
			}
			catch(Exception e)
			{}
		}	
	}

	private void readOldSmartUpdateIni(String line, int count)
	{
		// Keeps the text after the first '='; a line with no '=' gives index -1+1 = 0, so the
		// whole line is kept.
		line = line.substring(line.indexOf('=')+1,line.length());

		if(count == 1)
			setServerID(line);
		// A non-numeric second line throws NumberFormatException, which ends initRemoteInfo's read
		// loop through its catch.
		if(count ==2 )
			setVersion(Float.parseFloat(line));
		if(count ==3)        
			setCreateDate(line);
		if(count ==4 )
			setThisVersionInfo(line);                            
		if(count ==5)
		{                    
			line = line.toLowerCase();
			// Any line containing "true" in any case counts, e.g. "Update = TRUE;" sets the flag;
			// lines past the eighth are ignored.
			if(line.indexOf("true")>-1)
				setMasterversionupdate(true);
			else 
				setMasterversionupdate(false);
		}
		else if(count==6)
		{
			setPreMessage(line);	 
		}
		else if(count==7)
		{
			setPostMessage(line);
		}
		else if(count==8)
		{
			setUpdateMaster(line);
		}
	}

	private void readNewSmartUpdateIni(String line)
	{
		// A '#' anywhere in the line, not only at its start, skips the whole line.
		if(line.indexOf("#")==-1)
		{
			if(line.indexOf("key=")!=-1 || line.indexOf("value=")!=-1) 
			{
				if(line.indexOf("key=")!=-1)
				{
					key = line.substring(line.indexOf("=")+1,line.length());
				}
				if(line.indexOf("value=")!=-1)
				{
					value = line.substring(line.indexOf("=")+1,line.length());

					// Keys are matched by substring in this order, so the first matching branch
					// wins; within MasterVersion only the two exact names are handled.
					if(key.indexOf("ServerId")!=-1)
					{
						setServerID(value);
					}
					else if(key.indexOf("MasterVersion")!=-1)
					{
						if(key.equals("MasterVersion"))
						{
							setMasterVersion(value);
						}
						else if(key.equals("MasterVersionUpdate"))
						{
							value = value.toLowerCase();

							// A value other than true or false leaves the earlier flag unchanged.
							if(value.equals("true"))
							{
								setMasterversionupdate(true);
							}
							else if(value.equals("false"))
							{
								setMasterversionupdate(false);
							}							
						}
					}		        
					else if(key.indexOf("PreMessage")!=-1)
					{
						setPreMessage(value);
					}
					else if(key.indexOf("PostMessage")!=-1)
					{
						setPostMessage(value);	        	
					}
					else if(key.indexOf("UpdateMaster")!=-1)
					{
						setUpdateMaster(value);	        	
					}
					else if(key.indexOf("AddAndFetchInfomation")!=-1)
					{
						// Each entry is appended with a trailing '|', e.g. values a then b give
						// "a|b|", which getCreatedate and getVersion later split.
						setThisVersionInfo(this.getThisVersionInfo()+value+"|");
					}
				}
			}
		} 
	}


	private String getCreatedate(String info)
	{
		String date = "";



		StringTokenizer stringTokenizer = new StringTokenizer(info, "|");


		while(stringTokenizer.hasMoreElements())
		{
			// Only the last '|' token is kept.
			date = stringTokenizer.nextToken();			
		}



		try
		{
			// Takes characters 1 through 10 and skips the first, e.g. "X0123456789rest" gives
			// "0123456789"; an empty info string or a token shorter than 11 characters throws and
			// yields "".
			date = date.substring(1,11);
		}
		catch(Exception e)
		{
			date = "";
		}






		return date;
	}


	private float getVersion(String info, String masterVersion)
	{
		// The version starts at 0.00101 and gains 0.00001 per entry, so three entries give about
		// 0.00104 (float rounding applies).
		float version = 0.00101f;
		String stingVersion = "";

		StringTokenizer stringTokenizer = new StringTokenizer(info, "|");


		try
		{		
			while(stringTokenizer.hasMoreElements())
			{
				stringTokenizer.nextToken();
				version = version + 0.00001f;			
			}
		}
		catch(Exception e)
		{
			version = 0.0f;
			e.printStackTrace();
		}


		return version;
	}




	// 패치파일의 이름들 얻어오기
	private void setFileName()
	{		
		BufferedInputStream in = null;
		try
		{
			URL u = new URL(FILELIST_URL);
			in = new BufferedInputStream(u.openStream());		

			int p=0;
			String tempfilename="";
			char tempp;

			while((p=in.read())!=-1)
			{
				// Each byte is taken as one char, with no character decoding.
				tempp = (char)p;

				if(tempp=='|')
				{
					// Everything up to and including the last "/UpdateFiles/" (13 characters) is
					// removed, e.g. ".../UpdateFiles/RDServer/bin/a.jar" becomes
					// "RDServer/bin/a.jar"; without that marker, lastIndexOf returns -1 and the
					// first 12 characters are dropped instead.
					tempfilename = tempfilename.substring(tempfilename.lastIndexOf("/UpdateFiles/")+13,tempfilename.length());
					// Each name keeps a trailing '|'; any text after the last '|' in the stream is
					// discarded.
					setFileName(filename + tempfilename+"|");
					tempfilename="";
				}
				else
				{
					tempfilename += tempp;				
				}					
			}
		}
		catch(Exception e)
		{
			RdLog.Log("RemoteInfo","setFileName()",e.getMessage(),0);		
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(Exception ee)
			{}
		}
	}


	//패치파일들의 총 크기 얻어오기
	private void setFileSize()
	{		
		URL url = null;
		URLConnection con = null;
		BufferedReader in = null;
		String line = ""; 
		try
		{
			url = new URL(FILESIZE_URL);
			con = url.openConnection();					  
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));


			while ((line = in.readLine()) != null)
			{	
				// Only the last line of the size file is kept.
				temptotalfilesize = line;
			}	

			// A blank or non-numeric last line throws NumberFormatException, which is logged, and
			// totalfilesize stays 0.
			setTotalfilesize(Long.parseLong(temptotalfilesize.substring(0,temptotalfilesize.length())));
		}
		catch(Exception e)
		{
			RdLog.Log("RemoteInfo","setFileSize()",e.getMessage(),0);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(Exception ee)
			{}
		}
	}


	private boolean isNumber(char number)
	{
		// True only for the ASCII digits '0' to '9'.
		if(number=='0' ||
				number=='1' ||
				number=='2' ||
				number=='3' ||
				number=='4' ||
				number=='5' ||
				number=='6' ||
				number=='7' ||
				number=='8' ||
				number=='9'
		){
			return true;
		}

		else return false;
	}


	private void setFileName(String filename)
	{
		this.filename = filename;
	}

	public String getFileName()
	{
		return this.filename;
	}

	public float getVersion()
	{
		return this.version;
	}

	private void setVersion(float version)
	{
		this.version = version;
	}

	private void setServerID(String serverID)
	{
		this.serverid = serverID;
	}

	public String getServerID()
	{
		return this.serverid;
	}

	private void setTotalfilesize(long totalfilesize)
	{
		this.totalfilesize = totalfilesize;
	}

	public long getTotalfilesize()
	{
		return this.totalfilesize;
	}

	private void setCreateDate(String createdate)
	{
		this.createdate = createdate;
	}

	public String getCreateDate()
	{
		return this.createdate;
	}

	private void setMasterVersion(String masterVersion)
	{
		this.masterVersion = masterVersion;
	}

	public String getMasterVersion()
	{
		return this.masterVersion;
	}

	public int getFileNum()
	{
		return this.filenum;
	}	

	/* 원격지 파일 갯수 세팅*/
	private void setFileNum(int filenum)
	{
		this.filenum = filenum;
	}

	public boolean isMasterVersionUpdate()
	{
		return masterversionupdate;
	}

	private void setMasterversionupdate(boolean masterversionupdate)
	{
		this.masterversionupdate = masterversionupdate;
	}

	public String getPreMessage()
	{
		return this.premessage;
	}

	private void setPreMessage(String premessage)
	{
		this.premessage = premessage;
	}

	public String getPostMessage()
	{
		return this.postmessage;
	}	

	private void setPostMessage(String postmessage)
	{
		this.postmessage = postmessage;
	}

	public String getThisVersionInfo()
	{
		return this.thisversioninfo;
	}

	public void setThisVersionInfo(String thisversioninfo)
	{
		this.thisversioninfo = thisversioninfo;
	}

	public String getUpdateMaster()
	{
		return this.updatemaster;
	}	

	private void setUpdateMaster(String updatemaster)
	{
		this.updatemaster = updatemaster;
	}

	public boolean IsAlive()
	{
		return this.isalive;
	}

	private void setIsAlive(boolean isalive)
	{
		this.isalive = isalive;
	}

	public boolean isSmartUpdateiniExists()
	{
		return this.issmartupdateiniexists;
	}

	private void setIssmartupdateiniexists(boolean issmartupdateiniexists)
	{
		this.issmartupdateiniexists = issmartupdateiniexists;
	}
}
