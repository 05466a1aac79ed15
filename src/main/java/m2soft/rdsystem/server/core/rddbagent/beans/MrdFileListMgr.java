/*
 * Lists Mrd report files as BeansMrdFileList beans in two ways: a permission-filtered walk of the
 * mrd folder under a report path, or a flat listing of one folder. The walk asks
 * Directoryauthorization or BeansDirAuthentication, chosen by the docinfo.todb setting, whether
 * the user may see each folder, and it descends only into permitted folders. Both listings build
 * their beans through item and number them through toArray.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * 스케쥴 Mrd 라이브러리(webpath/mrdpath/mrd)의 파일 목록
 */
public class MrdFileListMgr
{
    private static MrdFileListMgr instance = null;

    public static synchronized MrdFileListMgr getInstance()
    {
        if (instance == null) instance = new MrdFileListMgr();
        return instance;
    }

    /**
     * 사용자에게 허용된 디렉토리의 Mrd 파일들. 파일명은 mrd 디렉토리 기준 "/dir/name.mrd"
     */
    public BeansMrdFileList[] getPermittedMrdList(String reportAbsPath, String loginUser, String mrdPath, String serviceName) throws Exception
    {
        Vector list = new Vector();
        // Any docinfo.todb value other than "no", in any letter case, selects the database check.
        boolean todb = !RdPropertyManager.getInstance().getProperty("docinfo.todb", "no").toLowerCase().equals("no");
        File root = new File(reportAbsPath + "/mrd");
        addPermitted(root, "", permitted(root, loginUser, serviceName, todb), loginUser, serviceName, todb, list);
        return toArray(list);
    }

    private boolean permitted(File dir, String user, String svc, boolean todb) throws Exception
    {
        // Backslashes become slashes, so the check sees the same path form on every platform.
        String path = dir.getPath().replace('\\', '/');
        return todb ? new Directoryauthorization().IsPermittedUser(path, user, svc)
                    : new BeansDirAuthentication().IsPermittedUser(path, user);
    }

    /** 허용된 하위 디렉토리로만 내려간다 (getMrdFileNodes 의 트리와 같이) */
    private void addPermitted(File dir, String rel, boolean filesPermitted, String user, String svc, boolean todb, Vector list) throws Exception
    {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which ends the loop with
        // nothing added; File does not fix the order of the entries.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                // A folder that is not permitted hides its whole subtree, so for /a/b/x.mrd both a
                // and b must pass.
                if (permitted(files[i], user, svc, todb)) addPermitted(files[i], rel + "/" + files[i].getName(), true, user, svc, todb, list);
            } else if (filesPermitted && files[i].getName().toLowerCase().endsWith(".mrd")) {
                list.addElement(item(files[i], rel + "/" + files[i].getName()));
            }
        }
    }

    /**
     * 한 디렉토리의 Mrd 파일들 (파일명만)
     */
    public BeansMrdFileList[] getMrdList(String absDir)
    {
        Vector list = new Vector();
        File[] files = new File(absDir).listFiles();
        // No permission check is made here; only regular files count, and the match on .mrd
        // ignores case.
        for (int i = 0; files != null && i < files.length; i++)
            if (files[i].isFile() && files[i].getName().toLowerCase().endsWith(".mrd"))
                list.addElement(item(files[i], files[i].getName()));
        return toArray(list);
    }

    private BeansMrdFileList item(File f, String name)
    {
        BeansMrdFileList b = new BeansMrdFileList();
        b.setFilename(name);
        b.setFiletime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified())));
        b.setFilelength(String.valueOf(f.length()));
        return b;
    }

    private BeansMrdFileList[] toArray(Vector list)
    {
        BeansMrdFileList[] ret = new BeansMrdFileList[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (BeansMrdFileList) list.elementAt(i);
            // Numbers start at 1 and follow the listing order.
            ret[i].setFilenum(i + 1);
        }
        return ret;
    }
}
