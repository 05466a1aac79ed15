/*
 * Serves schedule-management requests for one configured database service. It reads, adds,
 * modifies and deletes schedule rows, and it reports on and controls the running schedule server
 * obtained from AgentProcess. It also lists generated HTML output as a tree, deletes output files
 * together with their related data files, and runs batch mail jobs on a background thread. The
 * constructor reads server paths and mail settings and records the JDBC driver name, which later
 * chooses table names and query forms. Database methods store their agent and helper in shared
 * fields and close them in finally. Batch mail shares the mailer status manager and a single job
 * field that is checked under a synchronized start.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.beans.AddscheduleForDemon;
import m2soft.rdsystem.server.core.rddbagent.beans.Delschedule;
import m2soft.rdsystem.server.core.rddbagent.beans.ModscheduleForDemon;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;
import m2soft.rdsystem.server.core.rddbagent.util.WinSystemPrinter;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.mailer.MailerException;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.MrdInfo;
import m2soft.rdsystem.server.master.properties.ScheduleCompleteFile;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleResult;
import m2soft.rdsystem.server.master.properties.ScheduleSimpleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;

/**
 * 
 *  스케쥴 작업 매니저
 */
public class ScheduleManagerImpl implements ScheduleManager {

	ScheduleTableInfo[] scheduleTableInfo;
	CommandResult	 deleteCommandResult;
	CommandResult	 clearCommandResult;
	
	String 		 errorMessage			= "";
	String 		 returnErrorMessage 	= "";
	public  static boolean debug 			= false;
	/**
	 * Lower-cased JDBC driver name set by the constructor. It stays empty when no connection could
	 * be opened, so getScheduleSimpleInfos then queries the default schedule table.
	 */
	String  	 driverName 			= "";
	/**
	 * Every database agent and schedule bean created by this class is opened against this service
	 * name.
	 */
	String 		 servicename            = "";
	
	//오라클 스케쥴 테이블 이름,  schedule , schedulelist 테이블 추가
	int SCHEDULETABLE            		= 5;
	String SCHEDULETABLENAME1    		= "SCDIRECTORY";//오라클 스케쥴 폴더 추가
	String SCHEDULETABLENAME2    		= "SCFILEDESC"; // 오라클 스케쥴 파일 추가
	String SCHEDULETABLENAME3    		= "SCHEDULE";   //스케쥴 항목 보유 
	String SCHEDULETABLENAME4    		= "SCHEDULELIST";//스케쥴 리스트 목록 정보
	String SCHEDULETABLENAME5    		= "SCUSER";      //스케쥴 사용자 테이목록 정보

	DbPropertyManager dp 					= null;
    RdPropertyManager rp 					= null;
    ResultSet rs 							= null;
    ResultSet queryrs 						= null;
    Connection con 							= null;
    Statement stmt 							= null;
    /**
     * Helper and agent for the query in progress. Each database method replaces both and releases
     * them in its finally block.
     */
    RDJDBCHelper schelper                   = null;
    RdmrdDBAgent agent                      = null;
    
    String webpath;
    String ocxhtmpath;
    String serverip;
    String datapath;
    /**
     * Defaults to "/", which is inserted between the server address and ocxhtmpath when the
     * batch-mail content URL is built.
     */
    String webcontextpath;
    String usercharset;
    String mailserverdomain 					= null;
    /**
     * Used as the sender address for every batch mail.
     */
    String adminemail 							= "";
    /**
     * When non-empty, sendMail passes it together with the content URL to build the mail body.
     */
    String mailtemplate 					= null;
    
    /**
     * Formats file modification times for the output tree as year-month-day, an AM/PM marker and
     * 12-hour time. The English locale keeps the marker as AM or PM.
     */
    static SimpleDateFormat format 		= new SimpleDateFormat ("yyyy-MM-dd a hh:mm:ss", Locale.ENGLISH);
	/**
	 * Each batch-mail record is split at its first comma: the text before it is the output path
	 * and the text after it is the recipient list.
	 */
	static String BATCH_SENDMAIL_FIELD_SEPERATOR = ",";

    DefaultMutableTreeNode root 		= null;
    /**
     * Static flag read by getList. Zero means the next directory visited is the root, whose
     * entries go directly into the given node.
     */
    static int count 					= 0;
    
    /**
     * Looked up or created on the first batch mail job and reused by later jobs.
     */
    MailerStatusManagerImpl mailermanager	= null;
    /**
     * The current or most recent batch job. It is checked so that a second job is refused while
     * one is still running.
     */
    BatchSendMail threadSendMail = null;
    RdFileLogger logger = null; // 스케쥴 로그
    ErrorLogger errLogger = null; // 에러로그
    
