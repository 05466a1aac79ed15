/*
 * Detects the host operating system by case-insensitive substring tests on the JVM's os.name
 * property, which the constructor reads once. It also counts CPUs with the method that matches
 * that OS. On Windows the count comes from WinPlatform. On the listed Unix systems a shell
 * pipeline counts matching output lines, and the single number it prints is parsed.
 * getExistingShell supplies that shell because pipes are shell syntax, which Runtime.exec does not
 * interpret on its own.
 */
package m2soft.rdsystem.server.platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Platform {

    /**
     * Set once by the constructor; every is* test searches a lowercased copy of it.
     */
    String osName = null;

    public Platform() {
        osName = System.getProperty("os.name"); // Identify the OS
    }

    public boolean isWindows() {
        if (osName.toLowerCase().indexOf("win") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLinux() {
        if (osName.toLowerCase().indexOf("linux") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSunOS() {
        if (osName.toLowerCase().indexOf("sunos") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSolaris() {
        if (osName.toLowerCase().indexOf("solaris") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMacOS() {
        if (osName.toLowerCase().indexOf("mac") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAIX() {
        if (osName.toLowerCase().indexOf("aix") != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHPUX() {
        // Matches any os.name containing the fragment "hp"; getCpuCount tries it only after the
        // Windows, Linux and Solaris tests have failed.
        if (osName.toLowerCase().indexOf("hp") != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests run in the order Windows, Linux, Solaris or SunOS, HP-UX, AIX, Mac, and the first
     * match wins; a Mac host or an unmatched OS returns 0. IOException comes from starting the
     * command or from finding no shell, and a non-numeric output line raises
     * NumberFormatException.
     */
    public int getCpuCount() throws IOException {
        int count = 0;
        if (this.isWindows()) {
            count = this.getCpuCountForWindows();
        } else if (this.isLinux()) {
            count = this.getCpuCountForLinux();
        } else if (this.isSolaris() || this.isSunOS()) {
            count = this.getCpuCountForSolaris();
        } else if (this.isHPUX()) {
            count = this.getCpuCountForHPUX();
        } else if (this.isAIX()) {
            count = this.getCpuCountForAIX();
        } else if (this.isMacOS()) {
            ;
        }
        return count;
    }

    int getCpuCountForWindows() {
        WinPlatform win = new WinPlatform();

        int count = win.getCpuCount();
        return count;
    }

    /**
     * Counts /proc/cpuinfo lines containing "processor", so a machine listing processors 0 to 3
     * prints 4 and this returns 4. Only the first output line is read, trim removes padding around
     * the number, and no output at all leaves the count at 0.
     */
    int getCpuCountForLinux() throws IOException {
        int count = 0;

        Runtime rt = Runtime.getRuntime();

        String[] cmd = new String[3];
        cmd[0] = getExistingShell();
        cmd[1] = "-c";
        cmd[2] = "cat /proc/cpuinfo|grep processor|wc -l";
        Process p = rt.exec(cmd);
        BufferedReader in = new BufferedReader(
            new InputStreamReader(p.getInputStream()));

        String s = in.readLine();
        in.close();

        if (s != null) {
            s = s.trim();
            count = Integer.parseInt(s);
        }

        return count;

    }

    /**
     * Same pattern as the Linux method, counting psrinfo -v output lines that contain "Status of
     * processor".
     */
    int getCpuCountForSolaris() throws IOException {
        int count = 0;

        Runtime rt = Runtime.getRuntime();

        String[] cmd = new String[3];
        cmd[0] = getExistingShell();
        cmd[1] = "-c";
        cmd[2] = "psrinfo -v|grep \"Status of processor\"|wc -l";
        Process p = rt.exec(cmd);
        BufferedReader in = new BufferedReader(
            new InputStreamReader(p.getInputStream()));

        String s = in.readLine();
        in.close();

        if (s != null) {
            s = s.trim();
            count = Integer.parseInt(s);
        }

        return count;
    }

    /**
     * Same pattern as the Linux method, counting ioscan -C processor output lines that contain
     * "processor".
     */
    int getCpuCountForHPUX() throws IOException {
        int count = 0;

        Runtime rt = Runtime.getRuntime();

        String[] cmd = new String[3];
        cmd[0] = getExistingShell();
        cmd[1] = "-c";
        cmd[2] = "ioscan -C processor | grep processor | wc -l";
        Process p = rt.exec(cmd);
        BufferedReader in = new BufferedReader(
            new InputStreamReader(p.getInputStream()));

        String s = in.readLine();
        in.close();

        if (s != null) {
            s = s.trim();
            count = Integer.parseInt(s);
        }

        return count;
    }

    /**
     * Same pattern as the Linux method, counting lsdev -C output lines that contain "Process".
     */
    int getCpuCountForAIX() throws IOException {
        int count = 0;

        Runtime rt = Runtime.getRuntime();

        String[] cmd = new String[3];
        cmd[0] = getExistingShell();
        cmd[1] = "-c";
        cmd[2] = "lsdev -C|grep Process|wc -l";
        Process p = rt.exec(cmd);
        BufferedReader in = new BufferedReader(
            new InputStreamReader(p.getInputStream()));

        String s = in.readLine();
        in.close();

        if (s != null) {
            s = s.trim();
            count = Integer.parseInt(s);
        }

        return count;
    }

    /**
     * Returns the first path that exists, in the fixed order /bin/sh, /bin/bash, /bin/csh,
     * /bin/ksh; callers run it with -c and their pipeline string. With none present it throws
     * IOException, which getCpuCount passes on to its caller.
     */
    String getExistingShell() throws IOException {
        String myShell = null;
        String s;
        String[] list = {
            "/bin/sh", "/bin/bash", "/bin/csh", "/bin/ksh"};
        for (int i = 0; i < list.length; i++) {
            s = list[i];
            File f = new File(s);
            if (f.exists()) {
                myShell = s;
                break;
            }
        }
        if (myShell == null) {
            throw new IOException(
                "Platform: default shell not found.");
        } else {
            return myShell;
        }

    }

    /**
     * Prints the detected CPU count of the current host when run directly.
     */
    public static void main(String[] args) throws Exception {
        Platform p = new Platform();
        int i = p.getCpuCount();
        System.out.println("CPU count is " + i);
    }

}
