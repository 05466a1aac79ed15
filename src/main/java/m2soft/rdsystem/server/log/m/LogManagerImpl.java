/*
 * Lists, reads and deletes files in the server log directory. Reads and deletes go through
 * logFile, which refuses names that contain a separator or start with a dot.
 */
package m2soft.rdsystem.server.log.m;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.master.manager.LogManager;

/**
 * 서버 로그(RDSERVER_LOG_DIR 의 error.log, schedule.log, 모니터링 로그 ...) 조회/삭제
 */
public class LogManagerImpl implements LogManager {

    private File logFile(String name) throws Exception {
        File f = new File(RDUtil.getRDSERVER_LOG_DIR(), name);
        // Rejects "a/b", "a\b", ".x" and "..", so only plain names directly inside the log
        // directory get through.
        if (name.indexOf('/') != -1 || name.indexOf('\\') != -1 || name.startsWith("."))
            throw new Exception("Invalid log file name: " + name);
        return f;
    }

    /** 로그 디렉토리의 파일 이름들 (정렬) */
    public String[] getLogFileList() {
        String[] names = new File(RDUtil.getRDSERVER_LOG_DIR()).list();
        // A missing or unreadable directory gives an empty array rather than null.
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    /** 로그 파일의 내용 */
    public byte[] getLogFile(String name) throws Exception {
        return Files.readAllBytes(logFile(name).toPath());
    }

    public boolean deleteLogFile(String name) throws Exception {
        // Returns false when the file is absent or cannot be deleted.
        return logFile(name).delete();
    }
}
