/*
 * Sends one mail through a configured SMTP server with JavaMail. Callers set the server, sender,
 * recipients, subject, content type and attachments, then call send, which builds a multipart
 * message from those fields. Text is encoded with the server.userdefinecharset value read once at
 * construction. RdMail2 also uses createSession to build its sessions.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * SMTP 서버 (host 또는 host:port) 를 통해 메일 한 통을 첨부 파일과 함께 보낸다 (JavaMail).
 */
public class RdMail {
    private String smtphost;
    private String smtpid;
    private String smtppass;
    private String from;
    private String fromName;
    private Vector to = new Vector();
    private Vector cc = new Vector();
    private Vector bcc = new Vector();
    private String subject = "";
    /**
     * Stays text/plain until setMailContentType changes it.
     */
    private String contentType = "text/plain";
    private Vector attachFiles = new Vector();
    private String body = "";
    private String charset;

    public RdMail() {
        charset = RdPropertyManager.getInstance().getProperty("server.userdefinecharset", "EUC-KR");
    }

    public void setSMTP(String host, String id, String pass) {
        smtphost = host;
        smtpid = id;
        smtppass = pass;
    }

    public void setFrom(String addr, String name) {
        from = addr;
        fromName = name;
    }

    public void setTo(Vector list) {
        to = list;
    }

    public void setCC(Vector list) {
        cc = list;
    }

    public void setBCC(Vector list) {
        bcc = list;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** "html", "text" 또는 "text/html" 같은 MIME 타입 */
    public void setMailContentType(String type) {
        if (type == null || type.trim().equals("")) {
            contentType = "text/plain";
        } else {
            // A value without a slash is treated as a text subtype, so "HTML" becomes "text/html".
            // A value such as "text/html" is kept as given, only trimmed.
            contentType = type.indexOf('/') != -1 ? type.trim() : "text/" + type.trim().toLowerCase();
        }
    }

    /** files: 첨부할 파일 경로들, bodyText: 본문 */
    public void setAttacheFiles(Vector files, String bodyText) {
        // null becomes an empty list and an empty body, so send needs no null checks.
        attachFiles = files == null ? new Vector() : files;
        body = bodyText == null ? "" : bodyText;
    }

    public boolean send() throws Exception {
        // No HELO domain is passed, so the session uses the JavaMail default.
        Session session = createSession(smtphost, smtpid, smtppass, null);
        MimeMessage msg = new MimeMessage(session);
        // The display name falls back to the address itself and is encoded in the mail charset.
        msg.setFrom(new InternetAddress(from, fromName == null ? from : fromName, charset));
        // toAddresses drops blank entries, so a null or empty list adds no addresses of that kind.
        msg.setRecipients(Message.RecipientType.TO, toAddresses(to));
        msg.setRecipients(Message.RecipientType.CC, toAddresses(cc));
        msg.setRecipients(Message.RecipientType.BCC, toAddresses(bcc));
        msg.setSubject(subject, charset);
        msg.setSentDate(new Date());

        // The body is always the first part, even with no attachments, so every mail is multipart.
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setContent(body, contentType + "; charset=" + charset);
        multipart.addBodyPart(text);
        for (int i = 0; i < attachFiles.size(); i++) {
            String path = (String) attachFiles.get(i);
            // Blank attachment paths are skipped, and the others are trimmed before being
            // attached.
            if (path == null || path.trim().equals("")) {
                continue;
            }
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(new File(path.trim()));
            multipart.addBodyPart(part);
        }
        msg.setContent(multipart);
        Transport.send(msg);
        // Failure is reported only by throwing; a normal return is always true.
        return true;
    }

    static InternetAddress[] toAddresses(Vector list) throws Exception {
        Vector ret = new Vector();
        // A null list yields an empty array. Every entry must be a String, or the cast fails.
        for (int i = 0; list != null && i < list.size(); i++) {
            String addr = ((String) list.get(i)).trim();
            if (!addr.equals("")) {
                ret.add(new InternetAddress(addr));
            }
        }
        return (InternetAddress[]) ret.toArray(new InternetAddress[ret.size()]);
    }

    /** host 는 "host" 또는 "host:port"; id 가 있으면 SMTP 인증을 쓴다. localhost 는 HELO 에 알릴 도메인 */
    static Session createSession(String host, final String id, final String pass, String localhost) {
        Properties props = new Properties();
        if (host != null && host.indexOf(':') != -1) {
            props.put("mail.smtp.port", host.substring(host.indexOf(':') + 1).trim());
            host = host.substring(0, host.indexOf(':'));
        }
        if (host != null) {
            props.put("mail.smtp.host", host.trim());
        }
        if (localhost != null && !localhost.equals("")) {
            props.put("mail.smtp.localhost", localhost);
        }
        // Authentication is switched on only for a non-empty id. The anonymous Authenticator then
        // supplies id and pass, which is why those parameters are final.
        boolean auth = id != null && !id.equals("");
        props.put("mail.smtp.auth", String.valueOf(auth));
        // SMTP protocol tracing follows the server's mail.debug setting, which is off by default.
        props.put("mail.debug", RdPropertyManager.getInstance().getProperty("mail.debug", "false"));
        Authenticator authenticator = null;
        if (auth) {
            authenticator = new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(id, pass);
                }
            };
        }
        // Session.getInstance builds a new session on each call instead of sharing the default
        // one.
        return Session.getInstance(props, authenticator);
    }
}
