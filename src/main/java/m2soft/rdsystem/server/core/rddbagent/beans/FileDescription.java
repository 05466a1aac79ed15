/*
 * Stores one description text per Mrd file name through Directoryauthorization.execute. Each query
 * text is looked up from Message by key, and each file name is first passed through
 * BeansFileDescription.name. insert replaces a description by deleting before inserting, and
 * getdesc reads it back.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;

/**
 * Mrd 파일 설명 (DB 저장, docinfo.todb=yes): scfiledesc 테이블
 */
public class FileDescription
{
    public FileDescription()
    {
    }

    public String getdesc(String filename, String svc) throws Exception
    {
        Vector v = Directoryauthorization.execute(svc, Message.get("FileDescription_01"), new String[] { BeansFileDescription.name(filename) }, 1);
        // An empty result and a null first column both come back as an empty string.
        String desc = v.isEmpty() ? null : ((String[]) v.elementAt(0))[0];
        return desc == null ? "" : desc;
    }

    public synchronized void insert(String filename, String desc, String svc) throws Exception
    {
        // Deleting first leaves at most one row per file name, and synchronized stops two inserts
        // on this instance from interleaving.
        delete(filename, svc);
        Directoryauthorization.execute(svc, Message.get("FileDescription_02"), new String[] { BeansFileDescription.name(filename), desc == null ? "" : desc }, 0);
    }

    public void delete(String filename, String svc) throws Exception
    {
        Directoryauthorization.execute(svc, Message.get("FileDescription_03"), new String[] { BeansFileDescription.name(filename) }, 0);
    }
}
