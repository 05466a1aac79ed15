/*
 * Runs a singleton report scheduler that reads schedule rows from a database, turns each scheduled
 * date into a task, and registers each task with a RunTimeTaskManager; tasks in a ready or
 * complete state are also put on a daemon Timer. It also pairs this server with a companion in an
 * active/passive cluster. startDmServer reads the companion's address and mode, opens a
 * ScheduleSyncServer and ScheduleSyncSocket, and subscribes to their death and resurrection
 * events. While the companion is down, this server schedules and queues DM items in uploadList,
 * and a background thread flushes the queue when the companion returns. Almost all state is
 * static, so getInstance must run first to create the loggers and the task manager that the other
 * methods use.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.dm.client.DMItem;
import m2soft.rdsystem.server.dm.client.FileUploadThread;
import m2soft.rdsystem.server.dm.client.SidSendHandler;
import m2soft.rdsystem.server.dm.schedulesync.DeathEvent;
import m2soft.rdsystem.server.dm.schedulesync.DeathListener;
import m2soft.rdsystem.server.dm.schedulesync.ResurrectionEvent;
import m2soft.rdsystem.server.dm.schedulesync.ResurrectionListener;
import m2soft.rdsystem.server.dm.schedulesync.ScheduleSyncServer;
import m2soft.rdsystem.server.dm.schedulesync.ScheduleSyncSocket;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

public class RDScheduleMan implements ResurrectionListener, DeathListener {

  /**
   * When true, cluster transitions and queue contents are written to the clustering log and the
   * console; otherwise those paths stay silent.
   */
  public static boolean debug = false;
  public static final int SCHEDULE_TASK_STATUS_READY = 0;
  public static final int SCHEDULE_TASK_STATUS_PROCESSING = 1;
  public static final int SCHEDULE_TASK_STATUS_COMPLETE = 2;
  public static final int SCHEDULE_TASK_STATUS_ABORT = 3;
  private static RdFileLogger clusteringLog = RdLogManager.getInstance().
      getClusteringLog();

  /**
   * Shared Timer for every scheduled task. createTimer replaces it and stopSchedule cancels it and
   * nulls it, so each restart gets a fresh Timer, because a cancelled java.util.Timer rejects new
   * tasks.
   */
  private static Timer rdsc = null;
  /**
   * True from createTimer until stopSchedule. The companion event handlers read it to decide
   * whether to start or stop scheduling.
   */
  private static boolean isRunning = false;
  /**
   * Set once a companion IP and port are configured, even if no enable mode follows and no sockets
   * are created.
   */
  private static boolean isdmserverpush;
  /**
   * True only when localdm.enablemode is "passive" in any case. A passive server does not schedule
   * at startup and forwards new schedule ids to the companion instead of running them.
   */
  private static boolean passive;
  /**
   * Incremented for each schedulelist row and appended to generated names, so two rows with the
   * same date and time still get distinct file names.
   */
  private static int fserial = 0;

  private ScheduleSyncServer server = null;
  private ScheduleSyncSocket ssocket = null;

  /**
   * DM items waiting to be sent to the companion. The list is created only in startDmServer, so
   * queue methods need clustering to be configured.
   */
  private static ArrayList uploadList = null;
  /**
   * While true, uploadDMItem queues items instead of sending them. companionDied sets it, and the
   * resurrection path clears it after a flush.
   */
  private static boolean uploadListAddMode = false;
  /**
   * Name of the file, under the property directory, that keeps the pending upload queue between
   * runs.
   */
  private static String uploadListFileName = "sclist.txt";

  private static RDScheduleMan scman = null;
  private static RdFileLogger sclog = null;
  private static ErrorLogger errlog = null;
  private static int clientCount = 0;
  private static RunTimeTaskManager taskmanager = null;
  /**
   * Maps a schedule id to the requesting host with a timestamp. It is created lazily on the first
   * deletion.
   */
  private static Hashtable deletedScList;

  private RDScheduleMan() throws Exception {
  }

  /**
   * Cached Class object that getInstance uses as its lock.
   */
  static Class rdScheduleManClass;

  /**
   * Lazily builds the singleton with a double check around a lock on the cached class object. The
   * loggers and the task manager are set up before construction, because start logs to sclog and
   * stopSchedule clears taskmanager.
   */
  public static RDScheduleMan getInstance() throws Exception {
    if (scman == null) {
      Class c;
      if (rdScheduleManClass == null) {
        c = classForName(
            "m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan");
        rdScheduleManClass = c;
      }
      else {
        c = rdScheduleManClass;
      }
      synchronized (c) {
        if (scman == null) {
          sclog = RdLogManager.getInstance().getScheduleLog();
          errlog = RdLogManager.getInstance().getErrorLog();
          if (taskmanager == null) {
            taskmanager = new RunTimeTaskManager();
          }
          scman = new RDScheduleMan();
          scman.start();
        }
      }
    }
    return scman;
  }

  /**
   * Synchronized on the instance, as are companionDied and sendUploadDMItems, so companion
   * transitions and queue flushes do not interleave. Both roles hand the queued items to the
   * companion.
   */
  public synchronized void companionResurrected(ResurrectionEvent re) {
    if (passive) { //PASSIVE SERVER 일 경우
      if (debug) {
        clusteringLog.log(
            "[companionResurrected] This server is passive...");
      }
      if (isRunning) {
        if (debug) {
          clusteringLog.log("[companionResurrected] Stopping scheduler...");
        }
        // The passive side stops its own scheduler before flushing, so it generates no new items
        // while handing work back.
        stopSchedule();
        if (debug) {
          System.out.println(
              "PASSIVE >> 스케줄링 상태라면, 스케줄링을 종료하고, active 에 전송할 리스트를 가져와 active 에게 파일을 모두 업로드 한다");
        }
        sendUploadDMItems();
        // This is reached only when the scheduler was running. If it was already stopped, neither
        // the flush nor the mode reset happens on the passive side.
        uploadListAddMode = false;
      }
      else {
        if (debug) {
          clusteringLog.log(
              "[companionResurrected] The scheduler is already stopped...");
        }
      }
    }
    else { //ACTIVE SERVER 일 경우
      if (debug) {
        clusteringLog.log("[companionResurrected] This server is active...");
      }
      if (!isRunning) {
        try {
          if (debug) {
            clusteringLog.log("[companionResurrected] Starting scheduler...");
          }
          // A failure to start is only logged, and the queue flush below still runs.
          startSchedule();
        }
        catch (Exception ex) {
          errlog.log(getClass().getName(), "companionResurrected()", ex, 0);
        }
      }
      else {
        if (debug) {
          clusteringLog.log(
              "[companionResurrected] The scheduler is already started...");
        }
      }
      if (debug) {
        System.out.println(
            "ACTIVE >> 스케줄링상태가 아니면 스케줄링을 시작하고, passive 에 전송할 리스트를 가져와 passive 에게 파일을 모두 업로드 한다");
      }
      if (debug) {
        clusteringLog.log(
            "[companionResurrected] Trying to send DM items...");
      }
      // The active side flushes whether or not its scheduler was already running, then sends new
      // items directly again.
      sendUploadDMItems();
      uploadListAddMode = false;
    }
    if (debug) {
      System.out.println("ResurrectionEvent >>> " + re.getIp() + ":" +
                         re.getPort() +
                         ", schedule running =" + isRunning + ", passive=" +
                         passive);
    }
  }

  /**
   * Whichever role this server has, it makes sure scheduling runs and switches to queue mode, so
   * it takes over all schedules and keeps their output for the companion.
   */
  public synchronized void companionDied(DeathEvent de) {
    if (passive) {
      if (debug) {
        clusteringLog.log("[companionDied] This server is passive...");
      }
      if (!isRunning) {
        try {
          if (debug) {
            clusteringLog.log("[companionDied] Starting scheduler...");
          }
          startSchedule();
        }
        catch (Exception ex) {
          errlog.log(getClass().getName(), "companionDied()", ex, 0);
        }
      }
      else {
        if (debug) {
          clusteringLog.log(
              "[companionDied] The scheduler is already started...");
        }
      }
      if (debug) {
        System.out.println(
            "PASSIVE >> 스케줄링 상태가 아니면,스케줄링을 시작하고, active 에 전송할 리스트목록에 누적 기록한다");
      }
      uploadListAddMode = true;
    }
    else {
      if (debug) {
        clusteringLog.log("[companionDied] This server is active...");
      }
      if (!isRunning) {
        try {
          if (debug) {
            clusteringLog.log("[companionDied] Starting scheduler...");
          }
          startSchedule();
        }
        catch (Exception ex) {
          errlog.log(getClass().getName(), "companionDied()", ex, 0);
        }
      }
      else {
        if (debug) {
          clusteringLog.log(
              "[companionDied] The scheduler is already started...");
        }
      }
      if (debug) {
        System.out.println(
            "ACTIVE >> 스케줄링 상태가 아니면, 스케줄링을 시작하고, passive에  전송할 리스트목록에 누적 기록한다");
      }
      uploadListAddMode = true;
    }
    if (debug) {
      System.out.println("DeathEvent >>> " + de.getIp() + ":" +
                         de.getPort() +
                         ", schedule running =" + isRunning + ", passive=" +
                         passive);
      // A death event may carry the DM item that triggered it, which is printed only in debug
      // mode.
      if (de.getDMItem() != null) {
        System.out.println(de.getDMItem().getMrdFile().toString());
      }
    }
  }

  /**
   * Logs each queued item's name, only in debug mode. addUploadItem calls it after every addition.
   */
  public void printUploadItemList() {
    if (uploadList != null) {
      DMItem item = null;
      for (int i = 0; i < uploadList.size(); i++) {
        item = (DMItem) uploadList.get(i);
        if (debug) {
          clusteringLog.log(item.getPureFilename());
        }
      }
    }
  }

  /**
   * Returns true when the item is queued. When sending, it returns the socket's result. With no
   * socket and queue mode off, it returns false and the item is neither sent nor queued. A send
   * that throws puts the item in the queue, so it goes out with the next flush.
   */
  public boolean uploadDMItem(DMItem item) {
    if (debug) {
      clusteringLog.log("[uploadDMItem] [" + item.getPureFilename() +
                        "] Uploading DmItem...");
    }
    boolean ret = false;
    if (uploadListAddMode) {
      addUploadItem(item);
      ret = true;
    }
    else {
      if (ssocket != null) {
        try {
          if (debug) {
            clusteringLog.log("[uploadDMItem] [" + item.getPureFilename() +
                              "] Sending DmItem...");
          }
          ret = ssocket.upload(item);
        }
        catch (Exception ex) {
          if (debug) {
            clusteringLog.log("[uploadDMItem] [" + item.getPureFilename() +
                              "] Failed to upload the file...");
          }
          addUploadItem(item);
          ex.printStackTrace();
          sclog.log(ex,"sending a file failed:"+ex.toString());
        }
      }
    }
    return ret;
  }

  /**
   * Ignores null. A non-null item needs uploadList to exist, which only startDmServer provides.
   */
  public void addUploadItem(DMItem item) {
    if (item != null) {
      if (debug) {
        clusteringLog.log("[addUploadItem] [" + item.getPureFilename() +
                          "] Adding DmItem internally...");
      }
      uploadList.add(item);
      printUploadItemList();
    }
  }

  /**
   * Gives the shared queue and socket to a FileUploadThread on a daemon thread. The event handler
   * returns at once, and the upload does not keep the JVM alive.
   */
  public synchronized void sendUploadDMItems() {
    FileUploadThread fthread = new FileUploadThread(uploadList, ssocket);
    Thread t = new Thread(fthread, "RDServer DM-FileUploadThread");
    t.setDaemon(true);
    t.start();
  }

  /**
   * Tells the companion that this server is stopping, with its local address and localdm.port. Any
   * Throwable is swallowed so shutdown continues.
   */
  public void sendNotifyDied() {
    RdPropertyManager rp = RdPropertyManager.getInstance();
    int localdmserverport = rp.getInt("localdm.port");
    if (ssocket != null) {
      try {
        ssocket.notifyDeath(RDUtil.getHostAddress(), localdmserverport);
      }
      catch (Throwable ex) {
      }
    }
  }

  /**
   * True while the singleton exists. stopServer clears it back to false.
   */
  public static boolean isDemonStart() {
    if (scman == null) {
      return false;
    }
    else {
      return true;
    }
  }

  public void cancel() {
    stopSchedule();
  }

  public void addClient() {
    clientCount++;
  }

  /**
   * Decrements only while the count is above 1, so this method never takes it below 1.
   */
  public void removeClient() {
    if (clientCount > 1) {
      clientCount--;
    }
  }

  public int getClientNum() {
    return clientCount;
  }

  /**
   * Sets up clustering first, because that decides the passive flag. Scheduling then starts only
   * on an active or unclustered server. Errors are logged and rethrown to getInstance.
   */
  private synchronized void start() throws Exception {
    String errmsg = "";

    try {
      errmsg = "Schedule Server Starting Up...";
      sclog.log(errmsg);
      startDmServer();
      if (!passive) {
        startSchedule();
      }
    }
    catch (Exception e) {
      errmsg = "RDServer : Can't start schedule:" + e.toString();
      sclog.log(errmsg);
      throw e;
    }
  }

  /**
   * Stops scheduling, notifies the companion and saves the pending queue if queue mode is still
   * on. It then drops the singleton so the next getInstance builds a new one. The stop message is
   * logged in finally whatever happens.
   */
  public void stopServer() {
    String errmsg = Message.get("RDScheduleMan_stopServer_01");
    try {
      stopSchedule();
      Server.debugPrint("RDServer : Scheduler Server Stop... ");

      //DMServer 에게 Scheduler 종료를 알린다
      scman.sendNotifyDied();
      if (uploadListAddMode && uploadList.size() > 0) {
        int size;
        FileOutputStream fout;
        DMItem item;
        // Each line holds the id, subdir, pure file name and the absolute mrd, txt and html paths,
        // each followed by a comma, then CRLF. StringTokenizer skips the trailing comma, so
        // addUploadListFromFile reads 6 tokens: "7,sub,rep,/a.mrd,/a.txt,/a.html," gives exactly
        // six.
        File f = new File(RDUtil.getPropDir(), uploadListFileName);
        // Passing false truncates any earlier list, so the file holds only the current queue.
        fout = new FileOutputStream(f, false); //overwrite
        size = uploadList.size();
        for (int i = 0; i < size; i++) {
          item = (DMItem) uploadList.get(i);
          fout.write(item.getID().getBytes());
          fout.write(",".getBytes());
          fout.write(item.getSubdir().getBytes());
          fout.write(",".getBytes());
          fout.write(item.getPureFilename().getBytes());
          fout.write(",".getBytes());
          fout.write(item.getMrdFile().getAbsolutePath().getBytes());
          fout.write(",".getBytes());
          fout.write(item.getTxtFile().getAbsolutePath().getBytes());
          fout.write(",".getBytes());
          fout.write(item.getHtmlFile().getAbsolutePath().getBytes());
          fout.write(",".getBytes());
          fout.write("\r\n".getBytes());
          fout.flush();
        }
        if (fout != null) {
          fout.close();
        }
      }
    }
    catch (Exception e) {
      System.out.println(Message.get("RDScheduleMan_stopServer_02") + e.getMessage());
      sclog.log(e, e.getMessage());
    }
    finally {
      sclog.log(errmsg);
      if (scman != null) {
        // Clearing the singleton makes isDemonStart report false and lets getInstance run start
        // again.
        scman = null;
      }
    }
  }

  public boolean isPassive() {
    return passive;
  }

  public boolean isActive() {
    return (!passive);
  }

  public ScheduleSyncSocket getScheduleSyncSocket() {
    return ssocket;
  }

  public ScheduleSyncServer getScheduleSyncServer() {
    return server;
  }

  /**
   * Reads the companion settings and gives up on clustering when the IP is empty, the port is 0 or
   * the enable mode is missing. Any mode other than "passive" leaves this server active. The sync
   * objects are built only while server is still null.
   */
  private void startDmServer() {
    RdPropertyManager rp = RdPropertyManager.getInstance();

    String dmserverip = rp.getProperty("dm.serverip");
    String dmenablemode = rp.getProperty("localdm.enablemode");
    int dmserverport = rp.getInt("dm.port");
    int dmcheck_interval = rp.getInt("dmcheck.interval");

    // 이중화 서버의 IP,PORT 를 설정하지 않으면 이중화를 사용하지 않는다
    if (dmserverip == null || dmserverip.equals("") ||
        dmserverport == 0) {
      return;
    }
    isdmserverpush = true;

    // 이중화 서버의 enablemode 를 설정하지 않으면 이중화를 사용하지 않는다
    if (dmenablemode == null) {
      return;
    }
    if (dmenablemode.toLowerCase().equals("passive")) {
      passive = true;
    } //end if

    if (server == null) {
      // The queue is rebuilt from the persisted file before any listener is registered, so items
      // left from the previous run join the next flush.
      uploadList = new ArrayList();

      addUploadListFromFile();

      int localdmserverport = rp.getInt("localdm.port");
      server = new ScheduleSyncServer(localdmserverport);
      server.addResurrectionListener(this);
      ssocket = new ScheduleSyncSocket(dmserverip, dmserverport);
      // The property is in seconds and is converted to milliseconds, for example 30 becomes 30000.
      // Zero or a negative value keeps the socket's own interval.
      if (dmcheck_interval > 0) {
        ssocket.setAutoAliveCheckInterval(dmcheck_interval * 1000);
      }
      server.setSyncSocket(ssocket);
      ssocket.addDeathListener(this);
      ssocket.addResurrectionListener(this);
      ssocket.startAutoAliveCheck();
      try {
        // Announces startup to the companion. A failure is logged with the companion's address and
        // startup continues, and the alive check reports the companion later.
        ssocket.notifyResurrection(RDUtil.getHostAddress(), localdmserverport);
      }
      catch (Exception ex) {
        sclog.log(ex,ex.toString()+"("+ssocket.getIp()+":"+ssocket.getPort()+")");
      }
      try {
        // A failure to start the listening server is logged, not rethrown, so the scheduler still
        // comes up.
        server.start();
      }
      catch (Exception e) {
        sclog.log(e, e.toString());
      }
      if (debug) {
        System.out.println(
            ">>companion_serverip=" + dmserverip + ",companion_port=" +
            dmserverport +
            ",passive=" + passive + ",local_address=" + RDUtil.getHostAddress() +
            ",localdmserverport=" + localdmserverport);
      }
    }
  }

  public static boolean isDmServerpush() {
    return isdmserverpush;
  }

  public static boolean isDMPassive() {
    return passive;
  }

  /**
   * Accepts a driver name by case-sensitive substring match against a fixed set of fragments: a
   * name containing "mysql" passes, while one containing none of them returns false.
   */
  boolean isSupportedDriver(String driverName) {
    boolean ret = false;
    if (driverName.indexOf("as/400") != -1 ||
        driverName.indexOf("as400") != -1) {
      ret = true;
    }
    else if (driverName.indexOf("sqlserver") != -1) {
      ret = true;
    }
    else if (driverName.indexOf("oracle") != -1) {
      ret = true;
    }
    else if (driverName.indexOf("mysql") != -1) {
      ret = true;
    }
    else if (driverName.indexOf("odbc") != -1) {
      ret = true;
    }
    else if (driverName.indexOf("db2") != -1) {
      ret = true;
    }
    else if (driverName.indexOf("jconnect") != -1) {
      ret = true;
    }
    return ret;
  }

  /**
   * Restarts cleanly when already running. createTimer runs first, so isRunning is true even if no
   * database agent is available and the method returns with no tasks. Then every scid in the
   * schedule table goes through runScheduleJob. An exception is logged and ends the loop for the
   * remaining ids.
   */
  public void startSchedule() throws Exception {
    if (isRunning) {
      stopSchedule();
    }

    createTimer();
    RdmrdDBAgent agent = getDbagent();
    if (agent == null) {
      return;
    }
    RDJDBCHelper jdbchelper = null;
    try {
      jdbchelper = agent.createHelper(RdmrdDBAgent.HELPER_STATEMENT);
      // getScheduleTableName opens and closes its own connection to choose between "rdschedule"
      // and "schedule".
      jdbchelper.select("select scid from " + getScheduleTableName());
      jdbchelper.execute();
      int sid;
      while (jdbchelper.next()) {
        sid = jdbchelper.getInt(1);
        runScheduleJob(sid);
      }
    }
    catch (Exception e) {
      errlog.log(this.getClass().getName(), "startSchedule", e, 0);
      sclog.log(e, e.toString());
    }
    finally {
      if (jdbchelper != null) {
        try {
          jdbchelper.close();
        }
        catch (Exception e) {}
      }
      if (agent != null) {
        agent.disconnect();
      }
    }

    Server.debugPrint("RDServer : Scheduler Starts... ");
    sclog.log("RDServer : Scheduler Starts... ");
  } //end of startSchedule()

  /**
   * Cancelling the Timer discards every pending task. clearAllTaskes runs even when the scheduler
   * was not running, so the task registry is always emptied.
   */
  public void stopSchedule() {

    if (isRunning) {
      isRunning = false;

      if (rdsc != null) {
        rdsc.cancel();
        rdsc = null;
      }
      Server.debugPrint("RDServer : Scheduler Stop... ");
      sclog.log("RDServer : Scheduler Stop... ");
    }
    taskmanager.clearAllTaskes();

  } //end of stopSchedule()

  /**
   * A passive server forwards the id through the socket and returns that result. An active server
   * loads the schedule's dates into the running Timer at once.
   */
  public boolean addScheduleToRunningTimer(int sid,
                                           String requestHostIp) throws Exception {
    if (passive) {
      return sendSid(sid, ssocket);
    }
    else {
      runScheduleJob(sid);
      return true;
    }
  }

  /**
   * Records who asked for the deletion, as the host string with the current time appended in
   * parentheses, then asks the task manager to abort every task registered under this id.
   */
  public void delScheduleToRunningTimer(int sid,
                                        String requestHostIp) throws Exception {
    if (deletedScList == null) {
      deletedScList = new Hashtable();
    } //end if
    requestHostIp += "(" + RDUtil.getCurTimeStr() + ")";
    deletedScList.put(new Integer(sid), requestHostIp);
    taskmanager.abortSchdule(String.valueOf(sid));
  } //end of delScheduleToRunningTimer()

  /**
   * Loads the schedule row for sid, then every schedulelist row for it, builds one ScheduleParam
   * per scheduled date and hands each to addScheduleTask. Each call opens its own database agent
   * and disconnects it in finally.
   */
  private void runScheduleJob(int sid) throws Exception {
    String scname;
    String reportfilename;
    String parameters;
    String ocxhtmname;
    String refparaminx;
    String tmpvar;
    String mailto;
    String smsto;
    String sendmail;
    String scheduledate;
    String outfilename_yymmdd;
    String datadir;
    String purename;
    String serverip;
    String webpath;
    String cabpath;
    String cabversion;
    String isunicodecab;
    String ocxhtmpath;
    String datapath;
    String protocol;
    String send_type;
    String mrdpath;

    RdmrdDBAgent agent = getDbagent();

    RDJDBCHelper myhelper1 = null;
    RDJDBCHelper myhelper2 = null;

    Calendar calendar = Calendar.getInstance();
    int i;
    try {
      RdPropertyManager rp = RdPropertyManager.getInstance();

      myhelper1 = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
      myhelper1.select("select " +
                       "scid,scname,reportfilename,parameters,ocxhtmname," +
                       "refparaminx,sendmail,mailto,refto,send_type,owner,launch_type " +
                       "from " + getScheduleTableName() + " where scid = ? ");
      myhelper1.setInt(1, sid);
      myhelper1.execute();

      int complete;
      while (myhelper1.next()) {
        scname = myhelper1.getString(2);
        reportfilename = myhelper1.getString(3);
        parameters = myhelper1.getString(4);
        ocxhtmname = myhelper1.getString(5);
        refparaminx = myhelper1.getString(6);
        sendmail = myhelper1.getString(7);
        mailto = myhelper1.getString(8);
        smsto = myhelper1.getString(9);
        send_type = myhelper1.getString(10);

        myhelper2 = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
        myhelper2.select(
            "select scid,scheduledate,sccomplete from schedulelist where scid = ? ");

        myhelper2.setInt(1, sid);
        myhelper2.execute();
        while (myhelper2.next()) {
          scheduledate = myhelper2.getString(2);
          // scheduledate is read as yyyyMMddHHmm: year, month, day, hour and minute from fixed
          // positions. The month is reduced by 1 because Calendar months start at 0, and seconds
          // are set to 0.
          calendar.set(Calendar.YEAR,
                       Integer.parseInt(scheduledate.substring(0, 4)));
          calendar.set(Calendar.MONTH,
                       Integer.parseInt(scheduledate.substring(4, 6)) - 1);
          calendar.set(Calendar.DAY_OF_MONTH,
                       Integer.parseInt(scheduledate.substring(6, 8)));
          calendar.set(Calendar.HOUR_OF_DAY,
                       Integer.parseInt(scheduledate.substring(8, 10)));
          calendar.set(Calendar.MINUTE,
                       Integer.parseInt(scheduledate.substring(10, 12)));
          calendar.set(Calendar.SECOND, 0);
          fserial++;

          outfilename_yymmdd = rp.getProperty(
              "schedule.fileformatyyyyMMdd", "0");
          // With the property set to "1", the name is only the yyyyMMdd prefix, so runs on the
          // same day share a name. Otherwise it joins the full date string, the epoch milliseconds
          // and fserial.
          if (outfilename_yymmdd.trim().equals("1")) {
            purename = scheduledate.substring(0, 8);
          }
          else {
            purename = scheduledate + calendar.getTime().getTime() +
                fserial;
          }

          // tmpvar prefixes the name with ocxhtmname for the temporary data and HTML files.
          // purename prefixes it with scname for the output name.
          tmpvar = ocxhtmname + purename;
          purename = scname + purename;

          // datadir is the directory part of ocxhtmname, found by the last "/" and then by the
          // last backslash, for example "a/b" gives "a". It stays null when there is no separator.
          i = ocxhtmname.lastIndexOf("/");
          datadir = null;
          if (i != -1) {
            datadir = ocxhtmname.substring(0, i);
          }
          else {
            i = ocxhtmname.lastIndexOf("\\");
            if (i != -1) {
              datadir = ocxhtmname.substring(0, i);
            }
          }
          webpath = rp.getProperty("server.webpath");
          datapath = rp.getProperty("server.datapath");
          ocxhtmpath = rp.getProperty("server.ocxhtmpath");
          serverip = rp.getProperty("server.serverip");
          cabpath = rp.getProperty("server.cabpath");
          mrdpath = rp.getProperty("server.mrdpath");
          protocol = "http://";
          // HTTPS is chosen whenever the cab path contains "https" anywhere. Otherwise URLs start
          // with http.
          if (cabpath != null && cabpath.indexOf("https") != -1) {
            protocol = "https://";
          }

          complete = myhelper2.getInt(3);

          ScheduleParam scParam = new ScheduleParam();
          scParam.webabspath = webpath;
          scParam.scname = scname;
          scParam.reportfilename = reportfilename;
          // The temporary data file sits under the web root at webpath/datapath/tmpvar.txt, and
          // the HTML below follows the same pattern with ocxhtmpath.
          scParam.tmpdatapath1 = webpath + "/" + datapath + "/" + tmpvar +
              ".txt";

          scParam.cabpath = cabpath;
          cabversion = rp.getProperty("server.cabversion");
          scParam.cabversion = cabversion;
          isunicodecab = rp.getProperty("cab.unicode", "false").
              toLowerCase();
          scParam.isunicodecab = isunicodecab;

          scParam.abstmpocxhtmname = webpath + "/" + ocxhtmpath + "/" +
              tmpvar + ".html";
          scParam.refparaminx = refparaminx;
          scParam.tmpocxhtmurl = protocol + serverip + "/" + ocxhtmpath +
              "/" +
              tmpvar + ".html";
          scParam.logpath = sclog.getLogPath();
          scParam.webmrdPath = protocol + serverip + "/" + mrdpath;
          // The data URL includes the schedule's own subdirectory only when ocxhtmname had one.
          if (datadir != null) {
            scParam.webmrdDataPath = protocol + serverip + "/" + datapath + "/" +
                datadir;
          }
          else {
            scParam.webmrdDataPath = protocol + serverip + "/" + datapath;
          }

          scParam.smtpname = rp.getProperty("server.smtpname");
          scParam.smtpid = rp.getProperty("server.smtpid");
          scParam.smtppass = rp.getProperty("server.smtppass");
          scParam.adminemail = rp.getProperty("server.adminemail");

          // Mail recipients pass through only when sendmail is "yes", ignoring case and
          // surrounding spaces. Otherwise the recipient list is empty.
          if (sendmail != null &&
              sendmail.trim().toLowerCase().equals("yes")) {
            scParam.mailto = mailto;
          }
          else {
            scParam.mailto = "";
          }
          scParam.smsto = smsto;
          scParam.scid = sid;
          scParam.send_type = send_type.trim();
          scParam.sdate = scheduledate;
          scParam.servicename = rp.getProperty("server.servicename");
          scParam.parameters = parameters;
          scParam.wasencoding = true;

          scParam.mailtempletename = rp.getProperty("server.mailtemplete");
          scParam.userpath = datadir;
          scParam.purefilename = purename;
          scParam.mailserverdomain = rp.
              getProperty("mailer.notifydomain", null);
          scParam.paramseparator = rp.
              getProperty("schedule.paramseparator", ";");

          // The schedulelist status decides below whether this date goes on the Timer.
          addScheduleTask(sid, complete, scParam, calendar);
        } //end of - while : SUB
      } //end of - while : MAIN
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      if (myhelper1 != null) {
        try {
          myhelper1.close();
        }
        catch (Exception ee) {}
      }
      if (myhelper2 != null) {
        try {
          myhelper2.close();
        }
        catch (Exception ee) {}
      }
      if (agent != null) {
        agent.disconnect();
      }
    }
  } //end of runScheduleJob()

  /**
   * Status 0 or 2 creates a task with the flag false and puts it on the Timer at the scheduled
   * time; java.util.Timer runs a past time at once. Any other status creates a task with the flag
   * true and only registers it. Every task is registered under the id string, so several dates
   * share one id for abortSchdule and isDuplicatedSid.
   */
  private void addScheduleTask(int scid, int complete, ScheduleParam scParam,
                               Calendar calendar) {
    RdScheduleTask task;
    if (complete != 0 && complete != 2) {
      task = new RdScheduleTask(scParam, sclog,
                                   calendar.getTime().getTime(), true);
    }
    else { // 타이머에 등록
      task = new RdScheduleTask(scParam, sclog,
                                   calendar.getTime().getTime(), false);
      rdsc.schedule(task, calendar.getTime());
    }
    taskmanager.addTask(String.valueOf(scid), task);
  }

  /**
   * Returns null after logging when the connection fails. It disconnects and throws
   * UnsupportedDBException when the driver is not accepted. Callers must disconnect an agent they
   * receive.
   */
  private RdmrdDBAgent getDbagent() throws Exception {
    RdPropertyManager rp = RdPropertyManager.getInstance();
    String errmsg = "";
    String servicename = rp.getProperty("server.servicename");
    RdmrdDBAgent agent = new RdmrdDBAgent(servicename, sclog);
    if (!agent.isConnection()) {
      errmsg = "RDServer : scheduling(" + servicename +
          ") connection failed";
      Server.debugPrint(errmsg);
      errlog.log("RDScheduleMan", "startSchedule",
                 errmsg, 0);
      return null;
    }
    if (!isSupportedDriver(agent.getDriverName())) {
      agent.disconnect();
      throw new UnsupportedDBException(servicename, agent.getDriverName());
    }
    return agent;
  }

  private void createTimer() {
    // A daemon Timer, so pending schedules do not keep the JVM alive on their own.
    rdsc = new Timer(true);
    if (rdsc != null) {
      isRunning = true;
    }
  }

  /**
   * Picks "rdschedule" when the driver name contains "jconnect" in any case, otherwise "schedule".
   * It returns null when no connection can be made.
   */
  private String getScheduleTableName() throws Exception {
    RdmrdDBAgent agent = getDbagent();
    if (agent == null) {
      return null;
    }
    String scheduleTableName;
    if (agent.getDriverName().toLowerCase().indexOf("jconnect") != -1) {
      scheduleTableName = "rdschedule";
    }
    else {
      scheduleTableName = "schedule";
    }
    agent.disconnect();
    return scheduleTableName;
  }

  public void printCurrentSchedulingTasks() {
    String[] scnames = taskmanager.getScheduleIdList();
    for (int i = 0; i < scnames.length; i++) {
      System.out.println(scnames[i]);
    }
  }

  /**
   * Compares the string exactly with the registered ids, so "12" matches but "012" does not.
   */
  public boolean isDuplicatedSid(String sid) {
    boolean ret = false;
    String[] scnames = taskmanager.getScheduleIdList();
    for (int i = 0; i < scnames.length; i++) {
      if (sid.equals(scnames[i])) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * Used by a passive server to pass a schedule id to the companion. The result is whatever
   * SidSendHandler.process returns.
   */
  public boolean sendSid(int sid, ScheduleSyncSocket ssocket) throws
      Exception {
    boolean ret = false;
    if (debug) {
      clusteringLog.log("[sendSid] passive쪽에서 sid를 전송한다");
    }
    SidSendHandler sidHandler = new SidSendHandler(sid, ssocket);
    ret = sidHandler.process();
    return ret;
  }

  public static String getServerStatus() {
    String status;
    if (isRunning) {
      status = "Scheduling server is running OK!!";
    }
    else {
      status = "Scheduling server stopped !!";
    }
    return status;
  }

  /**
   * Opens a test connection only while the singleton exists. It reports 1 when the connection
   * succeeds, and 0 with the agent's error message when it fails. An exception is printed and
   * leaves 0 with an empty message.
   */
  public static String getScheduleStatus() {
    String servicename;
    String errmsg;
    byte scdbconnect;
    RdmrdDBAgent man_con;
    RdPropertyManager rp = RdPropertyManager.getInstance();
    servicename = rp.getProperty("server.servicename");
    scdbconnect = 0;
    man_con = null;
    errmsg = "";
    if (isDemonStart()) {
      try {
        man_con = new RdmrdDBAgent(servicename, sclog);
        if (man_con.isConnection()) {
          scdbconnect = 1;
        }
        else {
          errmsg = RdmrdDBAgent.getErrMsg();
        }

      }
      catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (man_con != null) {
          man_con.disconnect();
        }
      }
    }

    return "Status :" + isDemonStart() + "-Service:" + servicename +
        "-Database connection status:" + scdbconnect + ":" + errmsg;
  }

  public static boolean isRunning() {
    return isRunning;
  }

  /**
   * Only when the mode is active or passive and a socket exists, this asks the companion to
   * restart scheduling and returns its answer. Otherwise, or on an exception, it returns false.
   */
  public boolean requestDmServerscstart() {
    boolean ret = false;
    RdPropertyManager rp = RdPropertyManager.getInstance();
    String dmenablemode = rp.getProperty("localdm.enablemode");
    int localdmserverport = rp.getInt("localdm.port");

    if (dmenablemode != null &&
        (dmenablemode.toLowerCase().equals(
         "passive") || dmenablemode.toLowerCase().equals(
         "active"))) {
      if (ssocket != null) {
        try {
          ret = ssocket.doScheduleRestart(RDUtil.getHostAddress(),
                                          localdmserverport);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } //end if
    return ret;
  }

  /**
   * Rebuilds the upload queue from the persisted file. A 5-token line has no id and gets an empty
   * one, while a 6-token line supplies the id. An entry is kept only if its mrd, txt and html
   * files all still exist.
   */
  private void addUploadListFromFile() {
    File f = new File(RDUtil.getPropDir(), uploadListFileName);
    BufferedReader breader = null;
    String line;
    String id;
    String subdir;
    String puf;
    String mpath;
    String tpath;
    String hpath;
    File m;
    File t;
    File h;
    if (!f.exists()) {
      return;
    }
    try {
      breader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
      id = "";
      subdir = "";
      puf = "";
      mpath = "";
      tpath = "";
      hpath = "";
      while ( (line = breader.readLine()) != null) {
        StringTokenizer tokens = new StringTokenizer(line, ",");
        if (tokens.countTokens() == 5) {
          id = "";
          subdir = tokens.nextToken();
          puf = tokens.nextToken();
          mpath = tokens.nextToken();
          tpath = tokens.nextToken();
          hpath = tokens.nextToken();
        } //end if
        else if (tokens.countTokens() == 6) {
          id = tokens.nextToken();
          subdir = tokens.nextToken();
          puf = tokens.nextToken();
          mpath = tokens.nextToken();
          tpath = tokens.nextToken();
          hpath = tokens.nextToken();
        } //end if
        m = new File(mpath);
        t = new File(tpath);
        h = new File(hpath);
        if (m.exists() && t.exists() && h.exists()) {
          uploadList.add(new DMItem(id, subdir, puf, m, t, h));
        }
        else {
          continue;
        }
      } //end while
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }
    finally {
      if (breader != null) {
        try {
          breader.close();
        }
        catch (Exception ignore) {}
      }
      if (f != null) {
        // The file is deleted in finally, even after a read error, so a saved list is loaded at
        // most once.
        f.delete();
      }
    } //end finally
  } //addUploadListFromFile

  public RunTimeTaskManager getTaskManager() {
    return taskmanager;
  }

  public void writeLog(String msg, Throwable e) {
    sclog.log(e, msg);
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so getInstance does not have to
   * declare the checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

}
