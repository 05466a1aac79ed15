package m2soft.rdsystem.server.webservice.client;

/** 소스 파일에 선언된 메소드 하나의 이름과 파라미터 이름 */
public class SourceMethod {
  String name = null;
  String[] paramNames = null;

  public SourceMethod(String name, String[] paramNames) {
   this.name = name;
   this.paramNames = paramNames;
  }

  public String getName() { return name; }

  public String[] getSourceParamNames() { return paramNames; }
}
