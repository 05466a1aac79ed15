/*
 * Wraps a FileManager rooted in the schedule report library to give a document store with
 * check-in, check-out, undo, delete and history. The constructor fixes the repository and backup
 * roots from the server properties once. Every state-changing method is synchronized on the
 * instance. checkIn stages the uploaded bytes in a temporary file, then hands it to FileManager
 * either as a new upload or as the check-in of a checked-out document.
 */
package m2soft.rdsystem.server.repository.doc;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.manager.DocumentManager;
import m2soft.rdsystem.server.repository.doc.file.FileManager;

/**
 * 문서 저장소(mrd check-in/check-out) 관리. 저장소는 스케쥴 Mrd 라이브러리(webpath/mrdpath/mrd),
 * 각 mrd 의 설명과 이력은 옆의 .inf 에 둔다 (FileManager).
 */
public class DocumentManagerImpl implements DocumentManager
{
    private FileManager fm;

    public DocumentManagerImpl()
    {
        RdPropertyManager rp = RdPropertyManager.getInstance();
        // With server.webpath "/srv/web" and server.mrdpath "reports" the store is
        // /srv/web/reports/mrd and backups go to /srv/web/reports/backup; property changes after
        // construction are not seen.
        String reportAbsPath = rp.getProperty("server.webpath", "") + "/" + rp.getProperty("server.mrdpath", "");
        fm = new FileManager(reportAbsPath + "/mrd", reportAbsPath + "/backup");
    }

    public MrdDesc[] getDocuments(String dirPath)
    {
        return fm.getMrdDesc(dirPath);
    }

    public MrdDesc getDocument(String dirPath, String mrdName)
    {
        return fm.getMrdDesc(dirPath, mrdName);
    }

    /** 이력: 가장 오래된 것이 0 번 */
    public MrdDesc[] getHistory(String dirPath, String mrdName)
    {
        return fm.getMrdDescHistory(dirPath, mrdName);
    }

    /**
     * mrd 를 저장소에 넣는다: 새 문서면 등록, 체크아웃된 문서면 체크인.
     * mrd 에 체크인 일시(버전)를 기록하고 그 버전을 돌려준다.
     */
    public synchronized String checkIn(String dirPath, String mrdName, byte[] data, String user, String description, String reqip) throws Exception
    {
        MrdDesc mrd = fm.getMrdDesc(dirPath, mrdName);
        // An unknown document is accepted as a new one, but a known one must be checked out first.
        if (mrd != null && !mrd.isCheckedOut())
            throw new Exception(mrdName + " is not checked out");
        File tmp = File.createTempFile("rdmrd", ".mrd");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            fm.saveToCheckInDate(tmp.getAbsolutePath(), true);
            int saved;
            if (mrd == null) {
                mrd = new MrdDesc(mrdName, new File(fm.getAbsolutePath(dirPath + "/" + mrdName)), dirPath, user, new Date(),
                        "Administrator", "Administrator", fm.setFormattedDescription(description), reqip);
                // The id is the name up to its last dot plus FileManager's default suffix, so
                // "month.mrd" starts the id with "month"; a name without a dot is used whole.
                mrd.setMrdID(mrdName.substring(0, mrdName.lastIndexOf('.') < 0 ? mrdName.length() : mrdName.lastIndexOf('.')) + fm.getDefaultMrdId());
                saved = fm.upload(dirPath, mrd, tmp);
            } else {
                mrd.setReqip(reqip);
                saved = fm.checkIn(dirPath, mrd, user, description, tmp);
            }
            // A negative result from either FileManager call becomes an exception, so a failed
            // store returns no version.
            if (saved < 0)
                throw new Exception(mrdName + " could not be stored");
        } finally {
            // The staged copy is removed on success and on failure alike.
            tmp.delete();
        }
        // Read after the store, so it reflects the file just written.
        return fm.getFileVersion(dirPath + "/" + mrdName);
    }

    /** 체크아웃하고 내용을 돌려준다. 이미 체크아웃된 문서면 null */
    public synchronized byte[] checkOut(String dirPath, String mrdName, String user) throws Exception
    {
        File f = fm.checkOut(dirPath, mrdName, user, null, false);
        // A null from FileManager, which the doc comment ties to an already checked-out document,
        // passes straight through; otherwise the whole file is read into memory.
        return f == null ? null : Files.readAllBytes(f.toPath());
    }

    public synchronized boolean undoCheckOut(String dirPath, String mrdName)
    {
        MrdDesc mrd = fm.getMrdDesc(dirPath, mrdName);
        // Gives false for an unknown document without calling FileManager.
        return mrd != null && fm.undoCheckOut(dirPath, mrd);
    }

    public synchronized boolean deleteDocument(String dirPath, String mrdName)
    {
        MrdDesc mrd = fm.getMrdDesc(dirPath, mrdName);
        if (mrd == null) return false;
        // The cached description is dropped before the file is deleted, so it is gone even when
        // deleteFile returns false.
        fm.deleteMrdDescFromMemory(dirPath, mrdName);
        return fm.deleteFile(mrd);
    }

    /** 저장소 mrd 의 버전 (체크인 일시 yyyyMMddHHmmssSSS) */
    public String getFileVersion(String dirPath, String mrdName) throws Exception
    {
        return fm.getFileVersion(dirPath + "/" + mrdName);
    }
}
