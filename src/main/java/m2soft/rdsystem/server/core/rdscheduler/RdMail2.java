/*
 * Sends batch mail as one message per recipient. send loops over the to list and picks a server
 * for each address. That server is the best MX of the recipient's domain, found through the DNS
 * server given to the constructor, or the server.smtpname setting when no DNS server was given.
 * Each outcome goes to the success or the exception handler, and a failure for one address is
 * recorded while the loop continues. templateText builds template bodies here and in GenMrdData.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.mailer.MailerException;

/**
 * 배치 메일: 받는 사람마다 한 통씩 보낸다. DNS 서버(mailer.dns)가 있으면 받는 도메인의 MX 로 직접,
 * 없으면 server.smtpname 의 SMTP 서버로 보낸다. 결과는 두 처리기에 알린다.
 */
public class RdMail2 {
    private String dnsServer;
    private RDBatchMailerExceptionHandler exceptionHandler;
    private RDBatchMailerSuccessHandler successHandler;
    /**
     * Prefixed to every success message and attached to every failure, so results from different
     * batches can be told apart.
     */
    private String extraData = "";
    /**
     * Passed as the HELO local name of each session.
     */
    private String domain;
    private String from;
    private Vector to = new Vector();
    private String subject = "";
    private String body = "";
    private String contentType = "text/plain";
    private String charset;

    public RdMail2(String dnsServer, RDBatchMailerExceptionHandler exceptionHandler,
                   RDBatchMailerSuccessHandler successHandler) throws Exception {
        // A null or blank value sends all mail through the configured SMTP server.
        this.dnsServer = dnsServer == null ? "" : dnsServer.trim();
        this.exceptionHandler = exceptionHandler;
        this.successHandler = successHandler;
        charset = RdPropertyManager.getInstance().getProperty("server.userdefinecharset", "EUC-KR");
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(Vector to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** 메일 템플릿 파일의 {URL} 을 url 로 바꾼 본문 (없으면 끝에 덧붙인다) */
    public void setsendingFile(String templatePath, String url, String type) throws Exception {
        setsendingFile(templateText(templatePath, url, charset), type);
    }

    static String templateText(String templatePath, String url, String charset) throws Exception {
        StringBuffer text = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(templatePath), charset));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                text.append(line).append("\r\n");
            }
        } finally {
            in.close();
        }
        String t = text.toString();
        return t.indexOf("{URL}") != -1 ? t.replace("{URL}", url) : t + url;
    }

    /** body: 본문, type: "TEXT" 또는 "HTML" */
    public void setsendingFile(String body, String type) {
        this.body = body;
        // Only "html", in any case, selects text/html. Every other value, including null, gives
        // plain text.
        contentType = "html".equalsIgnoreCase(type) ? "text/html" : "text/plain";
    }

    public void send() {
        for (int i = 0; to != null && i < to.size(); i++) {
            String addr = ((String) to.get(i)).trim();
            try {
                // Strict parsing makes a malformed address fail here, before any lookup, and it is
                // reported to the exception handler.
                InternetAddress rcpt = new InternetAddress(addr, true);
                String host = dnsServer.equals("")
                        ? RdPropertyManager.getInstance().getProperty("server.smtpname")
                        : lookupMx(addr.substring(addr.indexOf('@') + 1));
                // Batch mail never authenticates.
                Session session = RdMail.createSession(host, null, null, domain);
                MimeMessage msg = new MimeMessage(session);
                msg.setFrom(new InternetAddress(from));
                msg.setRecipient(Message.RecipientType.TO, rcpt);
                msg.setSubject(subject, charset);
                msg.setSentDate(new Date());
                msg.setContent(body, contentType + "; charset=" + charset);
                Transport.send(msg);
                if (successHandler != null) {
                    successHandler.doSuccess(extraData + " - " + addr);
                }
            } catch (Exception e) {
                MailerException me = new MailerException(addr, e.toString());
                me.setExtraMessage(extraData);
                if (exceptionHandler != null) {
                    exceptionHandler.doException(me);
                }
            }
        }
    }

    /** 도메인의 MX 중 우선순위가 가장 높은 호스트 */
    private String lookupMx(String mailDomain) throws Exception {
        Hashtable env = new Hashtable();
        // The JNDI DNS provider queries only the configured DNS server.
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        env.put("java.naming.provider.url", "dns://" + dnsServer + "/");
        Attribute mx = new InitialDirContext(env).getAttributes(mailDomain, new String[] {"MX"}).get("MX");
        // With no MX record, the domain itself is used as the mail host.
        if (mx == null || mx.size() == 0) {
            return mailDomain;
        }
        String best = null;
        int bestPref = Integer.MAX_VALUE;
        for (int i = 0; i < mx.size(); i++) {
            // Each MX value reads "preference host", e.g. "10 mx1.example.org.". The lowest
            // preference wins, and on ties the first record is kept because the comparison is
            // strict.
            String[] rec = mx.get(i).toString().trim().split("\\s+");
            int pref = Integer.parseInt(rec[0]);
            if (pref < bestPref) {
                bestPref = pref;
                best = rec[1];
            }
        }
        // The trailing dot of the fully qualified name is removed, so "mx1.example.org." becomes
        // "mx1.example.org".
        return best.endsWith(".") ? best.substring(0, best.length() - 1) : best;
    }
}
