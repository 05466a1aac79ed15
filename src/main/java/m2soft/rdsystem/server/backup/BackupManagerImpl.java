/*
 * Runs a full server backup and streams its progress to a listener. backupServer reads the backup
 * root from the "backup.path" property and the web path from the local install info, then hands
 * off to start. start builds a RollBack, creates a destination subfolder under the root, sets the
 * source to the web path without its "/RDServer" tail, and starts the run. It then stays in
 * backupProcessing, polling the RollBack until it reports completion, before storing the outcome
 * in backupEnd and resultMessage. All progress state lives in fields that the getters read back.
 */
package m2soft.rdsystem.server.backup;

import java.io.File;
import java.util.Vector;

import m2soft.rdsystem.server.core.cache3.CacheTime;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.UpdataBackupPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.event.BackupEvent;
import m2soft.rdsystem.server.master.event.BackupListener;
import m2soft.rdsystem.server.master.manager.BackupManager;
import m2soft.rdsystem.server.master.properties.BackupServerResult;
import m2soft.rdsystem.server.update.LocalInfo;
import m2soft.rdsystem.server.update.RDServerUpdateImpl;
import m2soft.rdsystem.server.update.RollBack;

public class BackupManagerImpl implements BackupManager {

	/**
	 * Static, so shared by all instances; when true, backupServer prints a start trace to stdout.
	 */
	public static boolean debug = false;

	String sour;
	String dest;
	String prop_rdpath;
	String processingFile;

	String rbcompletefile;
	String per;	
	
	String webpath;

	String resultMessage;		//백업결과 메세지

	RollBack rdserverBackup = null;

	long p;

	/**
	 * Set by start to the instance passed in; getBackupServerResult dereferences it, so it must
	 * not be called before start has run.
	 */
	BackupManagerImpl rabi = null;

	/**
	 * Set to false before backupProcessing polls and to true once it returns, so getBackupEnd
	 * tells a running backup from a finished one.
	 */
	boolean backupEnd = false;
	
	BackupEvent backupEvent;
	
	UpdataBackupPropertyManager updataBackupPropertyManager;

	int failnum;
	
	public void backupServer( BackupListener listener ) {
		if( debug )
			System.out.println("BackupManagerImpl; backupServer; start ");
		
		try {
			updataBackupPropertyManager = UpdataBackupPropertyManager.getInstance();
			// The property manager is a lazily created singleton: if no instance exists yet, it is
			// initialized from the update/backup properties path and fetched again.
			if ( updataBackupPropertyManager == null )
			{
				UpdataBackupPropertyManager.init(RDUtil.getUpdateBackupPropPath());
				updataBackupPropertyManager = UpdataBackupPropertyManager.getInstance();
			}
		} catch (Exception e) {
			RdLog.Log(getClass().getName(), "backupServer()0", e,
					0);
			
			e.printStackTrace();
		}
		
		prop_rdpath = updataBackupPropertyManager.getProperty("backup.path");
		File dir = new File( prop_rdpath );

		// Creates the whole missing directory chain for the backup root before any per-run
		// subfolder is made under it.
		if( !dir.exists() )
			dir.mkdirs();		
		
		RDServerUpdateImpl ru = null;

		try {
			ru = new RDServerUpdateImpl();

			LocalInfo li = ru.getLocalInfo();
			webpath  = li.getWebPath();

			// Starts as the empty string so that the first return message the RollBack reports
			// counts as a change and is sent as a completed file.
			rbcompletefile = "";		
		} catch( Exception e) {
			e.printStackTrace();
		}

		File file  = new File( prop_rdpath );
		if( !file.exists() )
			file.mkdir();

		// Passes this instance as both receiver and target, so rabi ends up pointing at this same
		// object.
		start( this , listener );
	}

	public BackupServerResult getBackupServerResult(){
		// The success flag comes from the RollBack run and the message from the end of start, so
		// both are meaningful only after start returns.
		BackupServerResult backupServerResult = new BackupServerResult(rabi.backupProcessingResult(), resultMessage);
		return backupServerResult;
	}

	public void initSourcePath(){
		// Cuts at the last "/RDServer" occurrence, e.g. "/srv/web/RDServer" becomes "/srv/web"; a
		// path without it, or an empty one, is passed through unchanged.
		if(webpath!=null&&!webpath.equals("")){
			if(webpath.indexOf("/RDServer")!=-1){
				webpath = webpath.substring(0, webpath.lastIndexOf("/RDServer"));
			}
		}
		rdserverBackup.setProp_Rdpath(webpath);
	}

	public void initDestinationPath(){
	  // Each run gets its own subfolder under the backup root, named from CacheTime's file-name
	  // date string; mkdirs also creates any missing parents.
	  dest = prop_rdpath + "/" + CacheTime.getFileNameDateString();

		File file = new File(dest);
		file.mkdirs();
	}

	public String getSourPath(){
		return rdserverBackup.getProp_Rdpath();
	}

