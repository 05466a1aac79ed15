package m2soft.rdsystem.server.core.rddbagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;

import javax.servlet.ServletContext;

import m2soft.rdsystem.server.DebugThread;
import m2soft.rdsystem.server.GuideProcess;
import m2soft.rdsystem.server.MasterBase;
import m2soft.rdsystem.server.cluster.ClusterServerManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.jdbc.userpool.PoscoPoolManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.waspool.WasPoolManager;
import m2soft.rdsystem.server.core.rddbagent.session.RDIDGenerator;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionHandler;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan;
import m2soft.rdsystem.server.log.m.RdMs;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.mobile.service.RDMobileGateAgent;
import m2soft.rdsystem.server.rdon.RDRemoteRepeater;
import m2soft.rdsystem.server.rdon.RemotePropertyManager;
import m2soft.rdsystem.server.session.SessionServerManager;

/**
 * RD 실행하기 위한 전체 Agent 프로세스의 초기화, 클린업 작업을 한다.
 */
public class AgentProcess implements GuideProcess{

	/** 접속 에이전트 */
    private static ConnectionManager	rdConManager = null;	

    /** 메인프로세스의 종류. (0: 데몬, 1: WAS) */
    private static int							type = 1;
    
    /** 모바일 게이트웨이를 사용하는지의 여부 */
    private static boolean				useMobile		= false;
    
    /** SMS 를 사용하는지의 여부 */
    private static boolean				useSms			= false;
    
    /** 세션서버이면 true를 반환한다. */
    private static boolean    sessionServer = false;
    
    /** 클러스터링 모드 여부이면 true를 반환한다. */
    private static boolean				isClustering	= false;
    
    /** 스케줄링 사용여부 */
    private static boolean				schedule = false;
    public static boolean				useSchedule()							{ return schedule; }
    
    /** waspool 사용여부 저장 */
    private boolean							waspool = false;

    /** Userpool사용 여부 */
    private boolean							userpool = false;
    
    /** 마스터베이스 포트 번호 */
    private int							masterport = 8089;
    
    /** WAS 의 application 컨텍스트 */
    private ServletContext			context = null;

    /** 스케줄관리 서버 */
    private static RDScheduleMan 		scheduleManager = null;
    
    /** 마스터베이스 서버 */
    private static MasterBase		masterBase = null;
    
    private static DebugThread  debugT = null;
    
    private static ErrorLogger logger = RdLogManager.getInstance().getErrorLog();
    
    /** 클러스터 서버 관리자 */
    private static ClusterServerManager  clusterman = null;
    
    /**
     * 생성자 - WAS 서버용 생성자. WAS 컨테이너의 컨텍스트의 application 정보를 유지하기 위해 context 를 저장한다.
     * 
     * @param	context		servlet 컨텍스트.
     * @param	useWaspool	waspool 사용여부		
     * @param runschedule	스케줄 사용여부
     */
    public AgentProcess(ServletContext context, boolean useWaspool, boolean _userpool, boolean runschedule, int _masterport) {
    	// Settings flagged as static here (schedule, type, and sessionServer in the other
    	// constructor) are shared by every instance, so the last constructed AgentProcess decides
    	// what the static getters report.
    	this.context = context;
    	this.waspool = useWaspool;
      this.userpool = _userpool;
      masterport = _masterport;
      schedule = runschedule;
      type = 1;
      // debug.conf is read during construction, before init(), so the debug flags it sets are
      // already in place when the managers start.
      config(new File(RDUtil.getPropDir() + "/debug.conf"));
    }
    
    /**
     * 생성자 - Daemon 서버용 생성자. waspool 은 사용하지 않는다.
     * 
     * @param	runschedule	스케줄 사용여부
     */
    public AgentProcess(boolean _userpool, boolean runschedule, int _masterport, boolean _sessionServer) {
    	// The daemon constructor never stores a ServletContext, so context stays null and init()
    	// skips the WAS server-info step.
    	waspool = false;
    	userpool = _userpool;
      masterport = _masterport;
      schedule = runschedule;;
      type = 0;
      config(new File(RDUtil.getPropDir() + "/debug.conf"));
      // config() does not read sessionServer, so setting it after the call changes nothing.
      sessionServer = _sessionServer;
    }

