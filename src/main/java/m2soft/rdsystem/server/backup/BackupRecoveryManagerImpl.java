/*
 * Lists the available backups and restores the server from one of them, reporting progress to a
 * listener. getBackupRecoveryInfo must run first: it reads the backup root from "backup.path",
 * creates the RollBack held in rb, and formats the backup list into one "|"-separated string.
 * recoverServer turns a chosen entry back into its compact 14-character form and calls start,
 * which gives rb the backup root and the web path, starts the rollback and polls it in
 * rollbackProcessing until it reports completion. getRecoveryResult then reads the outcome from
 * rb.
 */
package m2soft.rdsystem.server.backup;

import java.io.File;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.UpdataBackupPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.event.BackupRecoveryEvent;
import m2soft.rdsystem.server.master.event.BackupRecoveryListener;
import m2soft.rdsystem.server.master.manager.BackupRecoveryManager;
import m2soft.rdsystem.server.master.properties.BackupRecoveryInfo;
import m2soft.rdsystem.server.master.properties.BackupRecoveryResult;
import m2soft.rdsystem.server.update.LocalInfo;
import m2soft.rdsystem.server.update.RDServerUpdateImpl;
import m2soft.rdsystem.server.update.RollBack;

public class BackupRecoveryManagerImpl implements BackupRecoveryManager {
	/**
	 * Created only in getBackupRecoveryInfo; start, setProp_rdpath, setRollBackList,
	 * setBackupRollback and getRecoveryResult all use it, so that call has to come first.
	 */
	RollBack rb = null;

	String prop_rdpath;
	
	String[] list;
	String file;

	/**
	 * Last RollBack return message seen; reset to the empty string in getBackupRecoveryInfo so
	 * that the first message counts as a change.
	 */
	String rbcompletefile;
	String processingFile;
	
	String resultMessage;
	String rollbackdest;

	BackupRecoveryManagerImpl rabri;
	
	BackupRecoveryEvent backupRecoveryEvent;
	
