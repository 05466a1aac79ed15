package m2soft.rdsystem.server.core.rddbagent.dec;

import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * 컬럼을 복호화를 시킬 수 있는 클래스를 만들어주는 역할을 한다.
 */
public class ColumnDecryptManager {
  private ColumnDecryptManager(){}

  /**
   * 컬럼을 복호화를 시킬 수 있는 클래스를 만들어준다.
   * @param String ServiceName : 서비스 이름
   * @return ColumnDecrypter
   */
  public static ColumnDecrypter getColumnDecrypter(String ServiceName){
    // The checks run in a fixed order: the per-service initechdbdecrypt flag wins, then the
    // server-wide flag, then the per-service columndecrypt value. Matches are exact and
    // case-sensitive. If none matches, null is returned, so callers must handle having no
    // decrypter.
    DbPropertyManager dp = DbPropertyManager.getInstance();
    String decShinhan = dp.getProperty(ServiceName + ".initechdbdecrypt");
    
    if(decShinhan != null && decShinhan.equals("true")){
      return ColumnDecrypterForShinhan.getInstance();
    }
    
    RdPropertyManager rp = RdPropertyManager.getInstance();
    String decKdb = rp.getProperty("server.initechdbdecryptforkdb");
    
    if(decKdb != null && decKdb.equals("1")){
      return ColumnDecrypterForKDB.getInstance();
    }
    
    String columndecrypt = dp.getProperty(ServiceName + ".columndecrypt");
    
    if(columndecrypt != null && columndecrypt.equals("KHGC")){
    	return ColumnDecrypterForKHGC.getInstance();
    }
    return null;
  }

}
