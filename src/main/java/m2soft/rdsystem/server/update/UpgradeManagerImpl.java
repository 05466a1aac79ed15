/*
 * Drives a server self-update from the local and remote version details to a finished download.
 * getServerUpgradeInfo creates an RDServerUpdateImpl, reads local and remote version details and
 * keeps the updater in rui. upgradeServer then reuses rui to run the update, polling its progress
 * and passing it to an UpgradeListener as UpgradeEvents. Both calls share the instance fields, and
 * upgradeServer uses rui without creating it, so getServerUpgradeInfo must run first.
 * getUpgradeServerResult only packages the messages those calls left in the fields.
 */
package m2soft.rdsystem.server.update;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.master.event.UpgradeEvent;
import m2soft.rdsystem.server.master.event.UpgradeListener;
import m2soft.rdsystem.server.master.manager.UpgradeManager;
import m2soft.rdsystem.server.master.properties.ServerUpgradeInfo;
import m2soft.rdsystem.server.master.properties.UpgradeServerResult;

public class UpgradeManagerImpl implements UpgradeManager{
	/**
	 * The updater created by getServerUpgradeInfo and reused by upgradeServer; li and ri hold the
	 * local and remote info it returned.
	 */
	RDServerUpdateImpl rui;
	LocalInfo li;
	RemoteInfo ri;
	
	boolean hasUpdate = false;
	
	boolean updateSuccess;
	
	/**
	 * Set only when the polling loop in upgradeServer ends through one of its completion checks;
	 * together with updateSuccess it picks the success or failure ending message.
	 */
	boolean updateComplete = false;
	
	String localCreateDate = "";
	String localServerId = "";
	String remoteCreateDate = "";
	String remoteServerId = "";

	float localVersion = 0f;
	float remoteVersion = 0f;

	String updateInfo = "";
	String errorMessage = "";
	String endingMessage = "";
	String downFileName ="";
	String downCompleteFile ="";
	String remotePostMessage = "";
	String localSetupMessage ="";
	String failMessage ="";
	String remotePreMessage = "";
	String remoteThisVersionInfo = "";
	String remoteUpdateMaster = "";
	