    /**
     * rd 에 사용될 각 항목들을 초기화 한다.
     */
    public void init() {
    	checkLicense();
    	// The connection manager is created before the scheduler and MasterBase, which start after
    	// it.
    	createConManager();
    	startScheduler();		//스케줄러를 마스터베이스보다 먼저 시작한다.
    	startMasterBase();
    	//클러스터 서버 관리자를 시작한다.
    	startClusterServerManager();
    	
    	startGateAgent();
    	
    	startDebugThread();
    	
    	//remote 모니터링 rd쪽 프로세스로 전달(rd Replication)
    	startRemoteAgent();
    	
    	String operateMessage = "RDServer init..";
    	logger.log("AgentProcess", "init()", operateMessage, 1);
    	if(clusterman != null) {
    		if(isClustering == true) {
    			String clusteringInfo = clusterman.getClusteringInfoToStirng();
    			logger.log("AgentProcess", "", clusteringInfo, 1);
    		}
    	}
    	if (context != null) RDDBAgent.setWaskind(this.context.getServerInfo().toLowerCase());
    	// RdMs receives the connection manager only when one exists.
    	if(rdConManager != null) RdMs.set(rdConManager);
    }

    /**
     * 이 메소드는 rd 시스템이 종료될 때 호출이 되며, 리소스를 release 하는 작업을 한다.
     */
    public void destroy() {
    	// Shutdown runs roughly in the reverse order of init(), and the connection manager is
    	// released after the scheduler and MasterBase stop.
    	stopDebugThread();
    	stopGateAgent();
    	stopClusterServerManager();
    	stopMasterBase();
    	stopScheduler();
    	releaseConManager();
    	RDSessionHandler.stopThread();
    	String operateMessage = "RDServer destroy..";
    	logger.log("AgentProcess", "destroy()", operateMessage, 1);
    	
    }
    
    private void checkLicense() {
    	L.li();
    }
    
    private void startDebugThread() {
    	// The debug thread runs only in daemon mode, and only one at a time while debugT holds it.
    	if(debugT == null && isDemon()) {
    		debugT = new DebugThread(RDUtil.getPropDir());
    		new Thread(debugT).start();
    	}
    }
    
    private void stopDebugThread() {
    	if(debugT != null && isDemon()) {
    		DebugThread.stopDebug();
    		debugT = null;
    	}
    }
    
    /**
     * start mobile gate
     */
    private void startGateAgent() {
   		try {
   			// Mobile support is switched on only when the gateway client class can be loaded. Only
   			// ClassNotFoundException is caught here.
   			Class.forName("com.idosi.mobile.mobilegate.client.GateListener");
   			RDMobileGateAgent.start(true);	//onlike gateway 사용시
			useMobile = true;
		} catch (ClassNotFoundException e) {
			useMobile	= false;
		}
		
		try {
			Class.forName("com.idosi.mobile.smsasp.SMSException");
			useSms = true;
		} catch (ClassNotFoundException e) {
			useSms	= false;
		}
    }
    
    
    private void stopGateAgent() {
    	// The gateway is stopped only if startGateAgent marked it as in use.
    	if(useMobile) {
    		RDMobileGateAgent.stop();
    	}
    }
    
    private void startClusterServerManager() {
    	if(clusterman == null) {
    		clusterman = new ClusterServerManager();
    		if(clusterman.isClustering() == true) {
    			isClustering = true;
    			//클러스터링은 각각의 서버를 구분지을 수 있는 ID 값을 할당해야 한다.(rdid 생성일 때 사용)
    	    	RDIDGenerator.setClusterServerID(clusterman.getServerID());
    		}
    		if(sessionServer) {
          SessionServerManager.updateClusterServerList(); 
        }
    	}
    }
    
    private void stopClusterServerManager() {
    	if(clusterman != null) {
    		clusterman.stop();
    		clusterman = null;
    	}
    	// Session server shutdown runs even when no cluster manager was ever created.
    	if(sessionServer) {
    	  SessionServerManager.stop();
      }
    }
    
    private void startMasterBase() {
    	if (masterBase == null) {
    		masterBase = new MasterBase(masterport, schedule);
    		masterBase.startMasterBase();
    	}
    }
    
