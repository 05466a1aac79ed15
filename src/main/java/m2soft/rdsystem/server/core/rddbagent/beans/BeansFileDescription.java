/*
 * Stores one description per Mrd file name in a single filedesc.inf property file under the
 * configured web and Mrd paths. Keys drop any directory part, so files with the same name in
 * different folders share one description.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

/**
 * Mrd 파일 설명 (파일 저장, docinfo.todb=no): webpath/mrdpath/filedesc.inf 에 "파일명=설명"
 */
public class BeansFileDescription
{
    private String descFile;

    public BeansFileDescription()
    {
        RdPropertyManager rp = RdPropertyManager.getInstance();
        // The path is built once at construction, so later changes to server.webpath or
        // server.mrdpath are not seen by this instance.
        descFile = rp.getProperty("server.webpath", "") + "/" + rp.getProperty("server.mrdpath", "") + "/filedesc.inf";
    }

    static String name(String filename)
    {
        filename = filename.replace('\\', '/');
        // Keeps only the part after the last slash or backslash, so d1\a.mrd gives a.mrd.
        return filename.substring(filename.lastIndexOf('/') + 1);
    }

    public String getdesc(String filename)
    {
        String desc = BeansDirAuthentication.load(descFile).getProperty(name(filename), "");
        // Reverses the encoding in insert by turning each literal backslash-n back into a newline.
        return desc.replace("\\n", "\n");
    }

    public synchronized void insert(String filename, String desc)
    {
        RdProperties p = BeansDirAuthentication.load(descFile);
        // CR characters are removed and newlines are stored as backslash-n, so a value stays on
        // one line. a CR LF b reads back as a, newline, b.
        p.put(name(filename), desc == null ? "" : desc.replace("\r", "").replace("\n", "\\n"));
        p.saveToFile(descFile);
    }

    public synchronized void delete(String filename)
    {
        RdProperties p = BeansDirAuthentication.load(descFile);
        p.remove(name(filename));
        p.saveToFile(descFile);
    }
}
