/*
 * Stores per-directory user lists in access.inf files. A directory's list lives in its parent's
 * file, under the directory's last path segment. Every write rewrites the whole property file
 * through save, and the synchronized mutators do read-modify-write under this instance's lock. A
 * directory with no listed users admits only admin.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.role.ReportSecurityManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

/**
 * Mrd 디렉토리별 사용자 권한 (파일 저장, docinfo.todb=no).
 * 디렉토리의 사용자 목록은 상위 디렉토리의 access.inf 에 "디렉토리명=user1;user2;" 로 기록한다.
 */
public class BeansDirAuthentication
{
    static final String ACCESS_FILE = "access.inf";

    public BeansDirAuthentication()
    {
    }

    static String normalize(String dir)
    {
        // Backslashes become slashes, repeated slashes collapse, and a trailing slash is dropped
        // except for the root. So /r\d1\ gives /r/d1.
        dir = dir.replace('\\', '/');
        while (dir.indexOf("//") != -1) dir = dir.replace("//", "/");
        if (dir.length() > 1 && dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
        return dir;
    }

    private String accessFile(String dir)
    {
        // /r/d1 maps to /r/access.inf. A path with no slash maps to a bare access.inf, which is
        // relative to the working directory.
        return normalize(dir).substring(0, normalize(dir).lastIndexOf('/') + 1) + ACCESS_FILE;
    }

    private String key(String dir)
    {
        dir = normalize(dir);
        // /r/d1 gives key d1, so sibling directories share one file but each has its own key.
        return dir.substring(dir.lastIndexOf('/') + 1);
    }

    static RdProperties load(String file)
    {
        try {
            // Creates the file and its parent directories when missing, so the load has something
            // to read. I/O errors from creation are ignored.
            new File(file).getParentFile().mkdirs();
            new File(file).createNewFile();
        } catch (java.io.IOException e) {
        }
        RdProperties p = new RdProperties();
        p.loadFromFile(file);
        return p;
    }

    static Vector split(String users)
    {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(users == null ? "" : users, ";");
        while (st.hasMoreTokens()) {
            String u = st.nextToken().trim();
            // Tokens are trimmed, empty ones are dropped, and duplicates are kept once in
            // first-seen order. So a; b;;a gives [a, b].
            if (u.length() > 0 && !v.contains(u)) v.addElement(u);
        }
        return v;
    }

    static String join(Vector v)
    {
        StringBuffer sb = new StringBuffer();
        // Every user gets a trailing semicolon, so [a, b] is stored as a;b;.
        for (int i = 0; i < v.size(); i++) sb.append(v.elementAt(i)).append(";");
        return sb.toString();
    }

    private synchronized void save(String dir, Vector users)
    {
        String file = accessFile(dir);
        RdProperties p = load(file);
        // An empty list removes the key instead of storing an empty value.
        if (users == null || users.isEmpty()) p.remove(key(dir));
        else p.put(key(dir), join(users));
        p.saveToFile(file);
    }

    public Vector getDirectoryUser(String dir)
    {
        String file = accessFile(dir);
        // Checks for the file first, so a read never creates a missing access.inf.
        if (!new File(file).exists()) return new Vector();
        return split(load(file).getProperty(key(dir), ""));
    }

    public synchronized void insert(String dir, String users)
    {
        Vector v = getDirectoryUser(dir);
        Vector add = split(users);
        for (int i = 0; i < add.size(); i++)
            if (!v.contains(add.elementAt(i))) v.addElement(add.elementAt(i));
        save(dir, v);
    }

    public synchronized void delete(String dir, String users)
    {
        Vector v = getDirectoryUser(dir);
        // An empty list has nothing to remove, so the file is left untouched.
        if (v.isEmpty()) return;
        v.removeAll(split(users));
        save(dir, v);
    }

    public synchronized void delete(String dir)
    {
        // Removes only this directory's key and leaves its siblings in the same file.
        if (new File(accessFile(dir)).exists()) save(dir, null);
    }

    public synchronized void rename(String oldDir, String newDir)
    {
        Vector v = getDirectoryUser(oldDir);
        // The list is read before the old key is removed. An empty list is not written to the new
        // key.
        delete(oldDir);
        if (!v.isEmpty()) save(newDir, v);
    }

    public boolean IsPermittedUser(String dir, String user)
    {
        Vector v = getDirectoryUser(dir);
        // An empty list admits only admin. A non-empty list admits only its members, and admin is
        // admitted then only if listed.
        return v.contains(user) || (v.isEmpty() && "admin".equals(user));
    }

    /**
     * 역할 파일(role.dll)과 scuser 의 사용자 중 디렉토리에 등록되지 않은 사용자
     */
    public Vector getNoDirectoryUser(String dir) throws Exception
    {
        Vector v = new Vector();
        Vector users = getDirectoryUser(dir);
        // Role ids may be null and are then skipped. scuser ids are appended only when not already
        // collected, so role ids come first.
        String[] ids = new ReportSecurityManagerImpl().getUserIds();
        for (int i = 0; ids != null && i < ids.length; i++)
            if (!users.contains(ids[i])) v.addElement(ids[i]);
        ids = new UserManagerImpl().getUserIds();
        for (int i = 0; i < ids.length; i++)
            if (!users.contains(ids[i]) && !v.contains(ids[i])) v.addElement(ids[i]);
        return v;
    }
}
