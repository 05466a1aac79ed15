/*
 * Registers batch-mail result handlers so the management side can read outcomes from all of them
 * at once. Each getter merges the lists of every registered handler in registration order. All
 * methods synchronize on this object. resetHandlers only drops the handlers from the registry; it
 * does not empty the lists the handlers collected.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Vector;

import m2soft.rdsystem.server.master.manager.MailerStatusManager;

/**
 * 배치 메일 작업의 결과 처리기들을 들고 있어 관리 화면이 발송 결과를 볼 수 있게 한다.
 */
public class MailerStatusManagerImpl implements MailerStatusManager {
    private Vector exceptionHandlers = new Vector();
    private Vector successHandlers = new Vector();

    public MailerStatusManagerImpl() {
    }

    public synchronized void resetHandlers() {
        exceptionHandlers.clear();
        successHandlers.clear();
    }

    public synchronized void addMailerExceptionHandler(RDBatchMailerExceptionHandler handler) {
        exceptionHandlers.add(handler);
    }

    public synchronized void addMailerSuccessHandler(RDBatchMailerSuccessHandler handler) {
        successHandlers.add(handler);
    }

    /** 실패한 메일들 (MailerException) */
    public synchronized Vector getMailerExceptions() {
        // A new Vector is built on each call, so callers may keep or change it without affecting
        // any handler.
        Vector ret = new Vector();
        for (int i = 0; i < exceptionHandlers.size(); i++) {
            ret.addAll(((RDBatchMailerExceptionHandler) exceptionHandlers.get(i)).getExceptions());
        }
        return ret;
    }

    /** 보낸 메일들 */
    public synchronized Vector getMailerSuccesses() {
        Vector ret = new Vector();
        for (int i = 0; i < successHandlers.size(); i++) {
            ret.addAll(((RDBatchMailerSuccessHandler) successHandlers.get(i)).getSuccesses());
        }
        return ret;
    }
}