    /**
     * Reads settings, then opens one connection only to learn the driver name. The connection is
     * returned in finally; on a null connection or any error the constructor logs and leaves
     * driverName empty.
     */
    public ScheduleManagerImpl (){ // 스케쥴 작업 매니저  생성자
    	logger = RdLogManager.getInstance().getScheduleLog();
    	errLogger = RdLogManager.getInstance().getErrorLog();
		 
        rp = RdPropertyManager.getInstance();	// System 환경 파일 내용 값

        servicename=  rp.getProperty("server.servicename", "");    // 서비스 이름
        webpath = rp.getProperty("server.webpath", ""); // 웹경로 ../rdservermr
        webcontextpath = rp.getProperty("server.contextpath", "/"); // 웹경로 내용 
        ocxhtmpath = rp.getProperty("server.ocxhtmpath", ""); // 웹경로의 output 경로
        serverip = rp.getProperty("server.serverip", "localhost"); // 서버 IP
        datapath = rp.getProperty("server.datapath", ""); // mrd 파일 저장 경로
        usercharset = rp.getProperty("server.userdefinecharset", "EUC_KR"); // 사용자가 정의한 문자셋
        adminemail = rp.getProperty("server.adminemail"); // 관리자의 Email
        mailtemplate = rp.getProperty("server.mailtemplete"); // Email Templete
        mailserverdomain = rp.getProperty("mailer.notifydomain", null); //메일 서버 도메인
        
        // Only the shared connection manager is used here; query methods open their own agents.
        ConnectionManager		conManager = AgentProcess.getConnectionManager(); // 커넥션 매니저
		Connection conn = null;
        try{
        	conn = conManager.getConnection(servicename);
        	if (conn ==null){
        		logger.log(servicename+" connection failed.");
        		return;
        	}
        	DatabaseMetaData meta = conn.getMetaData();
        	driverName = meta.getDriverName().toLowerCase();
        }catch(Exception e){
        	logger.log(e,"ScheduleTableManagerImpl()");
        	return;
        }finally{
        	if(conn != null)
        		conManager.freeConnection(servicename, conn);
        }

    }
    
