/*
 * Turns one WSDL URL into compiled client classes. process() first empties the package directory,
 * then runs Axis WSDL2Java into the work directory, then compiles every .java file in the package
 * directory with Javac. The classpath used is the running JVM's own classpath plus the server lib
 * directory. The package name is taken from the caller if given, and is otherwise derived from the
 * URL by toPackageName.
 */
package m2soft.rdsystem.server.webservice.client;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.axis.wsdl.toJava.Emitter;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * WSDL 하나로 클라이언트 클래스를 만든다: Axis WSDL2Java 로 <작업디렉토리>/<패키지 경로>/ 에 소스를 만들고
 * 그 자리에서 Javac 로 컴파일한다. 작업 디렉토리는 <RDSERVER_DIR>/webservice 이다.
 * 패키지를 주지 않으면 WSDL URL 의 마지막 경로 이름(예: .../stock?wsdl -> stock)을 쓴다.
 */
public class WsdlAnalysis
{
  public static boolean debug = false;

  String wsdlurl = null;
  String packageName = null;
  String outputDirectory = null;

  public WsdlAnalysis(String wsdlurl) {
   this(wsdlurl, null);
  }

  public WsdlAnalysis(String wsdlurl, String pkgname) {
   this.wsdlurl = wsdlurl;
   // A blank or whitespace-only name is treated as missing; for example, "  " derives the name
   // from the URL.
   packageName = (pkgname == null || pkgname.trim().equals("")) ? toPackageName(wsdlurl) : pkgname.trim();
   outputDirectory = RDUtil.getRDSERVER_DIR() + "/webservice";
  }

  public void process() throws Exception {
   File pkgDir = new File(outputDirectory, packageName.replace('.', '/'));
   // Files left from an earlier run in the same package are deleted, so they are not compiled
   // together with the new sources.
   File[] old = pkgDir.listFiles();
   for (int i = 0; old != null && i < old.length; i++) old[i].delete();

   Emitter emitter = new Emitter();
   emitter.setOutputDir(outputDirectory);
   emitter.setPackageName(packageName);
   // The emitter writes under outputDirectory in the package path, which is where pkgDir points.
   emitter.run(wsdlurl);

   Javac javac = new Javac();
   // The directory is listed again after generation; only .java files directly inside pkgDir are
   // compiled.
   File[] srcs = pkgDir.listFiles();
   for (int i = 0; srcs != null && i < srcs.length; i++) {
    if (srcs[i].getName().endsWith(".java")) javac.addFile(srcs[i]);
   }
   javac.setClasspath(getRunningClasspath());
   javac.addClasspathFolder(RDUtil.getRDSERVER_LIB_DIR());
   // Classes are written to the work root, so package folders line up with the class names.
   javac.setClassOutputFolder(outputDirectory);
   if (debug) System.out.println("WsdlAnalysis: classpath=" + javac.getClasspath());
   // A failed compile is turned into an exception that names the URL and the directory.
   if (!javac.compile()) {
    throw new Exception("WsdlAnalysis: compile failed (" + wsdlurl + ") in " + pkgDir);
   }
  }

  /** java.class.path, FileClassLoader 가 읽은 jar(rd.classloader.path), 이 클래스를 읽은 URLClassLoader 들의 경로 */
  String getRunningClasspath() throws Exception {
   // Javac runs inside this JVM's context, so the generated code is compiled against whatever the
   // running server can load.
   String cp = System.getProperty("java.class.path", "");
   String loaded = System.getProperty("rd.classloader.path");
   if (loaded != null && !loaded.equals("")) cp += File.pathSeparator + loaded;
   // Walks from this class's loader up through its parents and collects the file: URLs of each
   // URLClassLoader; URLs with other protocols are skipped.
   for (ClassLoader l = getClass().getClassLoader(); l != null; l = l.getParent()) {
    if (l instanceof URLClassLoader) {
     URL[] urls = ((URLClassLoader) l).getURLs();
     for (int i = 0; i < urls.length; i++) {
      if (urls[i].getProtocol().equals("file")) cp += File.pathSeparator + new File(urls[i].toURI()).getPath();
     }
    }
   }
   return cp;
  }

  static String toPackageName(String url) {
   String s = url;
   int q = s.indexOf('?');
   // The query string is cut first, so "?wsdl" never becomes part of the name.
   if (q != -1) s = s.substring(0, q);
   while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
   s = s.substring(s.lastIndexOf('/') + 1);
   // 5 is the length of ".wsdl".
   if (s.toLowerCase().endsWith(".wsdl")) s = s.substring(0, s.length() - 5);
   // Lower-cases the name and drops every character outside a-z, 0-9 and _, so "My-Svc" becomes
   // "mysvc".
   s = s.toLowerCase().replaceAll("[^a-z0-9_]", "");
   // The "ws" prefix keeps the result a valid identifier: an empty name becomes "ws" and a leading
   // digit is no longer first.
   if (s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0))) s = "ws" + s;
   return s;
  }

  public String getPakcageName() { return packageName; }

  public String getOutputDirectory() { return outputDirectory; }
}
