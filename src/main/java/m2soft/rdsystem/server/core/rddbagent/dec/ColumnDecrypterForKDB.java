/*
 * Decrypts column values with a KeyFixManager, but only for the columns listed in a table/column
 * file under the server directory. The single instance is built lazily by getInstance. Its
 * constructor first reads keyData.dat for the key text and the property path, then reads the
 * column list into prop, and only then creates keyMgr from those two values, so the order of these
 * steps matters. decrypt looks the column up in prop and returns the input unchanged for any
 * column not listed. Read errors are only printed, so the instance can exist with an empty column
 * map or a null keyMgr.
 */
package m2soft.rdsystem.server.core.rddbagent.dec;

import com.initech.inisafenet.KeyFixManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import m2soft.rdsystem.server.core.install.OrderProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

/** 
 * KDB용 이니텍 키로 컬럼 데이터를 복호화 시키는 역할을 한다.
 */
public class ColumnDecrypterForKDB implements ColumnDecrypter{
  public static boolean debug = false;
  private String inisafePropPath = null;
  private String tableColumnInfo = RDUtil.getRDSERVER_DIR() + "/initechDBDecrypt/initechDBDecrypt_kdb.dat";
  private String keyInfo         = RDUtil.getRDSERVER_DIR() + "/initechDBDecrypt/keyData.dat";
  private static ColumnDecrypterForKDB instance = null;

  /**
   * Lines shorter than this many characters are skipped in both input files, as are lines
   * containing "//" anywhere.
   */
  private static final int lineSize = 3;
  private OrderProperties prop = new OrderProperties();
  private KeyFixManager keyMgr = null;
  private String keyData = null;

  private ColumnDecrypterForKDB() {
    File keyFile = new File(keyInfo);

    /**
     * keyData.dat에서 keyData 와 inisafeProperty파일이 있는 경로를 읽으면서 값을 설정한다.
     */
    if (keyFile.exists() && keyFile.canRead()) {
      BufferedReader in = null;
      try{
        in = new BufferedReader(new InputStreamReader(new FileInputStream(keyInfo), "EUC_KR"));
      
        String line;
        while ( (line = in.readLine()) != null ) {
          int lineLength = line.length();

          // A line like "keyData=ab" passes this check, while "ab" or "x//y" is skipped; the "//"
          // test matches anywhere in the line, not only at its start.
          if(lineLength < lineSize || line.indexOf("//") != -1){
            continue;
          }
      
          // The value is everything after the first "=", untrimmed, so "keyData= abc" yields "
          // abc"; a later matching line overwrites the earlier value until both values are set.
          if(line.indexOf("keyData") != -1 && line.indexOf("=") != -1){
            int index = line.indexOf("=");
            keyData = line.substring(index + 1);
          }
      
          if(line.indexOf("propPath") != -1 && line.indexOf("=") != -1){
            int index = line.indexOf("=");
            inisafePropPath = line.substring(index + 1);
          }
      
          if(debug){
            System.out.println("the keyData is >>>>" + (keyData != null ? "****" : null));
            System.out.println("the inisafePropPath is >>>>" + inisafePropPath);
          }
      
          // Reading stops as soon as both values are found, so later lines in the file are
          // ignored.
          if(keyData != null && inisafePropPath != null){
            break;
          }
      
        } 
        
      } catch (Exception ex){
        ex.printStackTrace();
      } finally {
        try {
          if(in!=null)
            in.close();
        } catch (Exception e) {}
      }
    }
  

    File rdSecureFile = new File(tableColumnInfo);

    if (rdSecureFile.exists() && rdSecureFile.canRead()) {
      BufferedReader in = null;
      try {
        in = new BufferedReader(new InputStreamReader(new FileInputStream(tableColumnInfo), "EUC_KR"));
      
        String line;
        while ( (line = in.readLine()) != null ) {
          int lineLength = line.length();

          if(lineLength < lineSize || line.indexOf("//") != -1){
            continue;
          }
      
          // Each line is split at its first comma: "CUST, SSN" gives table "CUST" and column
          // "SSN"; only the column part is trimmed.
          int index = line.indexOf(",");
          String tableName = line.substring(0, index);
          String columnName = line.substring(index+1).trim();
      
          if(debug){
            System.out.println("The tableName is >>>>>" + tableName);
            System.out.println("The columnName is >>>>" + columnName); 
          }
          // The map is keyed by column name alone, so lookups in decrypt ignore which table a
          // value came from.
          prop.put(columnName, tableName);
        }
      } catch (Exception ex){
        ex.printStackTrace();
      } finally {
        try {
          if(in!=null)
            in.close();
        } catch (Exception e) {}
      }
    }
    
    try{
      // keyData and inisafePropPath are still null here if keyData.dat was missing or lacked those
      // lines; a failure in this constructor is logged and leaves keyMgr null.
      keyMgr = new KeyFixManager(keyData, inisafePropPath);
    } catch (Exception e){
      if(debug)e.printStackTrace();
      RdLog.Log(this.getClass().getName(), "InitechDBDecryptForkdb", e, 2);
    }

  }
  /**
   * Object lock
   */
  private static Class kdbClass;
  /**
   * ColumnDecrypterForKDB 객체를 반환한다.
   * @return ColumnDecrypterForKDB 객체
   */
  public static ColumnDecrypterForKDB getInstance(){
    if(instance == null){
      // Double-checked creation: the lock object is this class's Class, loaded by name on the
      // first call and cached in kdbClass.
      synchronized(kdbClass==null? kdbClass=classForName("m2soft.rdsystem.server.core.rddbagent.dec.ColumnDecrypterForKDB") : kdbClass){
        if (instance == null){
          instance = new ColumnDecrypterForKDB();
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
   * 컬럼별로 복호화를 시킨다.
   * @param String data : 데이터
   * @param String columnName : 컬럼명
   */
  public String decrypt(String data, String columnName) throws Exception {
    // Only columns read from the table/column file have an entry; for any other column the data is
    // returned as given.
    String tableName = prop.get(columnName);
    
    if(tableName != null ){
      // The string is turned into bytes, and the result back into a string, with the platform
      // default charset.
      byte[] bytes = keyMgr.decrypt(data.getBytes());
      return new String(bytes);
      
    }
    
    return data;
}
  static Class classForName(String className){
    try{
      return Class.forName(className);
    } catch (ClassNotFoundException e){
      // A missing class is rethrown as an unchecked error, so getInstance need not declare a
      // checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
