package m2soft.rdsystem.server.webservice.client;

import m2soft.rdsystem.server.FileClassLoader;

/**
 * WSDL2Java 로 만들어 컴파일한 클래스를 작업 디렉토리(dir/<패키지 경로>/<이름>.class)에서 읽는다.
 * 부모 먼저 찾으므로 Axis 클래스는 부모의 것을 쓴다.
 */
public class WsClassLoader extends FileClassLoader {

  public WsClassLoader(String dir, ClassLoader parent) {
   super(dir, parent);
  }

  protected Class findClass(String name) throws ClassNotFoundException {
   return findClassInDir(name);
  }
}
