/*
 * Declares the smart-update operations an implementation provides: fetching remote and local
 * version info (the local side as a LocalInfo), checking for updates, copying, checking and
 * backing up files, and reporting success and errors.
 */
package m2soft.rdsystem.server.update;

import m2soft.rdsystem.server.master.properties.KeyNotFoundException;
import m2soft.rdsystem.server.master.properties.PropertiesFileNotFoundException;

/**
 * <PRE>
 * This Class was made for working Smart Update
 * </PRE>
 */
public interface RDServerUpdate {

	public RemoteInfo getRemoteInfo(String updateUrl);

	public LocalInfo getLocalInfo() throws KeyNotFoundException, PropertiesFileNotFoundException, Exception;
	  
	public void setUpdateInfo();

	public boolean hasUpdate();

	public String getErrorMessage();
	  
	public String getUpdateDestFileName(int updatejarfile);
	  
	public String update(int updatertinustartordservice);

	public boolean update(String fileName, String destDir);
		  
	public boolean getUpdateSuccess();

	public boolean prePathCheck(String origin) throws Exception;
	  
	public boolean checkDirectory(String destDir) throws Exception;
	  
	public boolean backupFile(String destDir) throws Exception;

	/**
	 * Takes the concrete RDServerUpdateImpl rather than this interface.
	 */
	public void startUpdateRun(RDServerUpdateImpl rdserverupdateimpl);
	
	public String getUpdateDestFileName();

}