    /**
	 * 스케쥴정보를 읽어옴 (없거나 읽지 못하면 null)
	 */
	public ScheduleInfo getScheduleInfo(String scid) { //스케쥴 항목 가져오기 
		// Every value starts as an empty string, so a group of columns that the launch type does
		// not read stays empty in the returned ScheduleInfo.
		String scname				="";  // 스케쥴 이름
		String schedulefile			="";  // 
		String ocxtempletename		="";  // action page
		String refparaminx			="";
		String parameters			="";  // jsp 전송 파라미터
		String start_yyyy			="";  // 시작 년도
		String start_mm			="";  // 시작 월
		String start_dd			="";  // 시작 일자
		String start_hh			="";  // 시작 시간	
		String launch_type			="";  // 	once/everyweek/everymonth/everyday/everytime
		String once_yyyy			="";  // 마지막 년도
		String once_mm				="";  // 마지막 월
		String once_dd				="";  // 마지막 일자
		String once_hh			="";  // 마지막 시간
		String once_minute			="";
		
		String dayofweek			="";  // 요일
		String dayofweek_hours		="";  // 시간
		String dayofweek_minute    =""; 
		
		
		String everymonth_type=""; //day/month
		String everymonth_dd="";
		String everymonth_hh="";
		String everymonth_minute="";
		String everymonth_weekweek="";
		String everymonth_dayofweekweek="";
		String everymonth_hoursofweekweek="";  
		String everymonth_minuteofweekweek=""; 
		
		String sendmail				="";
		
		String maillist				=""; 
		String refmaillist			=""; 
		String send_type			=""; 

		String syear			="";
		String smonth			="";
		String sday			="";
		String eyear			="";
		String emonth			="";
		String eday			="";
		String ehour			="";
		String emin			="";
		String tsyear			="";
		String tsmonth			="";
		String tsday			="";
		String tshour			="";
		String teyear			="";
		String temonth			="";
		String teday			="";
		String tehour			="";
		String everymin			="";
		String owner			="";
		
		ScheduleInfo ret = null;
		
		try{
			String mainQuery="";
			// For DB2/AS400 drivers and the default case, the query text is a message-bundle
			// prefix followed by the numeric id and a closing quote. ODBC and jConnect drivers get
			// literal queries, and jConnect queries the rdschedule table.
			String schedulelist_info_02			=Message.get("schedulelist_info_02");
			String schedulelist_info_03			=Message.get("schedulelist_info_03");
						
			agent= new RdmrdDBAgent(servicename, logger);
			schelper= agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
			
			// Returning here still runs finally, which disconnects the agent.
			if ( schelper ==null){return null;}
			

			String drive =schelper.getDriverName().toLowerCase();
    		
			if (drive.indexOf("db2") != -1 || drive.indexOf("as400") != -1 || drive.indexOf("as/400") != -1){
				// scid is trimmed and parsed as a long, so " 42 " becomes 42. A non-numeric id
				// throws NumberFormatException, which the catch turns into a null result.
				mainQuery= schedulelist_info_02+Long.parseLong(scid.trim())+"'"	;					
				
			}			
        	else if ( drive.indexOf("odbc") != -1){			
        		mainQuery= "select * from schedule where scid="+Long.parseLong(scid.trim());
			} 
        	else if (drive.indexOf("jconnect") != -1){
        		mainQuery= "select * from rdschedule where scid="+Long.parseLong(scid.trim());									
			} else {
				mainQuery= schedulelist_info_03+Long.parseLong(scid.trim())+"'"	;
				
			}    		
	        	
			schelper.select(mainQuery);
			schelper.execute();

			// Only the first row is read; scid is expected to identify one schedule.
			schelper.next();

				parameters			=schelper.getString("parameters"); if(parameters==null) parameters="";
				scname				=schelper.getString("scname");		
				schedulefile		=schelper.getString("reportfilename");
				ocxtempletename		=schelper.getString("ocxhtmname");
				refparaminx			=schelper.getString("refparaminx");				
				// Trimmed so that padded column values still equal the type names compared below.
				// An unknown type reads only the common columns.
				launch_type		=schelper.getString("launch_type").trim();		
				
				start_yyyy		=schelper.getString("start_yyyy").trim();
				start_mm		=schelper.getString("start_mm").trim();		
				start_dd		=schelper.getString("start_dd").trim();		
				start_hh		=schelper.getString("start_hh").trim();		// hh
				
				// Each launch type reads only its own columns. Reading a null column in any branch
				// throws on trim and makes the whole lookup return null.
				if(launch_type.equals("once")){
					once_yyyy		=schelper.getString("once_yyyy").trim();		
					once_mm			=schelper.getString("once_mm").trim();		
					once_dd			=schelper.getString("once_dd").trim();		
					once_hh			=schelper.getString("once_hh").trim();		// hh
					once_minute		=schelper.getString("once_minute").trim();		//mm		
				} else if(launch_type.equals("everyweek")){
					
					
					dayofweek			=schelper.getString("sdayofweek").trim();
					dayofweek_hours			=schelper.getString("sdayofweek_hours").trim();
					dayofweek_minute			=schelper.getString("sdayofweek_minute").trim();
					
				} else if(launch_type.equals("everymonth")){
					
					everymonth_type		=schelper.getString("everymonth_type").trim();
					
					if(everymonth_type.equals("day")){
							everymonth_dd		=schelper.getString("everymonth_dd").trim();
							everymonth_hh		=schelper.getString("everymonth_hh").trim();
							everymonth_minute			=schelper.getString("everymonth_minute").trim();
					}
					else if(everymonth_type.equals("month")){
						everymonth_weekweek		=schelper.getString("everymonth_weekweek").trim();
						everymonth_dayofweekweek			=schelper.getString("everymonth_dayofweekweek").trim();
						everymonth_hoursofweekweek	=schelper.getString("everymonth_hoursofweekweek").trim();
						everymonth_minuteofweekweek	=schelper.getString("everymonth_minuteofweekweek").trim();
					}
				} else if(launch_type.equals("everyday")){
					
					syear			=schelper.getString("start_yyyy").trim();
					smonth			=schelper.getString("start_mm").trim();
					sday			=schelper.getString("start_dd").trim();
					eyear			=schelper.getString("once_yyyy").trim();
					emonth			=schelper.getString("once_mm").trim();
					eday			=schelper.getString("once_dd").trim();
					ehour			=schelper.getString("start_hh").trim();
					emin			=schelper.getString("once_minute").trim();
					
					
				} else if(launch_type.equals("everytime")){
					
					
					// everytime keeps both hours, start_hh and once_hh, and stores once_minute as
					// everymin.
					tsyear			=schelper.getString("start_yyyy").trim();
					tsmonth			=schelper.getString("start_mm").trim();
					tsday			=schelper.getString("start_dd").trim();
					tshour			=schelper.getString("start_hh").trim();
					
					teyear			=schelper.getString("once_yyyy").trim();
					temonth			=schelper.getString("once_mm").trim();
					teday			=schelper.getString("once_dd").trim();
					tehour			=schelper.getString("once_hh").trim();
					
					everymin			=schelper.getString("once_minute").trim();
				}
				
				
				// sendmail and send_type are trimmed and must be non-null, unlike mailto, refto
				// and owner, which default to empty strings.
				sendmail		=schelper.getString("sendmail").trim();
				send_type		=schelper.getString("send_type").trim();

				maillist		=schelper.getString("mailto"); if(maillist==null) maillist="";
				refmaillist		=schelper.getString("refto");  if(refmaillist==null) refmaillist="";			
				owner			=schelper.getString("owner");  if(owner==null) owner="";
			
				

		} catch(Exception e){
			if(debug) e.printStackTrace();
			return null; // no such schedule, or a column could not be read
		}finally{
			try{ if(schelper!=null) schelper.close();}catch(Exception ignored){}
			
			if ( agent !=null){
				agent.disconnect();
			}
		}
			// Reached only after a successful read, because the catch returns null first.
			ret = new ScheduleInfo(
					scid,				
					scname,			
					schedulefile,		
					ocxtempletename,	
					refparaminx,		
					parameters,			
					start_yyyy,			
					start_mm,			
					start_dd,			
					start_hh,			
					launch_type,		
					once_yyyy,			
					once_mm,			
					once_dd,			
					once_hh,			
					once_minute,		
					dayofweek,			
					dayofweek_hours,	
					dayofweek_minute,	
					everymonth_type,	
					everymonth_dd,		
					everymonth_hh,		
					everymonth_minute,	
					everymonth_weekweek,	
					everymonth_dayofweekweek,	
					everymonth_hoursofweekweek,	
					everymonth_minuteofweekweek,	 
					sendmail,			 
					maillist,		 	
					refmaillist,		 
					send_type,			 
					 syear,			
					 smonth,			
					 sday,			
					 eyear,			
					 emonth,			
					 eday,			
					 ehour,			
					 emin,			
					 tsyear,			
					 tsmonth,			
					 tsday,			
					 tshour,			
					 teyear,			
					 temonth,			
					 teday,			
					 tehour,			
					 everymin,			
					 owner				);
		return ret;
	}       
	
