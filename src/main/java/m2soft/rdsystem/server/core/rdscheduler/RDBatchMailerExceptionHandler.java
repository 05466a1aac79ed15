/*
 * Collects failed batch-mail deliveries and writes each one to the schedule log as it arrives.
 * getExceptions returns a copy, so readers neither see later additions nor change the stored list.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Vector;

import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.mailer.MailerException;

/**
 * 배치 메일 발송에서 실패한 메일을 모은다 (관리 화면이 MailerStatusManager 를 통해 본다).
 */
public class RDBatchMailerExceptionHandler {
    private Vector exceptions = new Vector();

    public RDBatchMailerExceptionHandler() {
    }

    public synchronized void doException(MailerException e) {
        exceptions.add(e);
        RdLogManager.getInstance().getScheduleLog().log("batch mail failed: " + e.getAddress() + " " + e.getMessage()
                + " " + e.getExtraMessage());
    }

    public synchronized Vector getExceptions() {
        return new Vector(exceptions);
    }
}
