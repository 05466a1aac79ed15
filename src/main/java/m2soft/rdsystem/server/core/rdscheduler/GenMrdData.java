/*
 * Produces one scheduled job's output. process first derives the data and .mrd file names and has
 * RdFileGenarator run the report query into them. It then writes an HTML viewer page that points
 * at both files, and finally mails the files and pushes them to the DM server when those are
 * configured. process stops at the first failing stage, but mail and DM failures are only logged.
 * abort may come from another thread: it sets a flag that process checks before and after
 * generation, and success and errString keep the outcome for the caller.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenarator;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.dm.client.DMItem;
import m2soft.rdsystem.server.logger.RdFileLogger;

/**
 * 스케줄 작업 하나의 결과물을 만든다: 보고서 쿼리를 수행한 데이터 파일(.txt)과 그것을 읽는 .mrd
 * (RdFileGenarator), 뷰어 HTML; 받는 사람이 있으면 메일을 보내고, 이중화(DM)를 쓰면 파일을 넘긴다.
 * 파일: tmpdatapath1 (데이터), 같은 폴더의 "이름에서 마지막 _ 앞까지".mrd, abstmpocxhtmname (HTML).
 */
class GenMrdData {
    private ScheduleParam p;
    private RdFileLogger logger;
    /**
     * Kept as a field so that abort can reach the generator while generation is running.
     */
    private RdFileGenarator generator = null;
    private boolean success = false;
    private boolean aborted = false;
    private String errString = "";

    GenMrdData(ScheduleParam scParam, RdFileLogger logger) {
        this.p = scParam;
        this.logger = logger;
    }

    public boolean process() {
        RdPropertyManager rp = RdPropertyManager.getInstance();
        File txt = new File(p.tmpdatapath1);
        String dataName = txt.getName();
        // Example: data file "sales_20.txt" gives base "sales_20" and mrdName "sales.mrd". A base
        // with no underscore, or with one only at index 0 such as "_x", keeps the whole base,
        // giving "_x.mrd".
        String base = dataName.endsWith(".txt") ? dataName.substring(0, dataName.length() - 4) : dataName;
        String mrdName = (base.lastIndexOf('_') > 0 ? base.substring(0, base.lastIndexOf('_')) : base) + ".mrd";
        File mrd = new File(txt.getParentFile(), mrdName);
        File html = new File(p.abstmpocxhtmname);
        try {
            String src = p.reportfilename;
            // A relative report path is resolved under the web root plus the server.mrdpath
            // setting. An absolute one is used as given.
            if (!new File(src).isAbsolute()) {
                src = p.webabspath + "/" + rp.getProperty("server.mrdpath", "") + "/" + src;
            }
            // The data folder must exist before the generator writes into it.
            RDUtil.checkingMakeDirectory(txt.getParent());
            generator = new RdFileGenarator(p, src, txt.getParent(), p.webmrdDataPath, logger,
                    p.parameters == null ? "" : p.parameters);
            // Catches an abort that arrived while the generator was being built, so no query runs.
            if (aborted) {
                return false;
            }
            // The aborted flag is checked again, so an abort arriving during generation counts as
            // failure even if _GenDataFile reports true.
            success = generator._GenDataFile(mrdName, dataName) && !aborted;
            if (!success) {
                errString = aborted ? "aborted" : generator.getErrMsg();
            }
        } catch (Throwable e) {
            logger.log(e, p.reportfilename + ": " + e.toString());
            errString = e.toString();
            success = false;
        } finally {
            // closeFile runs on every path once a generator exists, including abort and
            // exceptions.
            if (generator != null) {
                generator.closeFile();
            }
        }
        if (!success) {
            return false;
        }
        try {
            writeHtml(html, mrd, dataName);
            String webpath = p.webabspath + "/";
            // The stored result path is made relative to the web root. Backslashes are converted
            // first, so with webabspath "/web" the page "/web/out/a.htm" becomes "out/a.htm". A
            // page outside the web root keeps its full path.
            String abs = RDUtil.replace(p.abstmpocxhtmname, "\\", "/");
            p.real_create_filename = abs.startsWith(webpath) ? abs.substring(webpath.length()) : abs;
        } catch (Throwable e) {
            logger.log(e, p.abstmpocxhtmname + ": " + e.toString());
            errString = e.toString();
            success = false;
            return false;
        }
        // Mail goes out only for a non-blank recipient list, and only after the page exists,
        // because the page is one of the attachments.
        if (p.mailto != null && !p.mailto.trim().equals("")) {
            sendMail(new File[] {html, mrd, txt});
        }
        // A DM upload failure is logged and does not change the true result.
        if (RDScheduleMan.isDmServerpush()) {
            try {
                RDScheduleMan.getInstance().uploadDMItem(
                        new DMItem(String.valueOf(p.scid), p.userpath == null ? "" : p.userpath, p.purefilename, mrd, txt, html));
            } catch (Throwable e) {
                logger.log(e, "DM upload: " + e.toString());
            }
        }
        return true;
    }

