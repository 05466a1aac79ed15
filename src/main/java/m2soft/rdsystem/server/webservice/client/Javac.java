/*
 * Compiles Java source files in-process by loading the JDK javac entry class through reflection.
 * The constructor picks the modern compiler class and falls back to the classic one. Callers set
 * the classpath and output folder, add files with addFile, and then call compile(). getCompileArgs
 * turns that state into javac arguments, and compile() picks the constructor that fits the
 * compiler it found.
 */
package m2soft.rdsystem.server.webservice.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * <P>
 * Javac, compiler java source file.
 */
public class Javac
{
 public static boolean debug = false;
 public static final String MODERN_CLASS="com.sun.tools.javac.Main";
 public static final String CLASSIC_CLASS="sun.tools.javac.Main";
 /**
  * True only when the modern class was found. compile() branches on it both to build the compiler
  * and to read the exit code.
  */
 private boolean modern = false;
 Vector srcFiles = new Vector();
 Class compilerClass =  null;
 InputStream errors = null;
 String classOutputFolder = null;
 String classpath = null;


 public void setClassOutputFolder(String nclassfolder) {
  classOutputFolder = nclassfolder;
 }

 public String getClasspath() {
  return classpath;
 }

 public String getClassOutputFolder() {
  return classOutputFolder;
 }

 public void setClasspath(String ncp) {
  classpath = ncp;
 }

 /*
  * Class path에 폴더명을 설정
  *
  **/
 public String setClasspathFolder(String folder) {
  // Replaces, rather than extends, the current classpath with the archives found in the folder.
  return changeClasspathWithFolder(folder,false);
 }

 /**
  * When the folder does not exist, the classpath is left as it was and returned unchanged.
  * Otherwise, if appenditem is false, it is reset first. Each direct child whose lower-cased name
  * ends in "jar" or "zip" is then appended with the platform path separator; subfolders are not
  * searched. For example, a folder holding a.JAR and b.zip on a fresh classpath gives
  * "/dir/a.JAR:/dir/b.zip" on Unix.
  */
 private String changeClasspathWithFolder(String folder,boolean appenditem) {
  File out = new File(folder);
  if (out.exists() ) {
   if (!appenditem) {
    classpath = null;
   }
   File[] flist = out.listFiles();
   if (flist != null && flist.length > 0) {
    int j = flist.length;
    for(int i = 0; i < j; i++)
    {
     File f = flist[i];
     String name = f.getName();
     String sname = name.toLowerCase();
     if (sname.endsWith("jar") || sname.endsWith("zip")) {
      if (classpath == null) {
       classpath = f.getAbsolutePath();
      } else {
       classpath += File.pathSeparator + f.getAbsolutePath();
      }
     }
    }
   }
  }
  return classpath;
 }

 /**
  * No duplicate check is made, so adding the same path twice lists it twice.
  */
 public String addClasspath(String onePath) {
  if (classpath == null) {
   classpath = onePath;
  } else {
   classpath += (File.pathSeparator + onePath);
  }
  return classpath;
 }

 public String addClasspathFolder(String folder) {
  return changeClasspathWithFolder(folder,true);
 }

 /**
  * <p>
  * Looks up the modern javac compiler first, then the classic one.
  */
 public Javac() throws RuntimeException
 {
  //find modern compiler.
  try {
   // Any failure here, not just a missing class, leads to trying the classic compiler next. If
   // neither class loads, the constructor throws a RuntimeException.
   compilerClass = Class.forName(MODERN_CLASS);
   modern = true;
   if (debug) System.out.println("Javac(): modern javac found");

  } catch (Exception e) {
   if (debug) e.printStackTrace();

   try {
    compilerClass = Class.forName(CLASSIC_CLASS);
    if (debug) System.out.println("Javac(): classic javac found");
   } catch (Exception e1) {
    if (debug) e1.printStackTrace();
    throw new RuntimeException("javac compiler not found for webservice client.");
   }
  }
 }

 public void addFile(File f)
 {
  srcFiles.add(f);
 }

