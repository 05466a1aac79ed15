package m2soft.rdsystem.server.webservice.client;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WSDL2Java 가 만든 원격 인터페이스 소스에서 메소드의 파라미터 이름을 읽는다.
 * 예) public double getPrice(java.lang.String symbol) throws java.rmi.RemoteException;
 */
public class SourceFileParser {
  static final Pattern METHOD = Pattern.compile("public\\s+[\\w.$\\[\\]<>]+\\s+(\\w+)\\s*\\(([^)]*)\\)");

  Hashtable methods = new Hashtable();

  public SourceFileParser(File f) throws Exception {
   String src = new String(Files.readAllBytes(f.toPath()), "UTF-8");
   Matcher m = METHOD.matcher(src);
   while (m.find()) {
    String params = m.group(2).trim();
    String[] list = params.length() == 0 ? new String[0] : params.split(",");
    for (int i = 0; i < list.length; i++) {
     String[] words = list[i].trim().split("\\s+");
     list[i] = words[words.length - 1];
    }
    methods.put(m.group(1), new SourceMethod(m.group(1), list));
   }
  }

  /** 이름이 같은 메소드, 없으면 null */
  public SourceMethod getSourceMethodForName(String name) {
   return (SourceMethod) methods.get(name);
  }
}
