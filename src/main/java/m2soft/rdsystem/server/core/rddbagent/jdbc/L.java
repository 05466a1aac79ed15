/*
 * Reads a license file once from the license property directory, decodes it with Cd, parses it
 * into an LInfo and caches the results in static fields that the other static getters read. li()
 * must run before the getters mean anything; until then they return their initial defaults. Each
 * failure stores a "0|"-prefixed message in licenseErrorMessage and returns false. Checks run in a
 * fixed order: readability, decoding, version key, session limit, date term, IP, MAC, then CPU
 * count.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionManager;
import m2soft.rdsystem.server.core.rddbagent.util.Cd;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * <p>
 * RDServer 라이센스에 관련되어 있는 정보를 관리한다.
 * </p>
 */
public final class L {
  private static final String VERSION_INFO = "5.0";
  private static final boolean UNICODE_VERSION = false;
  
	/**
	 * Stays null until LInfo parsing succeeds, which is why the export-license methods test it
	 * before use.
	 */
	private static LInfo info = null;
	private static boolean loaded = false;
	private static boolean isValidLicenseFile = false;
	private static boolean isDemo = false;
	private static boolean isUnicode = false;
	private static boolean isLite = false;
	private static String demoTerm = "";
	/**
	 * Fallback session limit, used when the license gives a limit of 0.
	 */
	private static int MAXLIMIT = 1000;
	private static String licenseErrorMessage = "";
	private static String companyName = "";
	private static String liteVersion = VERSION_INFO;
	private static String liteKeyName	= "Lite";
	private static String licenseVersionInfo = "";

  /** 개별기능 실험을 할떄는 true */
  public static boolean debug = false;


  
	public static boolean li() 
	{
	  
		// Repeat calls do no work and return the cached outcome, which is false after any failed
		// check.
		if( loaded ) return isValidLicenseFile;

		// Set before any check so that every early return still counts as loaded; a failed load is
		// not retried.
		loaded = true;        
		
		String licenseFileName = RDUtil.getLicensePropPath() + "/license";
		File licenseFile = new File(licenseFileName);

		if( !licenseFile.exists() )
		{
			licenseErrorMessage =  "0|" + ErrorMessage.get("00002") +" ("+ licenseFileName + ")";
			return false;
		}
		else
		if( !licenseFile.canRead() )
		{
			licenseErrorMessage = "0|" + ErrorMessage.get("00003");
			return false;
		}

		byte[] decodeBytes =null;
    try
    {
      Cd decoder = new Cd();
      decodeBytes = decoder.Decode(licenseFile);
      if(decodeBytes == null)
      {
        licenseErrorMessage = "0|" + ErrorMessage.get("00004") + "(" + "decoding data is null)";
        return false;
      }
    }
    catch (Exception e)
    {
      RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);
      licenseErrorMessage = "0|" + ErrorMessage.get("00004") + " ("+ e.getMessage() + ")";
      return false;
    }