 /**
  * Uses File.toString(), so files keep the relative or absolute form they were added with.
  */
 String[] toFileListString()
   {
     String[] list = new String[srcFiles.size()];
     for(int i = 0; i < list.length; i++) list[i] = srcFiles.elementAt(i).toString();
     return list;
   }

 /**
  * javac 인자 목록을 만든다.
  *
  */
 private String[] getCompileArgs() {
  // The options come before the file names, with -classpath ahead of -d. For example, classpath
  // "a.jar", folder "out" and files A.java and B.java give size 2+4=6 and the array
  // ["-classpath","a.jar","-d","out","A.java","B.java"]. With neither option set, the file list is
  // returned as it is.
  String[] list = null;
  String[] sl = toFileListString();
  int size = sl.length;
  int j = 0;
  if (classpath == null && classOutputFolder == null) {
   list = sl;
  } else if (classpath != null && classOutputFolder == null) {
   size += 2;
   list = new String[size];
   list[j++] = "-classpath";
   list[j++] = classpath;
   for(int i=0;i<sl.length;i++) {
    list[j++] = sl[i];
   }

  } else if (classpath == null && classOutputFolder != null) {
   size += 2;
   list = new String[size];
   list[j++] = "-d";
   list[j++] = classOutputFolder;
   for(int i=0;i<sl.length;i++) {
    list[j++] = sl[i];
   }

  } else if (classpath != null && classOutputFolder != null) {
   size += 4;
   list = new String[size];
   list[j++] = "-classpath";
   list[j++] = classpath;
   list[j++] = "-d";
   list[j++] = classOutputFolder;
   for(int i=0;i<sl.length;i++) {
    list[j++] = sl[i];
   }
  }

  return list;
 }

 public boolean compile() {
  boolean result = false;
  // Collects compiler messages; only the classic constructor is handed this stream.
  ByteArrayOutputStream err = new ByteArrayOutputStream();

  try {

   if (debug) {
    Constructor[] cons = compilerClass.getConstructors();
    for(int i=0;i<cons.length;i++) {
     System.out.println("cons="+cons[i]);
    }
   }

   Constructor constructor = null;
   Object compiler = null;
   if (modern) {
    constructor = compilerClass.getConstructor(null);
    // The modern compiler is built with its public no-argument constructor.
    compiler =
     constructor.newInstance(null);
   } else {
    if(outputStreamClass==null) {
                 outputStreamClass= classForName("java.io.OutputStream");
    }
    if(stringClass==null) {
                 stringClass= classForName("java.lang.String");
    }
    constructor = compilerClass.getConstructor(
        new Class[] {
                outputStreamClass, stringClass
        }
    );
    // The classic compiler takes an output stream and a program name used in its messages.
    compiler =
     constructor.newInstance(new Object[] {err, "javac"});
   }

   if (debug) System.out.println("Javac: compile: constructor="+constructor);

   if(stringArrayClass==null) {
                // The JVM binary name of String[], needed to look up compile(String[]) by
                // reflection.
                stringArrayClass= classForName("[Ljava.lang.String;");
   }
   //public int compile(String[])
   Method compile = compilerClass.getMethod("compile",
                new Class[] {
                    stringArrayClass
                });
   if (debug) System.out.println("Javac: compile: method="+compile);

   if (modern) {
    Integer ret = (Integer) compile.invoke(compiler,
                                             new Object[]
                                             {
                                                getCompileArgs()
                                             }
                                     );
    int r = ret.intValue();
    // An exit code of 0 means success, so result becomes true only then.
    result = (r==0) ? true : false;

   }

  } catch(Exception  ee) {
   // Reflection failures, including exceptions thrown inside the compiler, are rewrapped with only
   // their toString() text.
   throw new RuntimeException(ee.toString());
  }

  // Kept in the errors field so the captured messages can be read after the call.
  errors = new ByteArrayInputStream(err.toByteArray());
  return result;
 }


 // internal use only ---------------------------------
 static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }
 static Class outputStreamClass;
 static Class stringClass;
 static Class stringArrayClass;
}