	public String getDestPath(){
		return dest;
	}

	public boolean getBackupEnd(){
		return backupEnd;
	}

	public String getPer(){
		return per;
	}

	public String getProcessingFile(){
		return processingFile;
	}

	public String getRbCompleteFile(){
		return rbcompletefile;
	}

	public String getResultMessage(){
		return resultMessage;
	}

	public void start(BackupManagerImpl rab, BackupListener listener) {
		rabi = rab;

		try {
			rdserverBackup = new RollBack();
		}catch( Exception e) {
			e.printStackTrace();
		}

		// The destination must exist and the source must be set on the RollBack before
		// initRollBack builds the file list for "RDServer".
		rabi.initDestinationPath();
		rabi.initSourcePath();

		Vector vlist = rdserverBackup.initRollBack("RDServer");

		// Points the RollBack at this run's destination folder before the total size is computed
		// and the run is started.
		alertFullBackup();
		rdserverBackup.setRollBackTotalSize(vlist);
		rdserverBackup.startRollBackRun(rdserverBackup, vlist);

		backupEnd = false;
		// report progress to the listener until the backup run ends
		backupProcessing(listener);
		backupEnd = true;

		// On failure, the message reports filenum and filenum minus getFailFileEtc(), with its
		// parts joined by "|"; on success it is a single localized string.
		if(backupProcessingResult())
			resultMessage = Message.get("RollBack_rollBackStart_07");
		else{
			failnum = rdserverBackup.filenum-rdserverBackup.getFailFileEtc();
			resultMessage = Message.get("RollBack_rollBackStart_06")+"|"+rdserverBackup.filenum+Message.get("JUpdateRecoveryStep2_17")+" "+failnum+Message.get("RollBack_rollBackStart_13")+"|"+Message.get("RollBack_rollBackStart_12");
		}
	}

	private void alertFullBackup() {
		rdserverBackup.setBackup(rabi.getDestPath());
	}

	/**
	 * Polls the RollBack with no pause between checks. It sends a progress event whenever the
	 * whole-number percent changes and a complete-file event whenever the RollBack's return
	 * message changes, then a final event with the total as both sizes.
	 */
	private void backupProcessing(BackupListener listener) {
		try {
			long backupFileSize = 0;
			long beforeBackupFileSize = 0;
			long totalBackupFileSize = rdserverBackup.getRollBackTotalSize();

			int beforePercent = 0;
			int percent = 0;

			do {
				processingFile 		= rdserverBackup.getRollBackDestFileName() + Message.get("RollBack_rollBackStart_08");
				backupFileSize = rdserverBackup.getRollBackFileSize();

				// Keeps the reported size from going backwards: if the RollBack now reports less
				// than last time, the previous value is reused.
				if (beforeBackupFileSize > backupFileSize) {
					backupFileSize = beforeBackupFileSize;
				}
				beforeBackupFileSize = backupFileSize;

				if((backupFileSize != 0) && (totalBackupFileSize != 0)) {
					// Integer percent computed in long before the cast, e.g. 250 of 1000 bytes
					// gives 25; a zero size or zero total gives 0 and avoids dividing by zero.
					percent = (int)((backupFileSize*100) /totalBackupFileSize);
				} else {
					percent = 0;
				}

				// Only a change in whole percent triggers an event, so many polls at the same
				// percent send nothing.
				if (beforePercent != percent) {
					backupEvent = new BackupEvent(this, new StringBuffer("BackupProgressFile=").append(processingFile).toString(),
										   totalBackupFileSize, backupFileSize);

					listener.backedUp(backupEvent);

					beforePercent = percent;
				}

				// An unchanged message only keeps rbcompletefile; a new one is sent to the
				// listener as a completed file and then stored.
				if(rbcompletefile.equals(rdserverBackup.getReturnMessage())) {
					rbcompletefile = rdserverBackup.getReturnMessage();
				} else {
					backupEvent = new BackupEvent(this, new StringBuffer("BackupCompleteFile=").append(rdserverBackup.getReturnMessage()).toString(),
										   totalBackupFileSize, backupFileSize);
					listener.backedUp(backupEvent);

					rbcompletefile = rdserverBackup.getReturnMessage();
				}
			} while( !rdserverBackup.getRbComplete());

			backupEvent = new BackupEvent(this, new StringBuffer("BackupCompleteFile=").append(Message.get("RollBack_rollBackStart_09")).toString(),
								   totalBackupFileSize, totalBackupFileSize);
			listener.backedUp(backupEvent);
		} catch( Exception e) {
			// Any exception ends the polling; it is logged and printed, and start still sets
			// backupEnd and builds the result message.
			RdLog.Log(getClass().getName(), "backupProcessing()0", e,
					0);
			
			e.printStackTrace();
		}
	}

	private boolean backupProcessingResult() {
		// Mirrors the RollBack's own success flag for the whole run.
		if (rdserverBackup.getRollbackSuccess())
			return true;
		else
			return false;
	}
}
