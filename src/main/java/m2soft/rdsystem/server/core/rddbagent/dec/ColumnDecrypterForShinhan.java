/*
 * Decrypts column values through the SimpleSafeDB singleton for the table/column pairs it reports.
 * The lazily created instance asks SimpleSafeDB for its table/column list only if it is already
 * logged in at construction, and stores each column name with its table name in prop. decrypt
 * calls login on each use and decrypts only when that returns true and the column is in prop;
 * otherwise the input is returned as is.
 */
package m2soft.rdsystem.server.core.rddbagent.dec;

import com.initech.safedb.SimpleSafeDB;

import java.util.Vector;

import m2soft.rdsystem.server.core.install.OrderProperties;
import m2soft.rdsystem.server.log.l.RdLog;

public class ColumnDecrypterForShinhan implements ColumnDecrypter {
  public static boolean debug = false;
  private static ColumnDecrypterForShinhan instance = null;
  private static SimpleSafeDB ssdb = null;
  private OrderProperties prop = new OrderProperties();

  private ColumnDecrypterForShinhan() {
    try {
      ssdb = SimpleSafeDB.getInstance();
    } catch (Exception e) {
      if(debug) e.printStackTrace();
      
      RdLog.Log(this.getClass().getName(), "fetch", e, 2);
    }
    
    // When not logged in at this point, prop stays empty for the life of the singleton, and
    // decrypt passes every value through.
    if (ssdb.isLogin) {
      Vector vct = ssdb.GetTableColumnInfo();
      
      if (vct != null) {
        for (int i = 0; i < vct.size(); i++) {
          // Each element is a String array with the table name at index 0 and the column name at
          // index 1.
          String[] arr = (String[]) vct.elementAt(i);
          String table = arr[0];
          String column = arr[1];
          
          if (debug) {
            RdLog.Log(this.getClass().getName(), "fetch", "tableName is " + table, 0);
            RdLog.Log(this.getClass().getName(), "fetch", "columnName is " + column, 0);
          }
          prop.put(column, table);
        }
      }
    }
  }
  /**
   * Object lock
   */
  private static Class shinhanClass;
  /**
   * ColumnDecrypterForShinhan 객체를 반환한다.
   * @return ColumnDecrypterForShinhan 객체
   */
  public static ColumnDecrypterForShinhan getInstance(){
    if(instance == null){
      synchronized(shinhanClass==null? shinhanClass=classForName("m2soft.rdsystem.server.core.rddbagent.dec.ColumnDecrypterForShinhan") : shinhanClass){
        if (instance == null){
          instance = new ColumnDecrypterForShinhan();
        }
      }
    }
    return instance;
  }
  /**
   * 컬럼명에 해당하는 테이블명을 반환한다.
   * <b>columnName에 해당하는 table명이 없으면 null을 반환한다.
   * @param String columnName : 컬럼명
   * @return String : columnName에 해당하는 테이블명
   */
  public String getTableName(String columnName){
    return prop.get(columnName);
  }
  
  /**
   * SimpleSafeDB에 로그인한다.
   * @return boolean true : 성공
   *                false : 실패
   */
  public boolean login() throws Exception{
    return ssdb.login();
  }
  /**
   * 컬럼별로 복호화를 시킨다.
   * @param String data : 데이터
   * @param String columnName : 컬럼명
   */
  public String decrypt(String data, String columnName) throws Exception {
    // Login is attempted before each decryption, and a login that returns false leaves the data
    // unchanged.
    if(ssdb.login()) {
      String tableName = prop.get(columnName);
      
      if(tableName != null ){
        // Both the table name from prop and the column name go to SimpleSafeDB; the value's bytes
        // and the result use the platform default charset.
        byte[] bytes = ssdb.decrypt("shlsafe", tableName, columnName, data.getBytes());
        return new String(bytes);
      }
    }
    
    return data;
}
  static Class classForName(String className){
    try{
      return Class.forName(className);
    } catch (ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
