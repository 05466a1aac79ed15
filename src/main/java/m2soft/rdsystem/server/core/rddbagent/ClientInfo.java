/*
 * Records one client request: its id, creation and last-access stamps, source address and host,
 * decoded query, report name, parameters and description, plus the database fetch agents started
 * for it. The constructor URL-decodes most text inputs with the configured charset. It cuts long
 * report names, parameter strings and descriptions first, and keeps the raw text when decoding
 * fails. Agents are registered through addFetchAgent and released together by stopFetchs, which
 * empties the list. Text getters turn a null field into an empty string and store it back.
 */
package m2soft.rdsystem.server.core.rddbagent;

import java.util.ArrayList;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public final class ClientInfo {
   long id;
  /**
   * lastaccesstime starts equal to first and changes only through setLastStamp; the duration
   * methods subtract first from a value the caller passes.
   */
  long first=0, lastaccesstime=0;
   // 요청 들어온 ip 주소
   String ip="0.0.0.0";
  // 요청 들어온 호스트 이름
  String hostname="";
   // 요청 들어온 파라미터 정보
  String param="";
   String description="";
    // 요청 들어온 추가 정보
  String etc="";
   // 요청 들어온 쿼리 정보
  String q="";
   // 요청 들어온 데이타 정보
  String d="";
  // 요청 들어온 리포트 이름
  String mrdname="";
  int sid=0;
  String rpParams="";
  
  public static boolean debug=false;
  /**
   * Raw list of RDDBAgent objects; addFetchAgent adds no nulls, and stopFetchs empties it.
   */
  ArrayList v_agent;
  String report_onetime_sessionid=null;

   /**
    * dd must not be null, because its one-time session id is copied at the end; data is stored as
    * given, without decoding.
    */
   ClientInfo(  long id, long first, String ip, String query, String data
           , String rdname, String host, String desc, String paramStr , int sid, RDDBAgent dd) {
      this.id = id;
      this.first = first;
      this.lastaccesstime = first;
      this.ip = ip;
      try{
          this.q = RDUtil.urldecode(query, m2soft.rdsystem.server.core.install.Message.get("RDUtil_CharSet"));
      }catch(Exception ex){
          this.q = query;
      }
      
      this.d = data;
      if (rdname != null) {
         // The cut happens before decoding, so a 300-character encoded name keeps its first 200
         // characters and may decode to fewer.
         if (rdname.length() >= 200){
          rdname = rdname.substring(0, 200);
          }
         try{
             this.mrdname =RDUtil.urldecode(rdname, m2soft.rdsystem.server.core.install.Message.get("RDUtil_CharSet"));
         }catch(Exception ex){
             this.mrdname =rdname;
         }
      }
      // paramStr and desc follow the same pattern with a 255-character cap; a null leaves the
      // field's default empty string.
      if (paramStr != null) {
         if (paramStr.length() >= 255){
          paramStr = paramStr.substring(0, 255);
          }
        try{
        this.param = RDUtil.urldecode(paramStr, m2soft.rdsystem.server.core.install.Message.get("RDUtil_CharSet"));
        }catch(Exception ex){
            this.param = paramStr;
        }
      }
      if (desc != null) {
         if (desc.length() >= 255){
          desc = desc.substring(0, 255);
          }
         try{
             this.description = RDUtil.urldecode(desc, m2soft.rdsystem.server.core.install.Message.get("RDUtil_CharSet"));
         }catch(Exception ex){
             this.description = desc;
         }
      }
         
      this.sid=sid;
      try{
          // Unlike rdname, paramStr and desc, host gets no null check and no length cap.
          this.hostname = RDUtil.urldecode(host, m2soft.rdsystem.server.core.install.Message.get("RDUtil_CharSet"));
      }catch(Exception ex){
          this.hostname =  host;
      }
      v_agent=new ArrayList();
      report_onetime_sessionid = dd.report_onetime_sessionid;
  }
  
  public void addFetchAgent(RDDBAgent agent){
          if(agent!=null){
             v_agent.add(agent);
          }
  }
  
  public int getsid(){
      return sid;
  }
  
  /**
   * A failure in stopFetch is logged and the loop moves on to the next agent. Each agent whose
   * wasReturn() is false is then disconnected, and the final clear makes a second call do nothing.
   */
  public void stopFetchs(){
      int ii = v_agent.size();
      RDDBAgent agent=null;
          for(int loop=0;loop<ii;loop++){
              agent = (RDDBAgent)v_agent.get(loop);
              try{
              if(agent!=null){
                  agent.stopFetch();
              }
              }catch(Exception ex){
                  if(debug){
                      ex.printStackTrace();
                  }
                      m2soft.rdsystem.server.log.l.RdLog.Log(this.getClass().getName(),"stopFetchs()",ex,0);
              }
              if(!agent.wasReturn()){
                  agent.disconnect();
              }
              agent=null;
          }
          v_agent.clear();
  }

   /**
    * getip
    *
    * @return String
    */
  public String getip() {
     // Stores the empty string back into the field, so later reads and direct field access see it
     // too.
     if(ip==null){
      ip = "";
      }
     return ip;
  }

   public String getq() {
      if(q==null){
      q = "";
      }
      return q;
  }

   public String getd() {
       if(d==null){
        d = "";
        }
      return d;
  }

   public long getid() {
      return id;
  }

   public String getf() {
       if(mrdname==null){
        mrdname = "";
        }
      return mrdname;
  }

   public String getParam() {
       if(param==null){
        param = "";
        }
      return param;
  }

   public String getEtc() {
       if(etc==null){
        etc = "";
        }
      return etc;
  }

   // 최초 생성된 시간을 알려준다.

  long getFirstStamp() {
      return first;
  }

   // 가장 최근의 사용시간을 설정한다.

  void setLastStamp(long stamp) {
    if(debug){
    System.out.println("setLastStamp id: "+this.id+", Time : "+new java.util.Date(stamp).toString());
    }
     lastaccesstime = stamp;
  }

   // 가장 최근의 사용시간을 알려준다.

  long getLastStamp() {

      return lastaccesstime;
  }

   /**
    * Divides the difference by 1000 as a float: first = 1000 and arg = 3500 give 2.5, while
    * getDurationMilliSecondsToLong returns the undivided 2500.
    */
   public float getDurationMilliSeconds(long arg) {

      return  (float)(arg - first) / 1000;
  }
  long getDurationMilliSecondsToLong(long arg) {

      return   (arg - first) ;
  }
  public String getDescription(){
          if(description==null){
              description="";
          }
          return description;
  }
  /**
   * Stores host as given, without the decoding the constructor applies.
   */
  public void setHostName(String host){
      hostname= host;
  }
  
  public String getHostName(){
          if(hostname==null){
              hostname = "";
          }
          return hostname;
  }
  
  /**
   * A null is ignored, so rpParams keeps its previous value and never becomes null.
   */
  public void setRpParam(String params){
      if(params!=null){
          this.rpParams= params;
      }
  }
  
  public String getRpParam(){
      return rpParams;
  }
}