	/**
	 * 스케쥴정보를 수정한다.
	 */
	public void modifyScheduleInfo(ScheduleInfo info) { 
		// Writes the changes through ModscheduleForDemon, then calls startSchedule on the schedule
		// server if one exists. A null info does nothing. An error is written to the scheduler's
		// log only when the server was found.
		RDScheduleMan scman = null;
		try{
			if(info!=null){
				
				ModscheduleForDemon scmod = new ModscheduleForDemon(info, servicename);
    			scmod.ModList();
    			scman= AgentProcess.getScheduleServer();
    			if ( scman!=null){
					scman.startSchedule();
				}else {
					System.out.println("modifyScheduleInfo - Not Running Scheduler");					
				}

    		}
		}catch(Exception e){
			if(debug) e.printStackTrace();
			if ( scman!=null){
				scman.writeLog(e.toString(), e);
			}
		}
	}
	
	/**
	 * 스케쥴정보를 추가한다.
	 */
	public String addScheduleInfo(ScheduleInfo info) {
		// The result is AddList's return value. It is "0" when info is null, and "0|" plus a
		// message when the scheduler is missing or anything is thrown.
		String ret="0";
		RDScheduleMan scman = null;
		try{
			
			// Fetched before the insert so that the catch can log through it.
			scman = AgentProcess.getScheduleServer();
			if(info!=null){
				AddscheduleForDemon scadd = new AddscheduleForDemon(info, servicename); // 테이블에 저장 
        		ret = scadd.AddList();
    			// The row is already stored at this point. If no schedule server exists, AddList's
    			// result is replaced by the not-running message.
    			if ( scman!=null){
    				// A running scheduler is restarted with startSchedule; otherwise
    				// requestDmServerscstart is asked to bring it up.
    				if(RDScheduleMan.isRunning())
    					scman.startSchedule();
    				else
    					scman.requestDmServerscstart();
				}
    			else
    				ret = "0|"+"The Scheduling Server is not running";
			}
		}catch(Throwable e){
			// Catching Throwable also turns Errors into a "0|" result.
			if(debug) e.printStackTrace();
			if ( scman!=null){
				scman.writeLog(e.toString(), e);
			}
			ret = "0|"+e.toString();
		}
		return ret;
	}     	
	
	/**
	 * 스케쥴정보를 삭제한다.
	 */
	public void deleteScheduleInfo(String scid) {
		// Only removes the row through Delschedule. Unlike add and modify, it does not call the
		// schedule server. Exceptions are swallowed, and the stack trace is printed only in debug
		// mode.
		try{
			if(scid!=null){
				
				Delschedule scdel = new Delschedule(servicename, scid);	// Rd 스케쥴서버의 스케쥴 테이블 내의 스케쥴 삭제
        		scdel.DelList();

    		}
		}catch(Exception e){
			if(debug) e.printStackTrace();
		}
	}
	
	/**
	 * GUI프로그램에서 필요한 프린터 정보 - Windows가 아닌 경우는 Not Support 
	 */
	public String getPrinterDriverList(){
		String ret="";
		String os=System.getProperty("os.name");
		// Matches case-insensitively, so "Windows 10" qualifies. Any Throwable from
		// WinSystemPrinter is logged and the method answers "Not Support".
		if(os.toLowerCase().indexOf("window")!=-1 ){
			try{
				ret = new String(new WinSystemPrinter().getSystemPrinters());
			}catch(Throwable e){
				errLogger.log(this.getClass().getName(), "getPrinterDriverList", e, 2);
				ret="Not Support";
			}
		}else
			ret="Not Support";
		
		return ret;
	} 
	
	/**
	 * MRD 정보 목록을 리턴한다.
	 */
	public MrdInfo[] getMrdList() {
		MrdInfo[] ret = new MrdInfo[1];
		return ret;
	}
	
	/**
	 * GUI프로그램에서 필요한 오브젝트 정보
	 */
	public ScheduleResult[] getScheduleResults() {
		ScheduleResult[] ret = new ScheduleResult[1];
		return ret;
	}       
	
