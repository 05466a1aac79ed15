/*
 * Accepts only file names ending in ".class"; the check is case-sensitive and ignores dir.
 */
package m2soft.rdsystem.server.webservice.client;

import java.io.File;
import java.io.FilenameFilter;

/** .class 파일만 고른다. */
public class ClassFileFilter implements FilenameFilter {

  public ClassFileFilter() {}

  public boolean accept(File dir, String name) {
   return name.endsWith(".class");
  }
}
