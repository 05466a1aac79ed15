/*
 * Collects server path, mail, pool and language settings through setters, then writes them to
 * envfilename as a java.util.Properties file when getExcutesave is called. Every setter ignores
 * null, so a field keeps its default. Most defaults are empty strings, while fileseparator and
 * viewerexepath come from Message entries. The key names written include server.webpath,
 * server.servicename and server.usewaspool, which BeansAuthentication reads through
 * RdPropertyManager.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import m2soft.rdsystem.server.core.install.Message;

public class BeansSaveEnvfile
{
    private String envfilename = "";

    private String webpath = "";

    private String mrdpath = "";

    private String datapath = "";

    private String cabpath = "";

    private String cabversion = "";

    private String ocxhtmpath = "";

    private String smtpname = "";

    private String adminemail = "";

    private String serverip = "";

    private String servicename = "";

    private String mailtemplete = "";

    private String fileseparator;

    private String viewerexepath;

    private String usewaspool;

    private String language = "";

    public BeansSaveEnvfile()
    {

        // A later non-null setFileseparator or setViewerexepath call replaces these defaults.
        this.fileseparator = Message.get("BeansSaveEnvfile_BeansSaveEnvfile_01");

        this.viewerexepath = Message.get("BeansSaveEnvfile_BeansSaveEnvfile_02");

        this.usewaspool = "";
    }

    /**
     * Must name a writable path before getExcutesave runs; if it is left empty, opening the stream
     * fails.
     */
    public void setEnvfilename(String envfilename)
    {
        if(envfilename != null)this.envfilename = envfilename;
    }

    public String getEnvfilename()
    {
        return this.envfilename;
    }

    public void setWebpath(String webpath)
    {
        if(webpath != null)this.webpath = webpath;
    }

    public void setMrdpath(String mrdpath)
    {
        if(mrdpath != null)this.mrdpath = mrdpath;
    }

    public void setDatapath(String datapath)
    {
        if(datapath != null)this.datapath = datapath;
    }

    public void setCabpath(String cabpath)
    {
        if(cabpath != null)this.cabpath = cabpath;
    }

    public void setCabversion(String cabversion)
    {
        if(cabversion != null)this.cabversion = cabversion;
    }

    public void setOcxhtmpath(String ocxhtmpath)
    {
        if(ocxhtmpath != null)this.ocxhtmpath = ocxhtmpath;
    }

    public void setSmtpname(String smtpname)
    {
        if(smtpname != null)this.smtpname = smtpname;
    }

    public void setAdminemail(String adminemail)
    {
        if(adminemail != null)this.adminemail = adminemail;
    }

    public void setServerip(String serverip)
    {
        if(serverip != null)this.serverip = serverip;
    }

    public void setServicename(String servicename)
    {
        if(servicename != null)this.servicename = servicename;
    }

    public void setUsewaspool(String usewaspool)
    {
        if(usewaspool != null)this.usewaspool = usewaspool;
    }

    public void setMailtemplete(String mailtemplete)
    {
        if(mailtemplete != null)this.mailtemplete = mailtemplete;
    }

    public void setFileseparator(String fileseparator)
    {
        if(fileseparator != null)this.fileseparator = fileseparator;
    }

    public void setViewerexepath(String viewerexepath)
    {
        if(viewerexepath != null)this.viewerexepath = viewerexepath;
    }

    public void setLanguage(String language)
    {
        if(language != null)this.language = language;
    }

    /**
     * Replaces the whole file rather than merging into it, writing all fifteen keys with each
     * field's current value. Properties.store first writes a "#ServerPathConfigure" comment and a
     * timestamp line, then escapes special characters and encodes in ISO 8859-1.
     */
    public void getExcutesave()
    {
        FileOutputStream fos;

        BufferedOutputStream bos = null;

        try
        {
            fos = new FileOutputStream(envfilename);

            bos = new BufferedOutputStream(fos);

            Properties envp = new Properties();

            envp.setProperty("server.webpath",webpath);

            envp.setProperty("server.mrdpath",mrdpath);

            envp.setProperty("server.datapath",datapath);

            envp.setProperty("server.cabpath",cabpath);

            envp.setProperty("server.cabversion",cabversion);

            envp.setProperty("server.ocxhtmpath",ocxhtmpath);

            envp.setProperty("server.smtpname",smtpname);

            envp.setProperty("server.adminemail",adminemail);

            envp.setProperty("server.serverip",serverip);

            envp.setProperty("server.servicename",servicename);

            envp.setProperty("server.usewaspool",usewaspool);

            envp.setProperty("server.mailtemplete",mailtemplete);

            envp.setProperty("file.separator",fileseparator);

            envp.setProperty("file.viewerexepath",viewerexepath);

            envp.setProperty("server.language",language);

            // The buffered bytes reach the file only when bos is closed in the finally block.
            envp.store(bos,"ServerPathConfigure");

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure is rethrown unchecked so the caller sees it; the finally block still
            // runs first.
            throw new RuntimeException(e);
        }finally{

            try{

                // If opening the file failed, bos is still null. The resulting
                // NullPointerException from close is caught and printed here.
                bos.close();

            }catch(Exception ee){
                ee.printStackTrace();
            }
        }
    }
}
