/*
 * Launches the server from a lib directory beside the working directory's parent. It checks that
 * the directory exists and refuses to start if the server class is already reachable through the
 * normal classpath. Otherwise it loads that class through FileClassLoader and calls its static
 * main with the same arguments.
 */
package m2soft.rdsystem.server;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RDServer {

    /**
     * Caches the String[] class used to look up main(String[]).
     */
    static Class class$java$lang$String$array;
    
    public RDServer() {}

    public static void main(String args[]) throws IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException {
        File userDir = new File(System.getProperty("user.dir"));
        // Example: a working directory of /opt/rd/bin gives /opt/rd/lib.
        String libDir = userDir.getParentFile().getAbsolutePath()
                        + File.separator
                        + "lib";
        System.out.println("classes lib dir=" + libDir);
        File libDirFile = new File(libDir);
        if (!libDirFile.exists())
        {
            System.out.println("classes lib dir not found: " + libDir);
            boolean makeOk = libDirFile.mkdir();
            if (makeOk){
                System.out.println("I made the classes lib dir as " + libDir + " at this time");
            } else {
                System.out.println("I could not make the classes lib dir as " + libDir + " at this time");
                System.out.println("Make " + libDir + ". And You must put the classes files.");
            }
            // Startup stops here even when the directory was just created, since the new directory
            // is still empty.
            return;
        }
        Class testClass = null;
        try
        {
            // If the class is found through the normal classpath, the launcher prints an error and
            // does not start.
            testClass = Class.forName("m2soft.rdsystem.server.Server");
        }
        catch(Exception e) { }
        if (testClass != null)
        {
            System.out.println("Fatal error: remove rd reletive classes files at the CLASSPATH variant. ");
            System.out.println("And try again.");
        } else
        {
            FileClassLoader classLoader = new FileClassLoader(libDir);
            Class c = classLoader.loadClass("m2soft.rdsystem.server.Server");
            if (c != null){
                Class argTypes[] = {
                    class$java$lang$String$array != null ? class$java$lang$String$array : (class$java$lang$String$array = classOf("[Ljava.lang.String;"))
                };
                Method m = c.getMethod("main", argTypes);
                Object argsObject[] = new Object[1];
                argsObject[0] = args;
                // The null target works because main is static; the argument array is wrapped so
                // it is passed as one String[] parameter.
                m.invoke(null, argsObject);
            }
        }
    }

    static Class classOf(String className){
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