    private void stopMasterBase() {
    	try {
	    	if (masterBase != null) {
	    		this.masterBase.stopMasterBase();
	    		masterBase = null;
	    	}
    	} catch (Throwable ex) {
    		logger.log(getClass().getName(), "destroy()", ex, 0);
		}
    }
    
  private void startScheduler() {
  	if(schedule == false) {
  		return ;
  	}
  	// In the lite version scheduleManager stays null even when scheduling was requested.
  	if(!L.isLiteVersion()) {
  		try {
  			scheduleManager = RDScheduleMan.getInstance();
  		} catch (Exception e) {
  			logger.log(getClass().getName(), "startScheduler()", e, 0);
		}
    }
  }
  
  private void stopScheduler() {
  	try {
  		if(scheduleManager != null) {
  			scheduleManager.stopServer();
  		}
  	} catch (Exception ex) {
  		logger.log(getClass().getName(), "destroy()", ex, 0);
  	}
  }
  
    private void createConManager() {
    	if (rdConManager == null) {
	    	// waspool takes precedence over userpool when both are true.
	    	if(waspool) {
	    		RdmrdDBAgent.setUseWasPool(true);	//RDDBAgent 에서 기본 커넥션은 사용 안되게
	    		rdConManager = WasPoolManager.getInstance();
	    	} else if(userpool){
	    		rdConManager = PoscoPoolManager.getInstance("posco.common");
	    	} else {
	    		rdConManager = RDDBConManager.getInstance();
	    	}
    	} else {
    		// A second call keeps the existing manager and only logs the message.
    		logger.log(getClass().getName(), "createConManager()", "rdConManager is not null", 0);
    	}
    }
    
    private void releaseConManager() {
    	if (rdConManager != null) {
    		rdConManager.release();
    		rdConManager = null;
    	}
    }

    /**
     * 세션서버로 동작하는 상태이면 true가 반환된다.
     * @return boolean
     */
    public static boolean isSessionServer(){
      return sessionServer;
    }
    
    /**
     * Rd가 클러스터링 모드상태 이면 true를 반환한다.
     * 
     * @return	클러스터링 rd 상태면 true 반환		
     */
    public static boolean isClustering() {
    	return isClustering;
    }

    /**
     * 모바일 게이트를 현재 사용하는지의 여부
     * @return
     */
    public static boolean isSupportMobile() {
			return useMobile;
    }
    
    /**
     * SMS 지원여부
     * @return
     */
    public static boolean isSupportSms() {
			return useSms;
    }
    /**
     * 현재 실행중인 프로세스의 종류를 int 형식으로 반환한다.
     * @return	int		프로세스의 타입 (0: 데몬, 1: WAS)						
     */
    
    public static int getType() {
    	return type;
    }
    
    /**
     * 커넥션 매니저 반환
     * @return
     */
    public static ConnectionManager getConnectionManager(){
    	return rdConManager;
    }
    
    /**
     * 데몬 프로세스인지 여부 반환
     * @return
     */
    public static boolean isDemon(){
    	if(type == 0){
    		return true;
    	}else{
    		return false;
    	}    		
    }
    
    public static MasterBase getMasterBase(){
    	return masterBase;
    }

    /**
     * The schedule is stopped before connections are reloaded and restarted afterwards, so
     * scheduled work does not run while connections are being reloaded. Each step has its own
     * catch, so a failure in one step does not skip the others.
     */
    public static void connectionReload() {
    	try {
    		if (schedule)
    		scheduleManager.stopSchedule();
    	} catch (Throwable ex) {
    		logger.log("m2soft.rdsystem.server.core.rddbagent.AgentProcess", "conectionReload()", ex, 0);
		}
    	
    	try {
    		if (rdConManager != null)
    			rdConManager.reloadConnectionManager();
    	} catch (Exception e) {
    		logger.log("m2soft.rdsystem.server.core.rddbagent.AgentProcess", "conectionReload()", e, 0);
		}
    	
    	try {
    		if (schedule)
    		scheduleManager.startSchedule();
    	} catch (Throwable ex) {
    		logger.log("m2soft.rdsystem.server.core.rddbagent.AgentProcess", "conectionReload()", ex, 0);
		}
    }
    
