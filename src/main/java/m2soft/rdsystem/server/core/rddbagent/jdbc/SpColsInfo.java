/*
 * Holds a stored procedure's name, type, Oracle-cursor flag and an ordered Vector of SpColInfo
 * parameter entries, filled through the setters and addSpColInfo.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

public class SpColsInfo {
    private String spName=null;
    private short spType=0;
    private java.util.Vector spParamInfo=null;
    private boolean oracleCursor=false;
    public void setOracleCursor(boolean b){
        oracleCursor = b;
    }
    public boolean isExistOracleCursor(){
        return oracleCursor;
    }
    SpColsInfo() {
    spParamInfo = new java.util.Vector();
    spParamInfo.setSize(0);
  }

  public void setSpName(String name){
      if(name!=null){
        spName=name;
      }
  }
  public void setSpType(short type){
      spType=type;
  }
  public void addSpColInfo(SpColInfo col){
      if(col!=null){
        spParamInfo.add(col);
      }
  }
  public String getSpName(){
      return spName;
  }
  public short getSpType(){
      return spType;
  }
  /**
   * Returns the internal Vector itself, so changes a caller makes to it change this object.
   */
  public java.util.Vector getSpParamInfo(){
      return spParamInfo;
  }
}
