/*
 * Lists rollback points and restores the server to one of them. getUpgradeRecoveryInfo builds a
 * RollBack and turns each timestamp it lists into a labeled display string. recoverServer parses
 * that form back, starts the rollback in the background and polls RollBack, passing progress to an
 * UpgradeRecoveryListener as UpgradeRecoveryEvents. getRecoveryResult reads the rb field left by
 * either call, so one of them must run first.
 */
package m2soft.rdsystem.server.update;

import java.io.FileNotFoundException;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.master.event.UpgradeRecoveryEvent;
import m2soft.rdsystem.server.master.event.UpgradeRecoveryListener;
import m2soft.rdsystem.server.master.manager.UpgradeRecoveryManager;
import m2soft.rdsystem.server.master.properties.UpgradeRecoveryInfo;
import m2soft.rdsystem.server.master.properties.UpgradeRecoveryResult;

public class UpgradeRecoveryManagerImpl implements UpgradeRecoveryManager{

	/**
	 * Shared by all three methods; each of the first two replaces it with a new instance.
	 */
	RollBack rb = null;
	
	/** 롤백 가능한 날짜 목록 정보를 제공한다. */
	public UpgradeRecoveryInfo getUpgradeRecoveryInfo(){
		
		try{
			rb = new RollBack();
		}catch(FileNotFoundException fe){
			fe.printStackTrace();
			// When RollBack can't be created, the caller gets an empty list instead of an
			// exception.
			return new UpgradeRecoveryInfo("");
		}catch(Exception e){
			e.printStackTrace();
			return new UpgradeRecoveryInfo("");
		}
		
		String list[] = rb.getRollBackList();
		String rollbackDateList = "";
		
		// Each entry of at least 14 digits is split into six groups, each followed by a label and
		// a space, with "|" after every entry, so two entries give a string ending in "|" twice.
		if(list.length != 0){
			
			for(int i=0;list.length>i;i++){
				rollbackDateList = rollbackDateList + list[i].substring(0,4) + Message.get("JUpdateRecoveryStep2_02") + " "
				 + list[i].substring(4,6) + Message.get("JUpdateRecoveryStep2_03") + " " 
				 + list[i].substring(6,8) + Message.get("JUpdateRecoveryStep2_04") + " " 
				 + list[i].substring(8,10) + Message.get("JUpdateRecoveryStep2_05") + " " 
				 + list[i].substring(10,12) + Message.get("JUpdateRecoveryStep2_06") + " "
				 + list[i].substring(12,14) + Message.get("JUpdateRecoveryStep2_07") + "|";
			}
		}else{
			rollbackDateList = "";
		}
			
		UpgradeRecoveryInfo upgradeRecoveryInfo = new UpgradeRecoveryInfo(rollbackDateList);
				
		return upgradeRecoveryInfo;
	}
	