    try
    {
      info = new LInfo(decodeBytes);
    }
    catch (Exception e)
    {
    	RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);
      licenseErrorMessage = "0|" + ErrorMessage.get("00004") + " ("+ e.getMessage() + ")";
      return false;
    }
                
    if( info.g2() != null )
    {
      String tmpKey = info.g2();
      // For a key such as "5.0Lite", index is 3, so the Lite flag is set and both liteVersion and
      // licenseVersionInfo become "5.0". A key without "Lite" is kept whole as licenseVersionInfo.
      int index = tmpKey.indexOf(liteKeyName);                
      
      if( index != -1 )
      {
      	isLite = true;
      	liteVersion = tmpKey.substring(0, index );
      	tmpKey = tmpKey.substring(0, index );						
      }      
      
      licenseVersionInfo = tmpKey;      
    }                
    
    isUnicode = info.g8();			
    companyName = info.g5();

    int limit = 0;
    
		limit = info.g3();

    // A zero limit from the license is replaced by MAXLIMIT, so RDSessionManager always receives a
    // non-zero limit.
    if( limit == 0 ) limit = MAXLIMIT;
    RDSessionManager.setLimit(limit);
        
		String term = info.g4();
		// A null term or the sixteen-zero value skips the date window entirely, leaving isDemo
		// false.
		if( term != null && !term.equals("0000000000000000") )
		{
			try
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				// The term holds two yyyyMMdd dates back to back, start then end. A term shorter
				// than 16 characters throws here and is reported through the catch below.
				String termStart = term.substring(0,8);
				String termEnd = term.substring(8,16);
				// Demo flag and term are recorded before the range test, so they stay set even
				// when the term has expired.
				isDemo = true;        					
				demoTerm = termStart +"~"+ termEnd;

				Date startDate = dateFormat.parse(termStart);
				Date endDate = dateFormat.parse(termEnd);
				// Formatting and re-parsing truncates the current time to midnight, so the
				// comparisons are by whole days and both the start and end dates count as inside
				// the term.
				Date today = dateFormat.parse(dateFormat.format(new Date()));
				
				if( today.after(endDate) )
				{
					licenseErrorMessage = "0|" + ErrorMessage.get("00005") + " ("+ termEnd +")";
					return false;
				}
				else			
				if( today.before(startDate) )
				{
					licenseErrorMessage =  "0|" + ErrorMessage.get("00005") + " ("+ termStart +")";
					return false;
				}
			}
			catch( Exception e )
			{
				RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);
				licenseErrorMessage = "0|" + ErrorMessage.get("00004") + " ("+ e.getMessage() +")";
				return false;
			}
		}  
		
		
		
		// Each hardware check runs only when the license carries that field, and any exception
		// raised during the check is reported as a decoding error.
		if( info.g10() != null )
		{
		  try
		  {
		    String localIp = InetAddress.getLocalHost().getHostAddress();
		    
		    // Exact string match against the local host's address, not a subnet or range
		    // comparison.
		    if( !localIp.equals(info.g10()))
	      {
	        licenseErrorMessage = "0|" + ErrorMessage.get("00006");
	        RdLogManager.getInstance().getErrorLog().log("L", "li", licenseErrorMessage + "\nlocal ip:" + localIp + " license ip:" + info.g10(), 0);
	        return false;
	      }
		  }
		  catch( Throwable e )
      {
        RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);
        licenseErrorMessage = "0|" + ErrorMessage.get("00004") + " ("+ e.getMessage() +")";
        return false;
      }
		}
		
    if( info.g11() != null )
    {
		  try
		  {
		    String macAddr = UUIDGen.macAddress;
		    
		    if( !macAddr.equals(info.g11()))
	      {
	        licenseErrorMessage = "0|" + ErrorMessage.get("00007");
	        RdLogManager.getInstance().getErrorLog().log("L", "li", licenseErrorMessage + "\nlocal MAC:" + macAddr + " license MAC:" + info.g11(), 0);
	        return false;
	      }
		  }
		  catch( Throwable e )
      {
        RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);
        licenseErrorMessage = "0|" + ErrorMessage.get("00004") + " ("+ e.getMessage() +")";
        return false;
      }
    }
    
    if( info.g12() != null )
    {
      try
      {
        // The processor count visible to the JVM, as a decimal string, must equal the licensed
        // value exactly.
        String cpuCount = Integer.toString(Runtime.getRuntime().availableProcessors()) ;
        
        if( !cpuCount.equals(info.g12()))
        {
          licenseErrorMessage = "0|" + ErrorMessage.get("00008");
          RdLogManager.getInstance().getErrorLog().log("L", "li", licenseErrorMessage + "\nlocal CPU:" + cpuCount + " license CPU:" + info.g12(), 0);
          return false;
        }
      }
      catch( Throwable e )
      {
        RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);
        licenseErrorMessage = "0|" + ErrorMessage.get("00004") + " ("+ e.getMessage() +")";
        return false;
      }
    }
    
    // Reached only when every present check has passed.
    isValidLicenseFile = true;
    return isValidLicenseFile;
  }
  
	public static boolean isValidLicense()
	{
	  boolean ret = false;
	  
	  // A version string containing "5.0" is accepted only when the license is not flagged
	  // Unicode.
	  if(licenseVersionInfo.indexOf(VERSION_INFO) != -1)
	  {
	    if(!isUnicodeVersion())
	      ret = true;
	    else
	      ret = false;
	  }
	  else
	  {
	    // Otherwise the version is compared numerically, and only Unicode licenses pass. For
	    // example, "5.1" with the Unicode flag gives 5.1 >= 5.0, which is true. A non-numeric
	    // string throws NumberFormatException to the caller.
	    Float licenseversion = Float.valueOf(licenseVersionInfo);
	    Float serverversion = Float.valueOf(VERSION_INFO);
	    
	    if(isUnicodeVersion())
	    {
	      if(licenseversion >= serverversion)
	        ret = true;
	    }
	    
	    if( debug )
      {
        Server.debugPrint("RDServer : unicode: " + isUnicodeVersion() + ", licenseversion=" + licenseversion + " ,serverversion=" + serverversion );
      }
	  }
	  return ret;		
	}

	public static String getUnableServiceMsg()
	{
	  // Appends the server version to the message text, so it reads with the version this server
	  // requires.
	  return ErrorMessage.get("00009") + VERSION_INFO;
	}
	
	public static String getExportLicense()
	{
		// Ten zero fields are returned when no license is loaded or LInfo reports no export
		// string.
		String defaultExportLicense = "0,0,0,0,0,0,0,0,0,0";
		
		String licenseString = null; 

		if( info != null )
		{	  
			licenseString = info.getExportLicense() ;
			
			if( licenseString != null ) defaultExportLicense = licenseString;
		}
			
	  if(debug)
	    {
	    	System.out.println("L - getExportLicense() String : " + defaultExportLicense);
	        if( licenseString != null )
	        {
	        	System.out.println("L - permitedExportLicense : "+info.getPermittedExportLicenseTypeNames() );
	        }
	        else
	        {
	          System.out.println("Not Check File Export License Version");
	        }
	    }

    return defaultExportLicense;
	}
	
	/**
	 * 사용자의 라이센스 파일이 지정한 파일의 변환 될수 있는 기능이 있는지 확인한다.
	 * 
	 * @param type 
	 * @return boolean
	 * @throws Exception 
	 * 
	 * */
	public static boolean isSupportedExportLicense( int type ) throws Exception
	{
	  // With no loaded license, every export type is reported as unsupported.
	  if(info != null)
	    return info.isPermitExportLicense(type);
	  
	  return false;
	}

	/**
	 * Reflects the license's flag as read by li(), not the UNICODE_VERSION constant.
	 */
	public static boolean isUnicodeVersion() {
	  return isUnicode;
	}
	
	static String getServerVersion() {
	  return VERSION_INFO;
	}
	
  public static boolean isLiteVersion() {
    return isLite;
  }
  
  public static String getLiteVersion() {
    return liteVersion;
  }
  
	public static boolean IsDemo()
	{
		return isDemo;				
	}
	
	/**
	 * Returns the same company name as getCompanyName().
	 */
	public static String getUserName()
	{
		return companyName;
	}
	
	public static String getCompanyName()
	{
		return companyName;
	}
	
	public static String getDemoTerm()
	{
		return demoTerm;
	}
	
	public static String getLicenseErrorMessage()
	{
		return licenseErrorMessage;
	}
}