    public static RDScheduleMan getScheduleServer() throws Exception{
    	return scheduleManager;
    }

    /**
     * 클러스터링 rd 서버인 경우 다른 서버에게 현재 서버가 살아있는지를 보고한다.
     * @param pathinfo	경로 정보
     * @param rdid	rd 문서의 고유 키
     */
    public static void sendAliveSignal(String pathinfo, String rdid ) {
    	if(clusterman != null) {
    		clusterman.sendAliveSignal(pathinfo, rdid);
    	}
    }
    
    /**
     * 클러스터링RD 서버 이면 다른 서버에게 현재 진행중이던 작업의 완료를 알린다.
     * @param pathinfo 경로 정보
     * @param rdid rd 문서의 고유 키
     */
    public static void sendReportDoneSignal(String pathinfo, String rdid) {
    	if(clusterman != null) {
    		clusterman.sendReportDoneSignal(pathinfo, rdid);
    	}
    }
    
    public static ClusterServerManager getClusterManager() {
    	return clusterman;
    }
    
    /**
     * A missing file is not an error. Defaults simply stay as they are.
     */
    private static void config(java.io.File f) {
    	if(!f.exists()) return;
    	String s=null, key=null, value=null; int index=-1;
		
		try {
			//메인 설정 파일 처리	
			BufferedReader in = new BufferedReader(new FileReader(f));
			while((s=in.readLine())!=null){
			    s=s.trim();
			    
				//빈줄 처리
				if(s.equals("")) continue;
				
				//주석 처리
				if(s.startsWith("//") || s.startsWith("#")) continue;
				
				//구분자가 없는 줄 처리하지 않음
				index = s.indexOf("=");
				// Only the first '=' splits the line, so "a=b=c" gives the key "a" and the value
				// "b=c".
				if(index==-1) continue;
				
				//=로 끝나는 줄은 무시
				if(s.endsWith("=")) continue;						
				
				key = s.substring(0,index).trim();
				// Keys are matched case-insensitively, but values keep their case because they are
				// class names. For example, "Debug.Class = x.Y" calls debugClass("x.Y").
				key = key.toLowerCase();
				value= s.substring(index+1).trim();		
		          
				// Keys other than debug.class and undebug.class are ignored.
				if(key.equals("debug.class")) {
		          debugClass(value);
		          continue;
		        } if(key.equals("undebug.class")) {
		          undebugClass(value);
		          continue;
		        }
			}
		}catch(Exception e){
		  logger.log("AgentProcess", "config()", e, 0);
		}
      
  }
  
  public static void undebugClass(String className) {
    try {
      Class c = Class.forName(className);
      // getField only finds public fields, and setBoolean(null, …) needs a static boolean field
      // named "debug". Any other shape throws an exception, which is then logged.
      Field f = c.getField("debug");
      f.setBoolean(null, false);
    } catch (Exception ex) {
      logger.log("AgentProcess", "config()", ex, 0);
    }
  }
  
  public static void debugClass(String className) {
    try {
      Class c = Class.forName(className);
      Field f = c.getField("debug");
      f.setBoolean(null, true);
    System.out.println("debug class : " + className);
    } catch (Exception ex) {
      logger.log("AgentProcess", "config()", ex, 0);
    }
  }
  
  /**
   * 원격 모니터링 RD 설정 정보에 따라서 remoteRepeater 객체를 생성하여 실행한다.
   */
  private void startRemoteAgent(){
  	
  	RemotePropertyManager rp = RemotePropertyManager.getInstance();
  	
  	if(rp != null){
  		// The repeater thread starts only when the settings loaded and both remote.enable and
  		// remote.retransmission are true.
  		if(rp.isLoaded()){      //설정이 성공적으로 load 되었을때만 해당 서비스를 실행한다.    			  		
  			if(rp.getBoolean("remote.enable")){      //원격지 RD 기능을 사용하는 경우  			  				
  				if(rp.getBoolean("remote.retransmission")){     					
  	  			RDRemoteRepeater repeater = new RDRemoteRepeater();
  	  			Thread t = new Thread(repeater, "RDRemote Repeater");
  	  				t.start();
  	  			}
  			}
  		}  		
  	}
  	
  }

}