	/** 롤백을 수행하고 진행 상황을 리스너로 전달한다. */
	public void recoverServer(UpgradeRecoveryListener listener, UpgradeRecoveryInfo upgradeRecoveryInfo){
		
		// The offsets match one entry of that display form only when each label is one character:
		// the digits then sit at 0-3, 6-7, 10-11, 14-15, 18-19 and 22-23, with a label and a space
		// between groups.
		String date = upgradeRecoveryInfo.getUpgradeDate();
		/* 표시용 날짜 문자열에서 숫자 부분만 모아 yyyyMMddHHmmss 형태로 만든다. */
		date = date.substring(0,4) + date.substring(6,8) + date.substring(10,12) +
						 date.substring(14,16) + date.substring(18,20) + date.substring(22,24);
		
		UpgradeRecoveryEvent upgradeRecoveryEvent =null;

		try{
			LocalInfo localInfo = new LocalInfo();
			localInfo.setAppRollback(true);
			localInfo.setRDDBAgentjarPath();
			rb = new RollBack();
			
			// The rollback target is the web path cut before its last "/RDServer", e.g.
			// "/app/RDServer/x" gives "/app"; without that segment the whole path is used.
			if(localInfo.getWebPath().indexOf("/RDServer") != -1){
				rb.setRollbackApp(localInfo.getWebPath().substring(0, localInfo.getWebPath().lastIndexOf("/RDServer")));
			}else{
				rb.setRollbackApp(localInfo.getWebPath());
			}

			// The file list for the chosen date sets the total size before the background run
			// starts, so the loop has a total to compare against.
			Vector vlist = rb.initRollBack(date);
			rb.setRollBackTotalSize(vlist);
		
			rb.startRollBackRun(rb,vlist);
		
			String beforeFile = "";
			String file =      "";
			String rbcompletefile = "";
			long totalFileSize =0l;
			long recoveryFileSize = 0l;
	    	long beforeRecoveryFileSize = 0l;

			// The first event names the first file and reports zero sizes, because polling hasn't
			// begun.
			file = rb.getRollBackDestFileName(0);
			Thread.sleep(100);
	    	upgradeRecoveryEvent = new UpgradeRecoveryEvent(this, "RecoveryProgress=" + file, totalFileSize, recoveryFileSize);
	    	listener.upgradeRecovered(upgradeRecoveryEvent);

	    	Thread.sleep(100);
	    	upgradeRecoveryEvent = null;

	    	// Events are sent only when the restored size or the completed-file message changes;
	    	// the loop ends when the restored size reaches the total or RollBack reports
	    	// completion.
	    	while(true) {
	    	   recoveryFileSize = rb.getRollBackFileSize();
	    	   totalFileSize = rb.getRollBackTotalSize();
			
	    	   if(recoveryFileSize != beforeRecoveryFileSize) {
	    		   
	    		   beforeRecoveryFileSize = recoveryFileSize;
	    		   file = rb.getRollBackDestFileName() + Message.get("RollBack_rollBackStart_10");
	    	       
	    	       upgradeRecoveryEvent = new UpgradeRecoveryEvent(this, "RecoveryProgress=" + file, totalFileSize, recoveryFileSize);
	    	       listener.upgradeRecovered(upgradeRecoveryEvent);
	    	       Thread.sleep(100);
	    	       upgradeRecoveryEvent = null;		         
	    	   }
	    	   
	    	   if(!rbcompletefile.equals(rb.getReturnMessage())){
	    		   rbcompletefile = rb.getReturnMessage();
	    	       upgradeRecoveryEvent = new UpgradeRecoveryEvent(this, "RecoveryCompleteFile=" + rbcompletefile, totalFileSize, recoveryFileSize);
	    	       listener.upgradeRecovered(upgradeRecoveryEvent);
	    	       Thread.sleep(100);
	    	   	   upgradeRecoveryEvent = null;
	    	   }
	           if(rb.getRollBackTotalSize() <= rb.getRollBackFileSize() || rb.getRbcomplete()) {
	          	   break;                             
					     
	           }
			
	       }

	       // The closing event reports the full total as restored and repeats the last completed
	       // file name.
	       recoveryFileSize = totalFileSize;
	       upgradeRecoveryEvent = new UpgradeRecoveryEvent(this, "RecoveryCompleteFile=" +rbcompletefile, totalFileSize, recoveryFileSize);
	       listener.upgradeRecovered(upgradeRecoveryEvent);
	       Thread.sleep(100);
	   	   upgradeRecoveryEvent = null;
			
		}catch(Exception e) {
	    	// Any failure in setup or polling is only printed, and the listener gets no further
	    	// event.
	    	e.printStackTrace();
	    }
	}


	/** 롤백 수행 결과를 리턴한다. */
	public UpgradeRecoveryResult getRecoveryResult(){
		String lastMessage = "";
		UpgradeRecoveryResult upgradeRecoveryResult = null;
		
		// Success reports RollBack's last message; failure reports filenum and filenum minus
		// getFailFileEtc, e.g. 12 and 9 when getFailFileEtc is 3.
		if(rb.getRollbackSuccess()){ 
		  
			lastMessage = Message.get("JUpdateRecoveryStep2_12") + " " + rb.getLastMessage();
			upgradeRecoveryResult = new UpgradeRecoveryResult(true  ,lastMessage );

		 }else{
			int failnum = rb.filenum - rb.getFailFileEtc();
		    lastMessage = Message.get("JUpdateRecoveryStep2_13") + "|" + rb.filenum + Message.get("JUpdateRecoveryStep2_17") + " " + failnum + Message.get("JUpdateRecoveryStep2_15") 
		    	+ "|" + Message.get("JUpdateRecoveryStep2_14");
			upgradeRecoveryResult = new UpgradeRecoveryResult(false, lastMessage);

		 }
		
		return upgradeRecoveryResult;
	}
}
