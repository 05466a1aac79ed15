/*
 * A class loader that finds classes and resources in .jar and .zip archives. It searches the
 * process working directory first and then the directory given at construction, recursing into
 * subdirectories. findClass and findResource each try userDir and then dir, and take the first
 * archive in a listing that holds the entry. A class defined from an archive adds that archive's
 * absolute path to a static list and to the "rd.classloader.path" system property, and every
 * instance shares both. Resources come back as jar: URLs, and getResourceAsStream opens them.
 */
package m2soft.rdsystem.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class FileClassLoader extends ClassLoader {

    /**
     * Static, so one switch turns on the console tracing of every instance.
     */
    public static boolean debug = false;

    /**
     * The directory, as given, that is searched second; findClassInDir also builds loose .class
     * file paths from it.
     */
    protected String directory;
    protected File dir = null;
    protected File userDir = null ;

    /**
     * System.getProperties returns the live system properties object, so the puts in
     * addClassLoaderPath show up in System.getProperty("rd.classloader.path").
     */
    static Properties properties = null ;
    /**
     * Paths already recorded, shared by every instance; addClassLoaderPath checks it to skip
     * duplicates.
     */
    static Vector classpathVector = new Vector() ;

    static {
        properties = System.getProperties();
    }

    public void addClassLoaderPath(String path) {

        // The check uses the static list, so an archive that several instances load from is
        // recorded only once.
        if (classpathVector.contains(path)) return ;

        classpathVector.addElement(path);
        System.out.println("FileClassLoader: addClassLoaderPath: "+ path);

        String oldPath = properties.getProperty("rd.classloader.path");
        // A missing or empty property starts the path list with this entry alone.
        if (oldPath == null || oldPath.equals("")) {
            properties.put("rd.classloader.path", path);
        }
        else {
            String newPath = null;
            // With ":" as separator, "a.jar" plus "b.jar" gives "a.jar:b.jar", while "a.jar:" plus
            // "b.jar" also gives "a.jar:b.jar", so no empty element appears.
            if (oldPath.endsWith(File.pathSeparator)) {
                newPath = oldPath + path;
            } else {
                newPath = oldPath + File.pathSeparator + path;
            }
            properties.put("rd.classloader.path",  newPath );
        }
    }

    public FileClassLoader( String dirname ) {
        if (debug) System.out.println("FileClassLoader: <init>: dir="+ dirname);
        directory = dirname;
        dir = new File(directory);
        // The working directory is read once here, so later changes to user.dir do not affect this
        // loader.
        userDir = new File(System.getProperty("user.dir"));
    }

    public FileClassLoader( String dirname, ClassLoader parent ) {
        super(parent);
        if (debug) System.out.println("FileClassLoader: <init>: dir="+ dirname +", parent="+ parent);
        directory = dirname;
        dir = new File(directory);
        userDir = new File(System.getProperty("user.dir"));
    }

    /**
     * Reached through super.loadClass once parent delegation fails. A failure in the
     * working-directory search is swallowed so the configured directory is still tried, and only
     * the second search's ClassNotFoundException reaches the caller.
     */
    protected Class findClass( String name ) throws ClassNotFoundException {
        if (debug) System.out.println("FileClassLoader: findClass: name="+ name +",dir="+dir);

        Class theClass = null;
        try {
            theClass = findClassWithDir(name, userDir);
        }
        catch (Exception e) {
            // ignore
        }

        if (theClass == null) {
            theClass = findClassWithDir(name, dir);
        }
        return theClass;
    }

    protected Class findClassWithDir( String name, File dir ) throws ClassNotFoundException {
        if (debug) System.out.println("FileClassLoader: findClassWithDir: name="+name +",dir="+ dir);
        Class theClass = null;
        // The order of the listing is not defined, so when two archives hold the same class,
        // whichever is listed first wins.
        File[] file_list = dir.listFiles();
        for (int i = 0; i < file_list.length; i++) {
            File file = file_list[i];
            if (file.isFile()) {
                // Lower-casing the name lets "LIB.JAR" match as well.
                String filename = file.getName().toLowerCase();
                if (filename.endsWith(".jar") || filename.endsWith(".zip")) {
                    try {
                        theClass = findClassInJar(name, file);
                        if (theClass != null) {
                            if (debug) System.out.println("FileClassLoader: findClassWithDir: class found "+name+" in "+ file);
                            break;
                        }
                    }
                    catch (Exception e) {
                        // A broken or unreadable archive is reported and skipped, and the scan
                        // goes on to the next entry.
                        e.printStackTrace();
                    }
                }
            }
            else if (file.isDirectory()) {
                try {
                    // The recursive call either returns a class or throws, so a normal return
                    // means success and ends the loop. A throw is ignored and the scan continues
                    // with the next entry.
                    theClass = findClassWithDir( name, file );
                    break;
                }
                catch (Exception e) {
                    // ignore;
                }
            }
        }
        // Reached when nothing in this tree held the class.
        if (theClass == null) {
            throw new ClassNotFoundException(name);
        }
        return theClass;
    }

    protected Class findClassInJar( String name, File jar ) throws Exception {

        if (debug) System.out.println("FileClassLoader: findClassInJar: name="+ name +", jar="+ jar);

        JarFile jfile = new JarFile(jar);
        // A binary name such as "a.b.C" becomes the entry name "a/b/C.class".
        String fname = name.replace('.', '/') +".class";

        JarEntry entry = jfile.getJarEntry(fname);
        // Null tells findClassWithDir to move on to the next archive.
        if (entry == null) {
            jfile.close();
            return null;
        }

        InputStream ipstream = jfile.getInputStream(entry);
        ByteArrayOutputStream opstream = new ByteArrayOutputStream();

        try {
            // Copies the entry one byte at a time into memory.
            for (int value = 0; (value = ipstream.read()) != -1; ) {
                opstream.write(value);
            }
            opstream.flush();
            opstream.close();
        }
        catch (IOException e) {
            // ignore
            try {
                opstream.flush();
                opstream.close();
            } catch (Exception e2) {
                // ignore
            }
        }

        ipstream.close();
        jfile.close();

        // Closing a ByteArrayOutputStream has no effect, so its buffer can still be read here.
        byte[] data = opstream.toByteArray();
        Class theClass = defineClass(name, data, 0, data.length);
        if (theClass != null) {
            // Only archives that actually supplied a class are recorded in the shared path list.
            addClassLoaderPath(jar.getAbsolutePath());
        }

        return theClass;
    }

    protected Class findClassInDir( String name ) throws ClassNotFoundException {
        String filename = name.replace('.','/');
        // For directory "/lib" and name "a.b.C" this gives "/lib/a/b/C.class".
        File   file     = new File(directory + File.separator + filename +".class");

        if (debug) System.out.println("FileClassLoader: findClass: file="+ file);

        Class  result = null;
        byte   b[]    = null;

        // File.length gives 0 for a missing file. The RandomAccessFile open below then fails, and
        // that failure becomes a ClassNotFoundException.
        long la = file.length();

        // Arrays are indexed by int, so anything longer than Integer.MAX_VALUE bytes cannot be
        // read into one.
        if (la > 0x7fffffff) throw new ClassFormatError("FileClassLoader: findClassInDir: Classfile too long");

        b = new byte[(int)la];

        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            raf.readFully(b, 0, b.length);
            raf.close();
        }
        catch (IOException e) {
            throw new ClassNotFoundException(e.toString());
        }
        result = defineClass(name, b, 0, b.length);
        return result;
    }

    /**
     * Called by getResource after the parent loader finds nothing, and searches in the same order
     * as findClass.
     */
    protected URL findResource( String rname ) {
        URL url = findResourceWithDir( rname, userDir );
        if (url == null) {
            url = findResourceWithDir( rname, dir );
        }
        return url;
    }

    protected URL findResourceWithDir( String rname, File dir ) {
        if (debug) System.out.println("FileClassLoader: findResource: "+ rname);
        URL url = null;
        File[] file_list = dir.listFiles();
        // Works like findClassWithDir, but a subdirectory that finds nothing returns null rather
        // than throwing, so the loop keeps scanning.
        for (int i = 0; i < file_list.length; i++) {
            File file = file_list[i];
            if (file.isFile()) {
                String filename = file.getName().toLowerCase();
                if (filename.endsWith(".jar") || filename.endsWith(".zip")) {
                    try {
                        url = findResourceInJar(rname, file);
                        if (url != null) {
                            if (debug) System.out.println("FileClassLoader: findResource: resource found "+rname+" in "+ file +", url="+ url);
                            break;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (file.isDirectory()) {
                URL urlX = findResourceWithDir(rname, file);
                if (urlX != null) {
                    url = urlX;
                    break;
                }
            }
        }
        return url;
    }

    protected URL findResourceInJar( String rname, File jar ) throws Exception {

        if (debug) System.out.println("FileClassLoader: findResourceInJar: name="+ rname +", jar="+ jar);

        URL url = null;
        JarFile jfile = new JarFile(jar);
        // The resource name is looked up unchanged as an entry name, so it must use slashes in the
        // form stored in the archive.
        String fname = rname;

        JarEntry entry = jfile.getJarEntry(fname);
        if (entry != null) {
            // Gives a URL of the form "jar:file:/path/x.jar!/dir/res.txt", which the standard jar
            // URL handler can open.
            url = new URL("jar:"+ jar.toURI().toURL() +"!/"+rname);
            if (debug) System.out.println("FileClassLoader: findResourceInJar: resource found "+rname+" in "+ jar +" "+ url.toString());
        }
        jfile.close();

        return url;
    }

    /**
     * getResource asks the parent first and then findResource. An I/O failure on opening is
     * printed, and null is returned as for a missing resource.
     */
    public InputStream getResourceAsStream( String rname ) {
        if (debug) System.out.println("FileClassLoader: getResourceAsStream: "+ rname);
        URL url = getResource(rname);
        try {
            if (url == null) return null;
            return url.openStream();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Class loadClass( String className ) throws ClassNotFoundException {
        if (debug) System.out.println("FileClassLoader: loadClass: "+ className);
        return super.loadClass(className);
    }

    /**
     * Static, so it does not override anything and consults only the system class loader, never
     * this loader's directories.
     */
    public static InputStream getSystemResourceAsStream( String name ) {
        if (debug) System.out.println("FileClassLoader: getSystemResourceAsStream: "+ name);
        return ClassLoader.getSystemResourceAsStream(name);
    }
}
