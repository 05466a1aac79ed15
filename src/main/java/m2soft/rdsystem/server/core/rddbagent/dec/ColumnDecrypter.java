package m2soft.rdsystem.server.core.rddbagent.dec;

/**
 * The implementations here return data unchanged for any column they do not manage.
 */
public interface ColumnDecrypter {
  /**
   * 컬럼을 복호화시킨다.
   * @param String data : 데이터
   * @param String columnName : 컬럼이름
   * @return 복호화된 데이터
   * @throws Exception
   */
  public String decrypt(String data, String columnName) throws Exception; 

}
