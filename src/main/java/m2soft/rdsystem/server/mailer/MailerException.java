/*
 * A failed mail delivery, holding the recipient address and the reason as the exception message.
 */
package m2soft.rdsystem.server.mailer;

/**
 * 메일 한 통의 발송 실패 (받는 주소와 사유).
 */
public class MailerException extends Exception {
    private String address;
    /**
     * Empty by default, so it is non-null unless set to null.
     */
    private String extraMessage = "";

    public MailerException(String address, String message) {
        super(message);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public String getExtraMessage() {
        return extraMessage;
    }
}