	/**
	 * Sizes reported in each UpgradeEvent; downFileSize is set to totalFileSize once polling
	 * stops, so the last events show the transfer as full.
	 */
	long totalFileSize;
	long downFileSize;
	
	
	/** 라디패스의 서버 설치 데이터를 가져온다. */
	public ServerUpgradeInfo getServerUpgradeInfo(){
		
		RDServerUpdateImpl ru= null;
		
		try {
			ru = new RDServerUpdateImpl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ServerUpgradeInfo sui = null;
		
		rui = ru;
		
		ru.setAppUpdate(true);
		
		// Cleared on every call so values from an earlier call don't survive when the local or
		// remote side can't be read below.
		localCreateDate = "";
		localServerId = "";
		
		remoteCreateDate = "";
		remoteServerId = "";
		
		localVersion = 0f;
		remoteVersion = 0f;

		try{
			li = ru.getLocalInfo();
			// Local values are read only when the server is alive and its jar exists; otherwise
			// they keep the empty and zero values set above.
			if(li.isalive() && li.isjarfileExists()){
				localCreateDate = li.getCreateDate();
				localVersion = li.getVersion() ;
				localServerId = li.getServerID();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		try{
			// The remote info is requested in the local language, and setUpdateInfo is called only
			// when the remote side is alive and its ini exists.
			ri = ru.getRemoteInfo(li.getLanguage());
			if(ri.IsAlive() && ri.isSmartUpdateiniExists()) {
				ru.setUpdateInfo();
				remoteCreateDate = ri.getCreateDate();
				remoteVersion = ri.getVersion() ;
				remoteServerId = ri.getServerID();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		remotePostMessage = ri.getPostMessage();
		
		remotePreMessage = ri.getPreMessage();

		remoteThisVersionInfo =	ru.getAppendInfo(ru.getSubjectInfo(li.getThisVersionInfo())
								 ,ru.getSubjectInfo(ri.getThisVersionInfo()));

		remoteUpdateMaster = ri.getUpdateMaster();

		// The updater's error code is turned into display text here; the branch at the end picks
		// the result layout by whether this text is empty.
		errorMessage = Message.get(ru.getErrorMessage());
		

		if(remoteThisVersionInfo !=null && !remoteThisVersionInfo.equals("")){
			remoteThisVersionInfo = remoteThisVersionInfo.substring(0, remoteThisVersionInfo.length() );
			// Pipe separators become commas, e.g. "a|b" turns into "a,b".
			remoteThisVersionInfo = RDUtil.replace(remoteThisVersionInfo, "|", ",");
		}

		if(remotePreMessage!=null &&  !remotePreMessage.equals("")){
			remotePreMessage = remotePreMessage.substring(0, remotePreMessage.length() );
			// Each period becomes a line break, so "a.b" shows as two lines.
			remotePreMessage = RDUtil.replace(remotePreMessage, ".", "\n");
		}

		hasUpdate = ru.hasUpdate();

		if(errorMessage.equals("")){

	    	sui = new ServerUpgradeInfo(
						    				localServerId, localVersion, localCreateDate, 
						    				remoteServerId, remoteVersion, remoteCreateDate, 
						    				remoteThisVersionInfo, remotePreMessage
						    		);
	    	
	    }else{
	    	// On error, the error text takes the position used for the local server ID and a solve
	    	// hint takes the position of the local create date, while the remote values are passed
	    	// as usual.
	    	sui = new ServerUpgradeInfo(
						    				errorMessage ,        localVersion, Message.get("solve0") + " : " + Message.get("solve2")
						    		    ,remoteServerId, remoteVersion, remoteCreateDate
						    		 	,remoteThisVersionInfo, remotePreMessage
					    		);	
	    }			
		
		
		return sui;
	}
	

	/** 라디패스 서버 업데이트를 수행하고 작업이 진행되는 중간 결과 값을 받아서 리스너로 전달한다. */
	public void upgradeServer(UpgradeListener listener){
		
		UpgradeEvent upgradeEvent =null;
		
		// Reloads the update info on the updater kept from getServerUpgradeInfo before asking
		// whether an update exists.
		rui.setUpdateInfo();
		long beforeDownFileSize = 0l;
		
		// Lets the first pass report the current file name once, before any size change has been
		// seen.
		boolean first = true;
		
		if(rui.hasUpdate()){
			
			// The update runs in the background while the loop below polls the updater for its
			// file name, downloaded size and last completed file.
			rui.startUpdateRun(rui);
			totalFileSize = rui.getTotalFileSize();

		    // Events go out only when the downloaded size or the completed-file message changes,
		    // each followed by a 100 ms pause; passes with no change don't pause.
		    while(true) {
		 
		    	try {
		        
		        	if(first) {
				    	downFileName = rui.getUpdateDestFileName() + Message.get("RollBack_rollBackStart_14");
				        upgradeEvent = new UpgradeEvent(this, "UpdateProgress=" + downFileName, totalFileSize, downFileSize);
				    	listener.upgraded(upgradeEvent);
				    	Thread.sleep(100);

				    	first = false;
		        	}
		        	
		        	downFileSize = rui.getDownFileSize();
			        downFileName = rui.getUpdateDestFileName() + Message.get("RollBack_rollBackStart_14");
				    
				    if(downFileSize != beforeDownFileSize) {
				        upgradeEvent = new UpgradeEvent(this, "UpdateProgress=" + downFileName, totalFileSize, downFileSize);
				        beforeDownFileSize = downFileSize;
				        listener.upgraded(upgradeEvent);
				    	Thread.sleep(100);
				    	upgradeEvent =null;
				    }

				    if(!downCompleteFile.equals(rui.getReturnMessage())){
				        downCompleteFile = rui.getReturnMessage();
				        upgradeEvent = new UpgradeEvent(this, "UpdateCompleteFile=" + downCompleteFile, totalFileSize, downFileSize);
				        listener.upgraded(upgradeEvent);
				    	Thread.sleep(100);
				    	upgradeEvent =null;
				    }
		            
		            // Either a downloaded size that reaches the total or the updater's completion
		            // flag ends polling, e.g. total 500 with 500 downloaded stops here.
		            if(rui.getTotalFileSize() <= rui.getDownFileSize()) {
		            	updateComplete = true;
			            break;
		            }
		            
		            if(rui.getUpdatComplete()) {
		            	updateComplete = true;
			            break;	
		            }
			    
		        }catch (Exception e) {
					// An exception ends polling without setting updateComplete.
					e.printStackTrace();
					break;
				}
		        
		    }

		    
		    // The final events report the download as complete whatever size was last polled.
		    downFileSize = totalFileSize;

			try{
			    downCompleteFile = rui.getReturnMessage();
			    
		        upgradeEvent = new UpgradeEvent(this, "UpdateCompleteFile=" + downCompleteFile, totalFileSize, downFileSize);
		        listener.upgraded(upgradeEvent);
		        upgradeEvent = null;
			}catch(Exception e){
				e.printStackTrace();
			}

		    updateSuccess = rui.getUpdateSuccess();

		    if(updateSuccess && updateComplete){
		    	endingMessage = Message.get("RollBack_rollBackStart_05");
		    }else{	
				// Counts the files not updated, e.g. 10 files with 7 updated gives 3, and both
				// numbers go into the failure text.
				int temp  = rui.getFileNum() - rui.getUpdateFileNum();
				failMessage = rui.getFileNum() + Message.get("jupdatestep2_13") + " " + temp + Message.get("jupdatestep2_14") + " " + Message.get("jupdatestep2_17");
				endingMessage =  failMessage;
		    }
		    
		}else{
	
	    	// When there is no update, the updater's error text becomes the ending message.
	    	errorMessage = Message.get(rui.getErrorMessage());
	    	endingMessage = errorMessage;
	    	
	    }			        	
		
    	try{

    		// Sent in both branches, after the final completed-file event when an update ran.
    		upgradeEvent = new UpgradeEvent(this, "UpdateComplete", totalFileSize, downFileSize);
    		listener.upgraded(upgradeEvent);
    		upgradeEvent = null;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		
		
		
	}

	/** 라디패스 서버 업데이트 결과를 리턴한다. */
	public UpgradeServerResult getUpgradeServerResult(){
		// failMessage is set only by an update that doesn't end with both success and completion.
		UpgradeServerResult usr = new UpgradeServerResult(
									localSetupMessage, 
									remotePostMessage, 
									errorMessage, 
									remotePostMessage,
									localSetupMessage,
									failMessage
				);
		return usr;
	}
	
	public static void main(String[] args) {
		// Calls getServerUpgradeInfo before upgradeServer, the order upgradeServer needs because
		// it reuses rui.
		UpgradeManagerImpl umi = new UpgradeManagerImpl();
		umi.getServerUpgradeInfo();
		umi.upgradeServer(null);

	}
}
