package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Vector;

/**
 * 배치 메일 발송에서 보낸 메일을 모은다 (관리 화면이 MailerStatusManager 를 통해 본다).
 */
public class RDBatchMailerSuccessHandler {
    private Vector successes = new Vector();

    public RDBatchMailerSuccessHandler() {
    }

    /** message: 작업 id 와 받은 주소 */
    public synchronized void doSuccess(String message) {
        successes.add(message);
    }

    public synchronized Vector getSuccesses() {
        return new Vector(successes);
    }
}