	/**
	 * GUI프로그램에서 필요한 스케쥴 정보를 리턴한다.
	 */
	public ScheduleSimpleInfo[] getScheduleSimpleInfos() { //스케쥴 항목 가져오기 
		// Set when the failure looks like a lost connection, so that finally calls
		// disconnect(true) instead of the plain disconnect.
		boolean connect_exception=false;
		String countQuery = "select count(*) from schedule";	// schedule 테이블에서 스케줄링 수 가지고 옴
		String mainQuery = "select scid, scname, reportfilename, ocxhtmname, launch_type, sendmail from schedule order by scid";// 스케줄 목록 
			
		// Sybase drivers keep schedules in rdschedule rather than schedule.
		if ( driverName.indexOf("sybase")!=-1){
			countQuery = "select count(*) from rdschedule";
			mainQuery = "select scid, scname, reportfilename, ocxhtmname, launch_type, sendmail from rdschedule order by scid";
		}
		// Stays empty when there is no helper, the count is zero, or the count query fails.
		ScheduleSimpleInfo[] ret = new ScheduleSimpleInfo[0]; // 스케줄링 정보 
		
		try{
			
			agent = new RdmrdDBAgent(servicename, logger);
			schelper= agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
			
			if ( schelper !=null){

				schelper.select(countQuery); // 스케줄링 개수 구하기
				schelper.execute();
				schelper.next();
				// The count sizes the array before the rows are read; any slots the second query
				// does not fill stay null.
				int count = schelper.getInt(1);
				if(count > 0){
					
					ret = new ScheduleSimpleInfo[count];			
					schelper.select(mainQuery);
					schelper.execute();
					int i = 0;		
					String id, name,path,outputfile,type,mailsending;
					while(schelper.next()){
						id = schelper.getString(1);
						// Ids returned as decimals are cut at the dot, so "12.0" becomes "12".
						if(id.indexOf(".")!=-1) id = id.substring(0,id.indexOf("."));
						name = schelper.getString(2);
						path = schelper.getString(3);
						outputfile = schelper.getString(4);
						
																
						// Maps the launch type to a localized label. userDefined shares the label
						// used for once, and an unknown type gets an empty label.
						if(schelper.getString(5).equals("once")){
							type = Message.get("schedulelist_12");																				
						} else if(schelper.getString(5).equals("everyweek")){
							type = Message.get("schedulelist_13");
						} else if(schelper.getString(5).equals("everyday")){
							type = Message.get("schedulelist_14");
						} else if(schelper.getString(5).equals("everytime")){
							type = Message.get("schedulelist_15");					
						} else if(schelper.getString(5).equals("everymonth")){
							type = Message.get("schedulelist_15_1");	
						} else if(schelper.getString(5).equals("userDefined")){
							type = Message.get("schedulelist_12");
						} else
							type = "";
						
						
						mailsending = schelper.getString(6);
						
						ret[i] = new ScheduleSimpleInfo(
								id,
								name,
								path,
								outputfile,
								type,
								mailsending
							);
						i++;
					}
				}			
			}
		} catch(Exception e){
			e.printStackTrace();
			if(e instanceof SQLException){
				SQLException se = (SQLException)e;
				String errmsg	= se.getMessage().toLowerCase();
				// Either the listed error code or any of the listed words in the lower-cased
				// message marks the failure as a connection failure.
				if(se.getErrorCode()==17002 || errmsg.indexOf("connection")!=-1 || errmsg.indexOf("broken")!=-1 || errmsg.indexOf("scoket")!=-1){
					connect_exception=true;
				}
			}
		} finally{
			try{ if(schelper!=null) schelper.close();}catch(Exception ignored){}
			if ( agent !=null){
				if(connect_exception){
					agent.disconnect(true);				
				}
				else{
					agent.disconnect();
				}
			}
		}
		return ret;
	} 
	
	/**
	 * GUI프로그램에서 필요한 스케쥴 진행상태 정보를 리턴한다.
	 */
	public ScheduleStatus[] getScheduleStatuses(String scid) {
		// Empty when there is no scheduler or task manager, or on error. Otherwise it holds the
		// task manager's tasks for scid.
		ScheduleStatus[] ret = new ScheduleStatus[0];        		
		try{
			RDScheduleMan scman= AgentProcess.getScheduleServer();
	        if(scman!=null && scman.getTaskManager()!=null ){                
	        	RunTimeTaskManager taskman = scman.getTaskManager();                 	
	        	ret = taskman.getTaskes(scid);
	        }
		}catch(Exception e){
			errLogger.log(this.getClass().getName(),"getScheduleStatuses", e, 0);
		} 
		return ret;
	} 
	
	/**
	 * GUI프로그램에서 필요한 서버 일시중지를 수행한다.
	 */
	public String exeServerPause() throws Exception {
		// Returns null when no scheduler exists or stopping throws. Otherwise it returns the
		// server status read after the stop.
		String ret = null;
		try{
			RDScheduleMan scman= AgentProcess.getScheduleServer();
	        if(scman!=null){                
	        	scman.stopSchedule();
	        	ret = RDScheduleMan.getServerStatus();
	        }
		}catch(Exception e){
			errLogger.log(this.getClass().getName(),"getScheduleStatuses", e, 0);
		}          
		return ret;
	}
	
	/**
	 * GUI프로그램에서 필요한 서버 재가동을 수행한다.
	 */
	public String exeServerRestart() throws Exception {
		// Unlike pause, exceptions from startSchedule reach the caller.
		String result=null;
		RDScheduleMan scman= AgentProcess.getScheduleServer();
        if ( scman!=null){
			scman.startSchedule();
			result =RDScheduleMan.getServerStatus();
		}else {
			result= "Not Running Scheduler";
		}		
		return result;
	}
	
	/**
	 * GUI프로그램에서 필요한 서버 상태를 리턴한다.
	 */
	public String getServerStatus() throws Exception {
		String result=null;
		RDScheduleMan scman= AgentProcess.getScheduleServer();
        if ( scman!=null){
			result =RDScheduleMan.getServerStatus();
		}else {
			result= "Not Running Scheduler";
		}
		return result;
	}
	
