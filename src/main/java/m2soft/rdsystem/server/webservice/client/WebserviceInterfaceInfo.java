/*
 * Builds a model of a web service client from compiled classes in one package folder. The
 * constructor loads every listed class through a WsClassLoader rooted at the working folder and
 * stores each one in memoryClasses. It marks the interface that extends java.rmi.Remote as the
 * remote interface and a direct subclass of the Axis client Service as the locator. init() then
 * wraps each public method of the remote interface in a WebserviceMethodInfo, and processClasses()
 * searches the loaded classes for a no-argument getter that returns the remote interface. Later
 * lookups read these fields.
 */
package m2soft.rdsystem.server.webservice.client;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import m2soft.rdsystem.server.log.l.RdLog;

public class WebserviceInterfaceInfo
{
  public static boolean debug = false;


  File remoteClassSourceFile = null;

  /**
   * Rooted at the working folder, or at the process's user.dir when no folder is given, with this
   * class's loader as parent.
   */
  WsClassLoader classLoader = null;

  WsdlDocument wsdlDocument = null;

  /**
   * Maps fully qualified class names to the classes loaded in the constructor; processClasses()
   * scans it.
   */
  String packageName = "";

  Class remoteClass = null;
  Class serviceLocatorClass = null;
  Method proxyGetterMethod = null;

  WebserviceMethodInfo[]  methodInfos = null;
  SourceFileParser  remoteSourceFileParser = null;

  String loadClassDir = null;  //작업 디렉토리
  String serviceName = null;


  // used inner

  Hashtable memoryClasses = new Hashtable();

  public WebserviceInterfaceInfo(String packagename,String workingdir) throws ClassNotFoundException {
   packageName = packagename;

   String loadDir = System.getProperty("user.dir");
   if (workingdir != null) {
    loadClassDir = workingdir;
    loadDir = loadClassDir;
   }

   // Turns the package name into a relative path, for example "a.b" becomes "a/b" on Unix, under
   // the load folder.
   String s  = packagename.replace('.', java.io.File.separatorChar);

   File dir = new File(loadDir+"/"+s);
   classLoader = new WsClassLoader(loadDir,getClass().getClassLoader());

   if (dir.isDirectory()) {

     String[] list =  dir.list(new ClassFileFilter());
     for(int i=0;i<list.length;i++) {

       String name = list[i];

       String fullname = packagename+"."+name;
       // The extension is dropped at the last dot: file "Foo.class" gives "pkg.Foo.class" and then
       // the class name "pkg.Foo".
       int index = fullname.lastIndexOf(".");
       String className = fullname.substring(0,index);
       Class c = classLoader.loadClass(className);
       memoryClasses.put(className,c);

      // If several remote interfaces are found, the last one seen replaces the earlier ones.
      if (isRemote(c)) {
       if (debug) System.out.println("WebserviceInterfaceInfo(): remote class found. "+c);
       remoteClass = c;
       // The source name is cut at the first dot, so "Foo.class" gives "Foo.java" in the same
       // folder.
       remoteClassSourceFile = new File(loadDir+"/"+s+"/"+name.substring(0,name.indexOf("."))+".java");
       if (remoteClassSourceFile.exists()) {
        try {
         remoteSourceFileParser = new SourceFileParser(remoteClassSourceFile);
        } catch(Exception ex) {
          // A parse failure is only logged; construction goes on without parameter names from
          // source.
          RdLog.Log(getClass().getName(),"WebserviceInterfaceInfo()",ex,0);
          if (debug) ex.printStackTrace();
        }
       } else {
        remoteClassSourceFile = null;
       }
       if (debug) System.out.println("WebserviceInterfaceInfo(): remote class src file="+remoteClassSourceFile);
      }  else if (c.getSuperclass() == getAxisServiceClass() ) {
        serviceLocatorClass = c;
        if (debug) System.out.println("WebserviceInterfaceInfo(): locator class ="+serviceLocatorClass);
      }
    }
   }
   init();
  }

  public WsClassLoader getWsClassLoader() { return classLoader; }

  protected void init() {
   if (hasRemoteClass()) {
    Method[] methods = remoteClass.getMethods();
    if (debug) System.out.println("WebserviceInterfaceInfo: init: method[] count="+methods.length);

    methodInfos = new  WebserviceMethodInfo[methods.length];
    for(int i=0;i<methods.length;i++) {
     Method m = methods[i];
     WebserviceMethodInfo info = null;
     if (wsdlDocument != null) {
      // Pairs method i with operation i, so both must be listed in the same order.
      WebserviceOperation op = wsdlDocument.getOperation(i);
      info = new WebserviceMethodInfo(m,op);
     } else {
      info = new WebserviceMethodInfo(m);
      if (hasRemoteSourceFileParser()) {
       // Looks up the source method by name only, so overloaded methods share whatever match is
       // returned.
       SourceMethod sm = remoteSourceFileParser.getSourceMethodForName(m.getName());
       if (sm != null) {
        String[] var_names = sm.getSourceParamNames();
        info.setParameterNames(var_names);
       }
      }
     }
     methodInfos[i] = info;
    }
   }

  processClasses();
 }