    /** 결과 .mrd 와 데이터 파일을 여는 뷰어 (OCX) 페이지 */
    private void writeHtml(File html, File mrd, String dataName) throws Exception {
        // The page is declared and written in the same charset (EUC-KR unless
        // server.userdefinecharset is set), so the meta tag matches the bytes.
        String charset = RdPropertyManager.getInstance().getProperty("server.userdefinecharset", "EUC-KR");
        String dataUrl = RDUtil.transDownloadUrl(p.webmrdDataPath) + "/" + dataName;
        String mrdUrl = RDUtil.transDownloadUrl(p.webmrdDataPath) + "/" + mrd.getName();
        StringBuffer b = new StringBuffer();
        b.append("<html>\r\n<head>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=")
                .append(charset).append("\">\r\n<title>").append(p.scname).append("</title>\r\n</head>\r\n<body>\r\n");
        b.append("<object id=\"Rdviewer\" name=\"Rdviewer\" width=\"100%\" height=\"100%\" codebase=\"")
                .append(p.cabpath).append("#version=").append(p.cabversion).append("\">\r\n")
                .append("<param name=\"unicode\" value=\"").append(p.isunicodecab).append("\">\r\n</object>\r\n");
        b.append("<script language=\"JavaScript\">\r\n");
        if (p.schedule_disabletoolbar != null) {
            // Each comma-separated entry becomes one DisableToolbar call. For example, "3, 5"
            // yields DisableToolbar(3) and DisableToolbar(5).
            StringTokenizer st = new StringTokenizer(p.schedule_disabletoolbar, ",");
            while (st.hasMoreTokens()) {
                b.append("Rdviewer.DisableToolbar(").append(st.nextToken().trim()).append(");\r\n");
            }
        }
        // The viewer opens the .mrd by URL and gets the data file through the /rf option. Both
        // URLs are under the download URL of webmrdDataPath.
        b.append("Rdviewer.FileOpen(\"").append(mrdUrl).append("\", \"/rf [").append(dataUrl).append("]\");\r\n");
        b.append("</script>\r\n</body>\r\n</html>\r\n");
        RDUtil.checkingMakeDirectory(html.getParent());
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(html), charset);
        try {
            out.write(b.toString());
        } finally {
            out.close();
        }
    }

    /** send_type "url" 은 페이지 주소만, 그 밖에는 HTML, .mrd, 데이터 파일을 붙여 보낸다 */
    private void sendMail(File[] files) {
        try {
            RdMail mail = new RdMail();
            mail.setSMTP(p.smtpname, p.smtpid, p.smtppass);
            mail.setFrom(p.adminemail, p.adminemail);
            Vector to = new Vector();
            // mailto is split on semicolons and each part is trimmed. For example, "a@x; b@y"
            // gives two recipients.
            StringTokenizer st = new StringTokenizer(p.mailto, ";");
            while (st.hasMoreTokens()) {
                to.add(st.nextToken().trim());
            }
            mail.setTo(to);
            mail.setSubject(p.scname);
            String body = p.tmpocxhtmurl;
            // With a template, the body is the template text with the page URL inserted, sent as
            // HTML. Without one, the body is just the page URL as plain text.
            if (p.mailtempletename != null && !p.mailtempletename.trim().equals("")) {
                body = RdMail2.templateText(p.mailtempletename, p.tmpocxhtmurl,
                        RdPropertyManager.getInstance().getProperty("server.userdefinecharset", "EUC-KR"));
                mail.setMailContentType("html");
            }
            Vector attach = new Vector();
            // Any send_type other than "url" (case-insensitive), including null, attaches the
            // page, the .mrd and the data file, in that order.
            if (!"url".equalsIgnoreCase(p.send_type)) {
                for (int i = 0; i < files.length; i++) {
                    attach.add(files[i].getAbsolutePath());
                }
            }
            mail.setAttacheFiles(attach, body);
            mail.send();
        } catch (Throwable e) {
            logger.log(e, p.tmpocxhtmurl + Message.get("GenMrdData_sendMail_03") + e.toString());
        }
    }

    /**
     * The flag is set first. If process has not built a generator yet, the flag alone makes
     * process return false once construction ends.
     */
    public void abort() {
        aborted = true;
        if (generator != null) {
            generator.abort();
        }
    }

    /**
     * True once the data and .mrd were produced. A later page-writing failure resets it to false,
     * while mail or DM failures leave it true.
     */
    public boolean isSuccessMrdDatafile() {
        return success;
    }

    /**
     * Never returns null; an empty string means no error was recorded.
     */
    public String getErrString() {
        return errString == null ? "" : errString;
    }

    public boolean wasAbort() {
        return aborted;
    }
}