	/**
	 * GUI프로그램에서 필요한 최근 파일 전송 정보를 리턴한다.
	 */
	public DefaultMutableTreeNode getCompleteFileNodes(String sessionUser) throws Exception {
		// Resets the static flag so that getList treats rootdir as the root and puts its entries
		// directly under root.
		count = 0;
		// For example, webpath "/web", ocxhtmpath "ocxhtml" and user "user1" give
		// "/web/ocxhtml/user1".
		String filepath = webpath+"/"+ocxhtmpath+"/"+sessionUser;
		File rootdir = new File (filepath);
		// The root's user object shows the path in parentheses and collects, through addFile, the
		// HTML files found directly in rootdir.
		root = new DefaultMutableTreeNode(new ScheduleCompleteFile("("+filepath+")", "root", "", "", true),true);
		getList(root, rootdir.getAbsoluteFile());

	    return root;
	}
	
	/**
	 * 최근 파일 전송 목록을 가져온다.
	 */
	public void getList(DefaultMutableTreeNode node, File f){
		// Date and parent path are computed for every entry. If getCanonicalPath throws, the date
		// is kept and dirPath stays empty.
		String date = "", dirPath ="";
		try{
			date = format.format(new Date (f.lastModified()));
			dirPath	=f.getParentFile().getCanonicalPath().toString();
			// Backslashes become forward slashes so that Windows paths can be joined into URLs.
			dirPath = RDUtil.replace(dirPath, "\\", "/");
			
		}catch(IOException e){
			
		}
		
		
		if(!f.isDirectory()){
			// Only names ending in "html" become file entries; other files are skipped.
			if((f.getName()).endsWith("html")){
				dirPath = dirPath.substring(dirPath.indexOf(ocxhtmpath));
				String downUrl = "http://"+serverip+"/"+dirPath+"/"+f.getName();
				
				((ScheduleCompleteFile)node.getUserObject()).addFile(new ScheduleCompleteFile(f.getName(), dirPath, downUrl, date, false));
			}				
		}else{
			// The first directory visited after the reset is the root: its entries are added to
			// node itself and the flag moves to 1. Every later directory gets its own child node,
			// and its files are attached to that node's user object.
			if(count == 0){
				count++;
				File[] fList = f.listFiles();
				for(int i = 0; i <fList.length; i++){
					this.getList(node, fList[i]);
				}
			}else{
				DefaultMutableTreeNode direcoryNode = new DefaultMutableTreeNode (new ScheduleCompleteFile(f.getName(), dirPath, f.getName(), date, true));
				node.add(direcoryNode);
				File[] fList = f.listFiles();
				for(int i = 0; i <fList.length; i++){
					this.getList(direcoryNode, fList[i]);
				}
			}
		}
	}
	