	UpdataBackupPropertyManager updataBackupPropertyManager;

public BackupRecoveryInfo getBackupRecoveryInfo() {
		try {
			// Same lazy singleton setup as in the backup manager: initialize from the
			// update/backup properties path if no instance exists yet, then fetch it again.
			updataBackupPropertyManager = UpdataBackupPropertyManager.getInstance();
			if ( updataBackupPropertyManager == null )
			{
				UpdataBackupPropertyManager.init(RDUtil.getUpdateBackupPropPath());
				updataBackupPropertyManager = UpdataBackupPropertyManager.getInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			RdLog.Log(getClass().getName(), "rollbackProcessing()0", e,
					0);
		}
		
		prop_rdpath = updataBackupPropertyManager.getProperty("backup.path");
		
		File file = new File(prop_rdpath);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		rbcompletefile = "";

		try {
			rb = new RollBack();
		}catch( Exception fe) {
			RdLog.Log(getClass().getName(), "rollbackProcessing()0", fe,
					0);
			
			fe.printStackTrace();
		}
		// The backup root must be set on rb before getRollBackList is asked for the available
		// backups.
		rb.setProp_Rdpath(prop_rdpath);

		String dateList = "";

		setRollBackList();
		list = getRollbackList();

		for(int i=0; i<=list.length-1; i++){
			// The first 14 characters of each entry are split into groups of 4, 2, 2, 2, 2 and 2,
			// each followed by its localized unit label and a space, e.g. "12345678901234" gives
			// 1234, 56, 78, 90, 12 and 34; every entry, the last included, ends with "|".
			dateList =dateList +list[i].substring(0, 4)+ Message.get("JUpdateRecoveryStep2_02") +" "+
					list[i].substring(4, 6)+ Message.get("JUpdateRecoveryStep2_03") +" "+
					list[i].substring(6, 8)+ Message.get("JUpdateRecoveryStep2_04") +" "+
					list[i].substring(8, 10)+ Message.get("JUpdateRecoveryStep2_05") +" "+
					list[i].substring(10, 12)+ Message.get("JUpdateRecoveryStep2_06") +" "+
					list[i].substring(12, 14)+ Message.get("JUpdateRecoveryStep2_07") +"|";
		}
		BackupRecoveryInfo backupRecoveryInfo = new BackupRecoveryInfo(dateList);
		return backupRecoveryInfo;
	}
	
		
	public void recoverServer( BackupRecoveryListener listener, BackupRecoveryInfo backupRecoveryInfo) {
		String date = backupRecoveryInfo.getBackupDate();
		// Reverses that formatting by taking two-digit groups at offsets 6, 10, 14, 18 and 22,
		// which lines up only when each unit label is a single character followed by the one
		// space.
		date = date.substring(0,4) + date.substring(6,8) + date.substring(10,12) + 
						date.substring(14,16) + date.substring(18,20) + date.substring(22,24);

		// Passes this instance as both receiver and target, so rabri points at this same object.
		start( this , date, listener);
	}

	public BackupRecoveryResult getRecoveryResult(){
		int failnum;
		BackupRecoveryResult backupRecoveryResult;
		
		// On failure, the message reports filenum and filenum minus getFailFileEtc(), joined with
		// "|" like the backup result.
		if(rb.getRollbackSuccess()) {
			resultMessage = Message.get("JUpdateRecoveryStep2_12") + " " + rb.getLastMessage();
			backupRecoveryResult = new BackupRecoveryResult(true, resultMessage);
		} else {
			failnum = rb.filenum - rb.getFailFileEtc();

			resultMessage = Message.get("JUpdateRecoveryStep2_13") +
							"|" + rb.filenum + Message.get("JUpdateRecoveryStep2_17") + " " + failnum+ Message.get("JUpdateRecoveryStep2_15") +
							"|" + Message.get("JUpdateRecoveryStep2_14");
			backupRecoveryResult = new BackupRecoveryResult(false, resultMessage);
		}
		return backupRecoveryResult;
	}


	/**
	 * Applies the backup root that getBackupRecoveryInfo read to rb again.
	 */
	public void setProp_rdpath() {
		rb.setProp_Rdpath(prop_rdpath);
	}

	public void setRollBackList() {
		list = rb.getRollBackList();
	}

	public void setBackupRollback() {
		RDServerUpdateImpl ru = null;
		String tempWaspath="";

		ru = new RDServerUpdateImpl();

		try {
			LocalInfo li = ru.getLocalInfo();
			tempWaspath = li.getWebPath();
		} catch( Exception e) {
			e.printStackTrace();
			
			RdLog.Log(getClass().getName(), "setBackupRollback()0", e,
					0);
		}

		// Cuts at the last "/RDServer" occurrence, e.g. "/srv/web/RDServer" becomes "/srv/web",
		// before handing the path to rb.setBackupRollback.
		if(tempWaspath!=null&&!tempWaspath.equals("")){
			if(tempWaspath.indexOf("/RDServer")!=-1){
				tempWaspath = tempWaspath.substring(0, tempWaspath.lastIndexOf("/RDServer"));
			}
		}
		rb.setBackupRollback(tempWaspath);
	}

	public String[] getRollbackList() {
		return list;
	}

	public void start(BackupRecoveryManagerImpl rabr, String rollbackDate, BackupRecoveryListener listener) {
		rabri = rabr;

		// Order matters: rb must have both paths before initRollBack builds the file list for the
		// chosen backup.
		rabri.setProp_rdpath();
		rabri.setBackupRollback();

		Vector vlist = rb.initRollBack(rollbackDate);
		rb.setRollBackTotalSize(vlist);
		rb.startRollBackRun(rb,vlist);
		// Runs on the calling thread, so start returns only once the rollback reports completion
		// or the polling fails.
		rabri.rollbackProcessing(listener);
	}

	// polls the rollback progress and reports it to the listener
	private void rollbackProcessing(BackupRecoveryListener listener) {
		long beforeBackupRecoveryFileSize = 0;
		long backupRecoveryFileSize = 0;
		long totalBackupRecoveryFileSize = rb.getRollBackTotalSize();

		int beforePercent = 0;
		int percent = 0;

		try {
			do {
				backupRecoveryFileSize 		= rb.getRollBackFileSize();
				processingFile 		= rb.getRollBackDestFileName() + Message.get("RollBack_rollBackStart_10");

				// Keeps the reported size from going backwards by reusing the previous value when
				// the RollBack reports less.
				if (beforeBackupRecoveryFileSize > backupRecoveryFileSize) {
					backupRecoveryFileSize = beforeBackupRecoveryFileSize;
				}
				beforeBackupRecoveryFileSize = backupRecoveryFileSize;

				if((backupRecoveryFileSize != 0) && (totalBackupRecoveryFileSize != 0)) {
					// Integer percent computed in long, e.g. 250 of 1000 bytes gives 25; a zero
					// size or zero total gives 0.
					percent = (int)((backupRecoveryFileSize*100) /totalBackupRecoveryFileSize);
				} else {
					percent = 0;
				}

				if (beforePercent != percent) {
					backupRecoveryEvent = new BackupRecoveryEvent(this, new StringBuffer("BackupRecoveryProgressFile=").append(processingFile).toString(),
						   						  totalBackupRecoveryFileSize, backupRecoveryFileSize);
					listener.backupRecovered(backupRecoveryEvent);
					
					beforePercent = percent;
				}

				// Unlike the backup loop, the new message is stored before the event is built, and
				// the event carries that stored value.
				if(rbcompletefile.equals(rb.getReturnMessage())) {
					rbcompletefile = rb.getReturnMessage();
				} else {
					rbcompletefile = rb.getReturnMessage();
					backupRecoveryEvent = new BackupRecoveryEvent(this, new StringBuffer("BackupRecoveryCompleteFile=").append(rbcompletefile).toString(),
								  totalBackupRecoveryFileSize, backupRecoveryFileSize);
					listener.backupRecovered(backupRecoveryEvent);
				}
			} while(!rb.getRbComplete());

			// The final event repeats the last return message and sends the total as both sizes,
			// so the listener sees the run as fully done.
			backupRecoveryEvent = new BackupRecoveryEvent(this, new StringBuffer("BackupRecoveryCompleteFile=").append(rbcompletefile).toString(),
								  totalBackupRecoveryFileSize, totalBackupRecoveryFileSize);
			listener.backupRecovered(backupRecoveryEvent);
		} catch(Exception e) {
			e.printStackTrace();
			
			RdLog.Log(getClass().getName(), "rollbackProcessing()0", e,
					0);
		}
    }
    
    /**
     * Empty entry point; running the class does nothing.
     */
    public static void main(String[] args){
	}
}