 /**
  * Interfaces are skipped, and within each class the scan stops at the first match. Hashtable keys
  * come back in no fixed order, so when several classes have a matching getter, the one found last
  * is kept.
  */
 void processClasses() {
  Enumeration en = memoryClasses.keys();
  while(en.hasMoreElements()) {
   String name =(String) en.nextElement();
   if (debug) System.out.println("WebserviceInterfaceInfo: processClasses: class="+name);
   Class c = (Class) memoryClasses.get(name);
   if (c.isInterface()) continue;
   Method[] methods = c.getMethods();
   for(int i=0;i<methods.length;i++) {
    Method m = methods[i];
    if (debug) System.out.println("WebserviceInterfaceInfo: processClasses:    method="+m);
    Class rc = m.getReturnType();
    Class[] inters = rc.getInterfaces();
    // The return type qualifies when it directly implements or extends java.rmi.Remote, as the
    // remote interface does.
    if (inters != null && isRemoteClassType(inters)) {
     Class[] param_types = m.getParameterTypes();
     if (param_types == null || param_types.length == 0) {
      if (debug) System.out.println("WebserviceInterfaceInfo: processClasses: proxy getter found: "+name+" "+m);
      proxyGetterMethod = m;
      break;
     }
    }
   }
  }
 }

 boolean isRemoteClassType(Class[] interfaces) {
   boolean ok = false;
   if (interfaces == null) return false;
   for(int i=0;i<interfaces.length;i++) {
    Class c = interfaces[i];
    if (c==getRemoteInterfaceClass()) {
     ok = true;
     break;
    }
   }
   return ok;
 }

 public String getProxyGetterMethodName() {
  // When no getter was found, prints a notice and returns null.
  if (proxyGetterMethod == null) {
   System.out.println("WebserviceInterfaceInfo: getProxyGetterMethodName: proxyGetterMethod is null");
   return null;
  }
  return proxyGetterMethod.getName();
  }

  public boolean hasRemoteSourceFileParser() {
   if (remoteSourceFileParser==null) return false;
   return true;
  }


  public WsClassLoader getClassLoader() { return classLoader; }

  public Class getServiceLocatorClass() { return serviceLocatorClass; }

  public Class getClass(String className) throws ClassNotFoundException {
   return classLoader.loadClass(className);
  }

  public WebserviceMethodInfo[] getWebserviceMethodInfos() { return methodInfos; }

  public WebserviceMethodInfo getWebserviceMethodInfo(int index) {
    // Throws NullPointerException when there is no remote interface, and
    // ArrayIndexOutOfBoundsException when index is out of range.
    return methodInfos[index];
  }

  public int getWebserviceMethodCount() {
    if (methodInfos == null) return 0;
    return methodInfos.length;
  }

  public boolean hasWebserviceMethods() {

   int size = getWebserviceMethodCount();
   if (size <= 0) return false;
   return true;
  }

   public Class getRemoteClass() { return remoteClass; }
   public String getPackageName() { return packageName; }
   public String getRemoteClassName() {
    if (remoteClass == null) return null;
    return remoteClass.getName();
   }

   public boolean hasRemoteClass() {
    if (remoteClass == null) return false;
    return true;
   }

   /**
    * Only direct superinterfaces are checked, by name, so an interface that extends Remote through
    * another interface is not counted.
    */
   private boolean isRemote(Class c) {
    boolean remote = false;
    if (!c.isInterface()) return false;
    Class[] list = c.getInterfaces();

    for(int i=0;list!=null && i<list.length;i++) {
      Class intf = list[i];
      if (intf.getName().equals("java.rmi.Remote")) {
       remote = true;
       break;
      }
    }
    return remote;
   }

   /**
    * Returns the first method whose search key equals the given string, or null when none matches
    * or there are no methods.
    */
   public WebserviceMethodInfo searchWebserviceMethodInfo(String searchKeyString) {
    WebserviceMethodInfo wm = null;
    if (methodInfos != null) {
     for(int i=0;i<methodInfos.length;i++) {
      WebserviceMethodInfo info = methodInfos[i];
      if (info.getSearchKeyString().equals(searchKeyString)) {
       wm = info;
       break;
      }
     }
    }
    return wm;
   }

   // internal use only ---------------------------------

   static Class classForName(String className) {
          try {
              return Class.forName(className);
          } catch (ClassNotFoundException notFound) {
              throw new NoClassDefFoundError(notFound.getMessage());
          }
      }

   // lazily loaded class references
   static Class getAxisServiceClass() {
    // Loaded the first time it is needed and kept in a static field after that.
    if (axisServiceClass == null) {
     axisServiceClass = classForName("org.apache.axis.client.Service");
    }
    return axisServiceClass;
   }

   static Class getRemoteInterfaceClass() {
    if (remoteInterfaceClass == null) {
     remoteInterfaceClass = classForName("java.rmi.Remote");
    }
    return remoteInterfaceClass;
   }

   static Class axisServiceClass;
   static Class remoteInterfaceClass;

}