	/**
	 * Each entry is a path relative to webpath. Entries whose canonical path is not inside
	 * webpath/ocxhtmpath are skipped, and list is rewritten in place as each path is derived.
	 */
	public SyncResult deleteFile(String list[]) throws Exception{
		SyncResult ret = new SyncResult(false);
		try{
			File tmpFile = null;
			String baseDir = new File(webpath+"/"+ocxhtmpath).getCanonicalPath();
			for(int i=0;i<list.length;i++){
				list[i]	= webpath+"/"+list[i];
				if(!new File(list[i]).getCanonicalPath().startsWith(baseDir+File.separator)) continue;
				
				tmpFile	= new File(list[i]); 
				tmpFile.delete();
				
				
				// Worked example: "ocxhtml/user1/rep_3.html" is deleted, then the ocxhtmpath part
				// is replaced by datapath to give "…/user1/rep_3.txt". The text after the last
				// underscore is dropped for "rep.mrd", followed by "rep.mrr" and "rep.mrq". Each
				// derived file is deleted.
				list[i] = RDUtil.replace(list[i], ocxhtmpath, datapath);				
				list[i] = RDUtil.replace(list[i], ".html", ".txt");
				
				tmpFile	= new File( list[i] );
				tmpFile.delete();
				list[i] = RDUtil.replace(list[i], ".txt", ".mrd");
				int inx = list[i].lastIndexOf("_");
				if(inx!=-1)	{
					list[i] = list[i].substring(0, inx) + ".mrd";
				}
				
				tmpFile	= new File( list[i] );
				tmpFile.delete();
				
				list[i] = RDUtil.replace(list[i], ".mrd", ".mrr");
				tmpFile	= new File( list[i] );
				tmpFile.delete();
				
				list[i] = RDUtil.replace(list[i], ".mrr", ".mrq");
				tmpFile	= new File( list[i] );
				tmpFile.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The result is true even when deletes fail or an exception was caught, because
		// File.delete results are not checked.
		ret = new SyncResult(true);
		return ret;
	}
	
	/**
	 * When URLData treats the target as downloadable, the content is fetched in usercharset into a
	 * temporary "rdsc*.tmp" file, and that file is read. Otherwise targetFile is opened as a local
	 * path.
	 */
	BufferedReader getBufferedReader(String targetFile) throws Exception {
		BufferedReader breader		=null;
		File tempf	= null;
		String resultpath	=	targetFile;  // 
		URLData url= new URLData();
		
		// 원격 파일이면 임시 파일로 내려받아 읽는다
		if ( url.isDownloadfile(targetFile)){
			
			try{
				tempf	= File.createTempFile("rdsc", ".tmp");
			} catch(Throwable e){	}
				
			if(tempf!=null) resultpath	= tempf.getAbsolutePath();
			url.setCharSet(usercharset);
			url.get(targetFile, resultpath);								
		}
		try {
			breader= new BufferedReader(new FileReader (new File(resultpath)));	
			
		} catch(Exception ex) {
			if(logger!=null) logger.log(ex,"batch job sendmail - "+ex.toString());				
			// Rethrown so that executeBatchSendMail fails before any mail thread starts.
			throw ex;
		}
		
		return breader;
	}

	/**
	 * Local에서 와는 다른 것으로 1개의 파일 양식 - URL,받을사람들;받을사람2;이런식으로 ,가 딜리미터 이다. 
	 */
	public synchronized void executeBatchSendMail(String targetFile, String subject) throws Exception {
		// The synchronized method together with this check allows only one running batch job per
		// instance. A job that finished or was stopped reports that it is not running.
		if ( threadSendMail!=null && threadSendMail.isRunning()){
			//threadSendMail 다른 Thread에서 진행중입니다.
			throw new Exception("Other job is already in progress. Please cancel first, or try again after its completion!");
		}
		
		// The first call takes the mailer status manager from the master manager, or creates and
		// registers one. Later calls run resetHandlers on it before run adds the new job's
		// handlers.
		if(mailermanager==null){
			mailermanager = (MailerStatusManagerImpl)AgentProcess.getMasterBase().getMasterManager().getMailerStatusManager();
			if(mailermanager==null){
				mailermanager = new MailerStatusManagerImpl();
	        	AgentProcess.getMasterBase().getMasterManager().setMailerStatusManager(mailermanager);
			}
		}else
			mailermanager.resetHandlers();
		
		String tmpocxhtmurl 	= "http://"+serverip+"/"+webcontextpath+"/"+ocxhtmpath; // OCX HTML 경로
		BufferedReader breader 	= getBufferedReader(targetFile);
		String dnsname			= RdPropertyManager.getInstance().getProperty("mailer.dns", "").trim();
			
		// The job reads breader on its own thread and closes it when done.
		threadSendMail = new BatchSendMail(breader, tmpocxhtmurl, subject, dnsname);				
		new Thread(threadSendMail,"RDServer Batch Job SendMail").start();
	}
	
	/**
	 * GUI프로그램에서 필요한 배치 메일발송을 수행한다.
	 */
	public String batchSendMailStart(String targetPath, String title) throws Exception {
		// Returns as soon as the thread starts; progress goes to the mailer handlers and the
		// schedule log.
		executeBatchSendMail(targetPath,title);			
		return "SendMail Batch Job Starting...("+targetPath+")";
	}    
	
	/**
	 * GUI프로그램에서 필요한 배치 메일발송 중지를 수행한다.
	 */
	public String batchSendMailStop() throws Exception {
		String retmsg	="";
		// stop only sets the abort flag, which run checks before each record, so a mail already
		// being sent completes. Clearing the field lets the next start proceed.
		if(threadSendMail!=null){
			threadSendMail.stop();
			retmsg	= "SendMail Batch Job Cancel...OK";
			threadSendMail	= null;
		}else
			retmsg	= "SendMail Batch Job Cancel... -"+Message.get("ScheduleManagerImpl.batchSendMailStart");
		return retmsg;
	}    
	
	/**
	 * 배치 메일 발송 작업 - 파일의 각 줄(URL,받는사람;받는사람2)을 읽어 메일을 발송한다.
	 */
	class BatchSendMail implements Runnable{
		RdFileLogger logger =null; 
		BufferedReader breader;
		/**
		 * Doubles as the running state. It is false from construction until stop, so isRunning is
		 * true even before run begins.
		 */
		boolean batchSendMailAbort	=false;
	
		String tmpocxhtmurl;
		String msubject;
		String dnsname;
		
		public BatchSendMail(BufferedReader breader,String tmpocxhtmurl,String msubject,String dnsname){
			this.breader=breader;
			this.tmpocxhtmurl=tmpocxhtmurl;
			this.msubject=msubject;
			this.dnsname=dnsname;
			logger =RdLogManager.getInstance().getScheduleLog(); 
		}
		public void stop(){
			batchSendMailAbort =true;
		}
		public boolean isRunning(){
			return !batchSendMailAbort;
		}

		
		/**
		 * Registers one exception handler and one success handler with the shared mailer manager,
		 * then reads records until end of file or abort. The counter i counts every line,
		 * including blank ones, and appears in ids and log messages.
		 */
		public void run(){
			if(breader!=null){
				String record;		
				int i=0, seperator_inx =-1;
				RDBatchMailerExceptionHandler mailExceptionHandler =null;
				RDBatchMailerSuccessHandler successHandler =null;
				
				if(logger!=null) logger.log("SendMail Batch Job Starting...");						
				
				mailExceptionHandler =new RDBatchMailerExceptionHandler();
				successHandler =new RDBatchMailerSuccessHandler();
				mailermanager.addMailerExceptionHandler(mailExceptionHandler);
				mailermanager.addMailerSuccessHandler(successHandler);
				try{														
					while((record =breader.readLine())!=null){  // 한 줄씩 읽음
						if(batchSendMailAbort){
							String msg =new StringBuffer().append("SendMail Batch Job Cancel...").append(i).toString();
							System.out.println(msg);
							if(logger!=null) logger.log(msg);
							break;
						}
						
						// Blank lines send nothing but still advance the counter.
						if(!record.equals("")){
							// For example, "sub\a.html,user1;user2" gives url "sub/a.html",
							// content tmpocxhtmurl+"/sub/a.html" and recipients "user1;user2".
							seperator_inx =record.indexOf(BATCH_SENDMAIL_FIELD_SEPERATOR);
							if(seperator_inx!=-1){
								String url			=record.substring(0, seperator_inx); // OCX URL
								if(url!=null)	url 		=RDUtil.replace(url, "\\", "/");
								String urlcontent	=tmpocxhtmurl+"/"+url; // http://IP/rdservermr/ocxhtml/...		
								String mailto		=record.substring(seperator_inx+1); // 받는 사람 목록
								String seqid 		=new StringBuffer().append("batch job sendmail - id:").append(i).append("_").append(url).toString(); 
								sendMail(mailExceptionHandler, successHandler, seqid, mailto, msubject, urlcontent);
							}
							else{
								// A record without a comma is logged and passed to the exception
								// handler as a MailerException carrying its id and text.
								String msg =new StringBuffer().append(Message.get("RdScheduleTask_run_07")).append("batch job sendmail - id:").append(i).append("_").append(record).append("\nprotocal error - Data Formatting Error").toString();
								if(debug) System.out.println(msg);
								if(logger!=null) logger.log(msg);
								
								
								MailerException ex =new MailerException("", new StringBuffer().append("batch job sendmail - id:").append(i).append("_").append(record).append("\n protocal error - Data Formatting Error").toString());
								ex.setExtraMessage(new String(""));
								mailExceptionHandler.doException(ex);
								
							}
						}
						i++;
					}
					if(logger!=null) logger.log(new StringBuffer().append("SendMail Batch Job Ending...").append(i).toString());						
				}catch(Exception e){
					if(logger!=null) logger.log(e, e.toString());						
				} finally{
					if(breader!=null){
						try{ 
							breader.close();
						} catch(Exception ex) {
							if(debug) ex.printStackTrace();
						}
					}
				}
			}
			
			// Marks the job not running whether it ended, was cancelled or failed, so that a new
			// job can start.
			stop();
		}

		/**
		 * Builds one RdMail2 per record, with the job's handlers, the sequence id as extra data
		 * and the configured notify domain. Failures in either step are logged and do not stop the
		 * job.
		 */
		void sendMail(
				RDBatchMailerExceptionHandler mailExceptionHandler,RDBatchMailerSuccessHandler successHandler,
				String sqid, String mailto, String subject, String urlcontent){
			URLData url = new URLData();
							
			String tmpocxhtmurl =urlcontent;		
			
			//Sendmail담당 해당 본문	
			RdMail2 smail = null;
			try{
			    smail = new RdMail2(dnsname, mailExceptionHandler, successHandler);
			    smail.setExtraData(sqid);
			    smail.setDomain(mailserverdomain);
			}catch(Exception e){
				if(debug) e.printStackTrace();
				
				if(logger!=null){
					logger.log(e, e.toString());
				}
			}
				
			Vector to = new Vector();
			try {				
			    smail.setFrom(adminemail);
			    String tmp_mailto =mailto; // 받는사람.
			    // The recipient field may itself be a URL, in which case its downloaded text is
			    // used as the list.
			    if(url.isDownloadfile(tmp_mailto)){
			    	tmp_mailto =url.get(tmp_mailto);
			    }		    
			    // Splits on ";" and trims each part, so "user1; user2" gives [user1, user2].
			    StringTokenizer st =new StringTokenizer(tmp_mailto, ";");
			    while(st.hasMoreTokens()){
			    	to.add(st.nextToken().trim());
			    }			    	
			    smail.setTo(to);
			    smail.setSubject(subject);
			    // A non-empty template is passed with the content URL; otherwise the URL alone is
			    // given as the text to send.
			    if(mailtemplate !=null && !mailtemplate.equals("")) 
			    	smail.setsendingFile(mailtemplate,tmpocxhtmurl,"TEXT");
			    else
			    	smail.setsendingFile(tmpocxhtmurl,"TEXT");
			    smail.send();
			} catch(Exception e){
				if(debug) e.printStackTrace();
				
				if(logger!=null){
					logger.log(tmpocxhtmurl+Message.get("GenMrdData_sendMail_03")+e.toString());
				}
			}
		}
	}	

	
	
	/**
	 * Returns null when there is no scheduler or task manager; otherwise it returns abortTask's
	 * result for that task of scid.
	 */
	public String scheduleTaskStop(String scid, String taskid) throws Exception {
		String result=null;
		RDScheduleMan scman= AgentProcess.getScheduleServer();
        if ( scman!=null &&scman.getTaskManager()!=null ){
        	RunTimeTaskManager taskman = scman.getTaskManager();                 	
        	result = taskman.abortTask(scid, taskid);
        }
		return result;
	}
	
	/**
	 * Same as scheduleTaskStop but aborts the whole schedule scid through abortSchdule.
	 */
	public String scheduleStop(String scid) throws Exception {
		String result=null;
		RDScheduleMan scman= AgentProcess.getScheduleServer();
        if ( scman!=null &&scman.getTaskManager()!=null ){
        	RunTimeTaskManager taskman = scman.getTaskManager();                 	
        	result = taskman.abortSchdule(scid);
        }
		return result;
	}
}
