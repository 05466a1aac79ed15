/*
 * Answers questions about the running platform by matching the lower-cased os.name and
 * user.language system properties, and wraps Thread sleep and yield. Each check reads the property
 * afresh, so nothing is cached. The Windows-version checks first require isWindows, then look for
 * a version token after the start of the name. isUnix combines the text unix with the Linux, AIX,
 * HP-UX, Solaris and MPE/iX checks.
 */
package m2soft.rdsystem.server.core.install;

public class OS {

   public static boolean isWindows() {

      String s = System.getProperty("os.name").toLowerCase();
      // Matches names such as windows 10 or windows xp by prefix.
      return s.startsWith("win");

   }

   public static boolean isWindows2000() {
      boolean flag = false;
      String s = System.getProperty("os.name").toLowerCase();
      if (isWindows()) {
         // A position greater than 0 is enough because a Windows name starts with win, e.g.
         // windows 2000 has 2000 at index 8.
         if (s.indexOf("2000") > 0) {
            flag = true;
         }
      }
      return flag;
   }

   public static boolean isWindowsNT() {

      String s = System.getProperty("os.name").toLowerCase();
      return isWindows() ? s.indexOf("nt") > 0 : false;
   }

   public static String getLocale() {

      // Returns the language code only, e.g. ko or en, without a country.
      String s = System.getProperty("user.language").toLowerCase();
      return s;
   }

   public static boolean isWindowsXP() {
      boolean flag = false;
      String s = System.getProperty("os.name").toLowerCase();
      if (isWindows()) {
         s = s.toLowerCase();

         if (s.indexOf("xp") > 0) {
            flag = true;
         }
      }
      return flag;

   }

   public static boolean isWindows98() {

      String s = System.getProperty("os.name").toLowerCase();
      return isWindows() ? s.indexOf("98") > 0 : false;
   }

   public static boolean isWindows95() {

      String s = System.getProperty("os.name").toLowerCase();
      return isWindows() ? s.indexOf("95") > 0 : false;
   }

   public static boolean isUnix() {

      String s = System.getProperty("os.name").toLowerCase();
      return (s.indexOf("unix") >= 0) ||
         isLinux() || isAix() || isHpUnix() || isSolaris() || isMpeUnix();
   }

   public static boolean isLinux() {

      String s = System.getProperty("os.name").toLowerCase();
      return s.indexOf("linux") >= 0;
   }

   public static boolean isAix() {

      String s = System.getProperty("os.name").toLowerCase();
      return s.indexOf("aix") >= 0;
   }

   public static boolean isHpUnix() {

      String s = System.getProperty("os.name").toLowerCase();
      // Names containing irix also count here, so isUnix is true for them through this check.
      return (s.indexOf("hp-ux") >= 0) || (s.indexOf("hpux") >= 0) ||
         (s.indexOf("irix") >= 0);
   }

   public static boolean isSolaris() {

      String s = System.getProperty("os.name").toLowerCase();
      return (s.indexOf("solaris") >= 0) || (s.indexOf("sunos") >= 0);
   }

   public static boolean isMac() {

      String s = System.getProperty("os.name").toLowerCase();
      return (s.indexOf("mac os") >= 0) || (s.indexOf("macos") >= 0);
   }

   public static boolean isOs2() {

      String s = System.getProperty("os.name").toLowerCase();
      return s.indexOf("os/2") >= 0;
   }

   public static boolean isNetware() {

      String s = System.getProperty("os.name").toLowerCase();
      return s.indexOf("netware") >= 0;
   }

   public static boolean isMpeUnix() {

      String s = System.getProperty("os.name").toLowerCase();
      return s.indexOf("mpe/ix") >= 0;
   }

   /**
    * Sleeps the current thread; 1000 is 1 second.
    *
    * @param milliseconds The number of milliseconds to sleep.
    */
   public static void sleep(long milliseconds) {

      try {

         // Any exception, including an interrupt, is swallowed, so the call may return early with
         // no sign of it.
         Thread.currentThread().sleep(milliseconds);
      } catch (Exception e) {
      }
   }

   /**
    * Lets other threads run before the current one continues.
    */
   public static void yield() {

      Thread.currentThread().yield();
   }
}
