/*
 * Handles one request to the report server agent. It first builds the response writer, then runs a
 * fixed chain of checks: config file, L.li() with L.isValidLicense(), the GET info page, Lite
 * compression, user agent, connect key, client IP and the one-time session. Only when all of them
 * pass does it ask ServiceFactory for the RDService matching the opcode parameter and run it
 * through processSession. Every rejection writes a line of the form "0|message" and stops.
 * isValidPwKey stores the key in pwKey, and isAllowedClient and the session-server check read it
 * later, so that order must be kept.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.AliveDoneSignService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.RDService;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.resource.ErrorMessage;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.session.client.SessionItem;
import m2soft.rdsystem.servlet.filter.BitShift;
import m2soft.rdsystem.servlet.filter.SequenceSecureOutputStream;

/**
 * RD Database Agent Class
 */
public class  RDDBAgent
{

    public long    id   = 0;

    //클라이언트 접속 키
    private String pwKey =  "";

    //WAS 종류
    private static String  waskind = "";

    //client에게 정보 보내기 위한 stream
    private RDOutputStreamWriter out = null;

    /**
     * Shared singleton; processSession uses it to check the user count and to hand LimitedService
     * and AliveDoneSignService requests over for session handling.
     */
    private RDSessionManager sessionManager = null;

    private ErrorLogger errlog = RdLogManager.getInstance().getErrorLog();

    /**
     * RDDBAgent's USER_AGENT
     */
    public static final String USER_AGENT   = "ReportDesigner";

    /**
     * RDAgent connect Key
     */
    public static final String PWKEY_AGENT  = "M2-S20040515-RDAGENT";

    /**
     * RDEditor connect Key
     */
    public static final String PWKEY_EDITOR = "M2-S20040515-RDEDITOR";

    /**
     * RDViewer connect Key
     */
    public static final String PWKEY_VIEWER = "M2-S20040515-RDVIEWER";

    /**
     * RDDBAgent Constructor
     * @param rdConmanager ConnectionManager
     */
    public RDDBAgent(ConnectionManager rdConmanager)
    {
        this.sessionManager = RDSessionManager.getInstance();
    }

    /**
     * RDDBAgent Constructor
     */
    public RDDBAgent()
    {
        this.sessionManager = RDSessionManager.getInstance();
    }

    /**
     * RDService 요청들을 처리하는 메서드
     * @param o RDOutputStream
     * @param response RDHttpResponse
     * @param request RDHttpRequest
     * @param iencoding boolean isEncoding
     * @param oencoding boolean isEncoding
     * @param compress boolean isComperssion
     * @exception Throwable
     */
    public void requestService(RDOutputStream o,RDHttpResponse response,RDHttpRequest request,boolean iencoding,boolean oencoding,boolean compress) throws Throwable
    {
        try
        {
            // GET requests only ever receive the HTML info page, so they are written in UTF-8;
            // other methods use the charset parameter or the configured default.
            String charset = request.getMethod().equals("GET") ? "UTF-8" : getRequestCharset(request);

            // The writer is built before any response.endHeader() call because
            // getRDOutputStreamWriter may still need to set the SS header.
            out = getRDOutputStreamWriter(o,response,request,charset);

            //-- 설정 파일 체크
            if(!RDUtil.isExistConfigFile())
            {
                response.endHeader();
                out.println("0|"+ErrorMessage.get("00001")+" ("+RDUtil.getRDServerSetupConfig()+")");
                this.endProcess();
                return;
            }

            // When L.li() holds, L.isValidLicense() is checked before the GET branch, so even the
            // info page is refused on failure; when L.li() is false, GET still shows the page and
            // only other methods are refused further down.
            if(L.li())
            {
                //라이센스 체크 애니웨이~~
                if(!L.isValidLicense())
                {
                    response.endHeader();
                    out.println("0|"+L.getUnableServiceMsg());

                    // 에러 로그 남기기
                    errlog.log(this.getClass().getName(), "requestService()", L.getUnableServiceMsg(), 0);

                    this.endProcess();
                    return;
                }
            }

            //--request method 체크 (GET)
            if(request.getMethod().equals("GET"))
            {
                // The content type must be set before endHeader, since the header is closed right
                // after.
                response.setContentType("text/html; charset=UTF-8");
                try
                {
                    response.endHeader();
                    displayServerInfo();
                }
                catch(Throwable ex)
                {
                    errlog.log("RDDBAgent", "requestService() - GET ", ex, 0);
                    out.println(Message.get("RDDBAgent_requestService_01"));
                }
                this.endProcess();
                return;
            }

            //라이센스 Information이 없을경우
            if(!L.li())
            {
                response.endHeader();
                out.println("0|"+ErrorMessage.get("00005"));

                // 에러 로그 남기기
                errlog.log(this.getClass().getName(), "requestService()", L.getLicenseErrorMessage(), 0);

                this.endProcess();
                return;
            }

            //Lite Version에서는 압축 전송 불가
            if(compress && L.isLiteVersion())
            {
                // Reached only for non-GET requests; a request asking for compressed transfer is
                // refused when L.isLiteVersion() is true.
                response.endHeader();
                out.println("0|"+ErrorMessage.get("00200"));
                this.endProcess();
                return;
            }

            //not get method
            //-- 정보 노출을 방지(Version) 키가 등록 되어있제...
            if(!isValidUserAgent(request))
            {
                // The user agent is checked before the key, so a wrong agent gets error 00010 even
                // when the key is also wrong.
                response.endHeader();
                out.println("0|"+ErrorMessage.get("00010"));
                this.endProcess();
                return;
            }

            int opcode = 0;

            //--pwkey 체크
            if(!isValidPwKey(request))
            {
                // isValidPwKey has just stored the pwkey parameter in pwKey, even when it rejects
                // it; the IP check and session-server check below read that field.
                response.endHeader();
                out.println("0|"+ErrorMessage.get("00011"));
                this.endProcess();
                return;
            }

            //allowip check
            if(!isAllowedClient(request))
            {
                // GET requests and requests with the agent key always pass this check; editor and
                // viewer keys are filtered by the rdeditor properties.
                response.endHeader();
                out.println("0|"+ErrorMessage.get("00012"));
                this.endProcess();
                return;
            }

            //------------------------------------------------
            // opcode 변수
            //------------------------------------------------
            opcode = getOpcode(request);

            // May be null when the parameter is absent; only the session-server branch below needs
            // it.
            String sessionid = getReport_onetime_sessionid(request);

            // Only agent-key requests must present a SESSIONID when a session server is in use,
            // and it is wrapped in a SessionItem with "@" as its second argument for validation.
            if(AgentProcess.isSessionServer() && this.pwKey.equals(PWKEY_AGENT))
            {
                if(sessionid == null)
                {
                    out.println("0|"+ErrorMessage.get("00014"));
                    this.endProcess();
                    return;
                }

                //세션서버 체크
                SessionItem item = new SessionItem(sessionid,"@");
                if(!SessionServerManager.isValidSession(item))
                {
                    out.println("0|"+ErrorMessage.get("00014"));
                    this.endProcess();
                    return;
                }
            }

            //client로 부터 받은 요청을 행동 지시
            RDService service = ServiceFactory.getService(opcode, o, out, response, request, iencoding, oencoding, compress);
            // processSession returns false only after writing its own error for an exhausted user
            // count; in that case process() is skipped.
            if(processSession(request, response, service))
            {
                service.process();
            }

        }
        catch(Exception e)
        {
            // Any exception, including a missing or non-numeric opcode from getOpcode, is logged
            // at level 2 and its message sent back as "0|message" if the writer exists.
            errlog.log(this.getClass().getName(), "requestService", e, 2);
            if(out != null)
                out.println("0|"+e.getMessage());
        }
        finally
        {
            // The finally block closes the writer on every path, so a service must have written
            // all its output by the time process() returns.
            this.endProcess();
        }
    }

    /**
     * opcode를 반환한다.
     * @param request RDHttpRequest
     * @return int
     * @exception Exception
     */
    private int getOpcode(RDHttpRequest request) throws Exception
    {
        // A missing or empty opcode throws here, and a non-numeric value makes parseInt throw;
        // both reach the catch in requestService. Example: "12" gives 12.
        int ret=0;
        String strOpcode = request.getParameter("opcode");
        if(strOpcode != null && !strOpcode.equals(""))
        {
            //read request send opcode
            ret = Integer.parseInt(strOpcode);
        }
        else
        {
            throw new Exception("Not found request parameter [opcode]");
        }
        return ret;
    }

    /**
     * 디자이너 또는 뷰어에서만 접속가능하도록 체크한다.
     * @param request RDHttpRequest
     * @return isSuccess
     * @exception IOException
     */
    private boolean isAllowedClient(RDHttpRequest request) throws IOException
    {
        // Filtering applies only to non-GET requests whose key is not the agent key, which means
        // editor and viewer keys after isValidPwKey.
        if(!request.getMethod().equals("GET") && this.pwKey != null && !this.pwKey.equals(PWKEY_AGENT))
        {
            RdPropertyManager rp = RdPropertyManager.getInstance();
            String rdeditor_connectmode = rp.getProperty("rdeditor.connect","true");
            boolean rdeditor_connect = true;
            // Only a case-insensitive "false" disables connections; any other value leaves them
            // enabled.
            if(rdeditor_connectmode != null && rdeditor_connectmode.toLowerCase().equals("false"))
                rdeditor_connect = false;

            String tmp_rdeditor_connectip = rp.getProperty("rdeditor.connectip","*");
            String rdeditor_connectip=null;
            StringTokenizer ips=null;
            Vector accept_ips=null;

            // An empty connectip leaves rdeditor_connectip null, which later skips the IP check
            // just like "*".
            if(tmp_rdeditor_connectip != null && !tmp_rdeditor_connectip.equals(""))
            {
                rdeditor_connectip = tmp_rdeditor_connectip.toLowerCase();
                ips = new StringTokenizer(rdeditor_connectip,",");

                accept_ips = new Vector();
                while(ips.hasMoreTokens())
                {
                    String tmp = ips.nextToken();
                    accept_ips.add(tmp);
                }
            }

            if(!rdeditor_connect){
                return false;
            }else{
                if(rdeditor_connectip != null && !rdeditor_connectip.equals("*"))
                {
                    boolean ret = checkClientIP(request.getRemoteAddr(),accept_ips);
                    if(!ret) return false;
                }
            }
        }
        return true;
    }

    /**
     * isValidUserAgent
     * @param request RDHttpRequest
     * @return boolean
     * @exception Exception
     */
    private boolean isValidUserAgent(RDHttpRequest request) throws Exception
    {
        // The request parameter takes precedence over the HTTP header; the match is exact and
        // case-sensitive, so "reportdesigner" fails.
        String userAgent = request.getParameter("User-Agent");
        if (userAgent == null)
        {
            userAgent = request.getHeader("User-Agent");
        }
        if(userAgent != null && userAgent.equals(USER_AGENT))
        {
            return true;
        }
        return false;
    }

    /**
     * isValidPwKey
     * @param request RDHttpRequest
     * @return boolean
     * @exception Exception
     */
    private boolean isValidPwKey(RDHttpRequest request) throws Exception
    {
        this.pwKey = request.getParameter("pwkey");
        if(this.pwKey == null)
        {
            return false;
        }
        // Any one of the three connect keys is accepted; which one was sent later decides IP
        // filtering and the session-server check.
        if(!this.pwKey.equals(PWKEY_EDITOR) && !this.pwKey.equals(PWKEY_VIEWER) && !this.pwKey.equals(PWKEY_AGENT))
        {
            return false;
        }
        return true;
    }

    /**
     * charset을 반환한다.
     * @param request RDHttpRequest
     * @return String
     * @exception Exception
     */
    private String getRequestCharset(RDHttpRequest request) throws Exception
    {
        // A null or empty charset parameter falls back to the "RDUtil_CharSet" message value.
        String charset = request.getParameter("charset");
        if(charset == null || charset.equals(""))
        {
            charset = Message.get("RDUtil_CharSet");
        }
        return charset;
    }

    /**
     * RDOutputStreamWriter을 반환한다.
     * @param o RDOutputStream
     * @param response RDHttpResponse
     * @param request RDHttpRequest
     * @param charset String
     * @return RDOutputStreamWriter
     * @exception UnsupportedEncodingException
     */
    private RDOutputStreamWriter getRDOutputStreamWriter(RDOutputStream o,RDHttpResponse response, RDHttpRequest request, String charset) throws UnsupportedEncodingException
    {
        RDOutputStreamWriter out = null;
        RdPropertyManager rp = RdPropertyManager.getInstance();
        String filterOption = rp.getProperty("server.filteroption");
        SequenceSecureOutputStream filterOut = null;
        // The wrapped stream is used only when the server property is "1" and the request header
        // encsql is also "1"; otherwise output is written unwrapped.
        if(filterOption != null && filterOption.equals("1"))
        {
            String encsql = request.getHeader("encsql");
            if(encsql != null && encsql.equals("1"))
            {
                // Math.random()*10 truncates to 0..9, and %8 turns that into 0..7 (8 becomes 0, 9
                // becomes 1); 0 is replaced by 3, so the shift is always between 1 and 7.
                int left_shift = (int)((Math.random()*10))%8;
                if(left_shift == 0)
                    left_shift = 3;
                // [난수]["98"][left_shift][난수]
                String keyString = BitShift.getRandomNumberString()+"98"+left_shift+BitShift.getRandomNumberString();
                // The same key string goes to the client in the SS header and into the wrapping
                // stream; the header can only be set because the header has not been ended yet.
                filterOut = new SequenceSecureOutputStream(o, left_shift, false, keyString);
                response.setHeader("SS",keyString);
            }
        }

        if(filterOut != null)
        {
            out = new RDOutputStreamWriter(filterOut,charset);
        }
        else
        {
            out = new RDOutputStreamWriter(o,charset);
        }
        return out;
    }

    /**
     * display ServerInfomation
     * @exception Exception
     */
    private void displayServerInfo() throws Exception
    {
        // The page content comes from the master server information; only the version, run mode,
        // Unicode flag and license lines are shown.
        ServerInformation serverinfo = AgentProcess.getMasterBase().getMasterManager().getServerInfoManager().getServerInformation();

        //INDEX PAGE
        out.println("<html>");
        out.println("<head>");
        out.println("<title>M2Soft Report Designer Server</title>");
        out.println("</head>");
        out.println("<body>");

        out.println("<table>");
        out.println("<td bgcolor=#4682B4  width=600 height=2></td><tr>");
        out.println("<td bgcolor=#E6E6FA  width=600 align=center><font face=\"Verdana\" size=2>RDServer Product Information</font></td><tr>");
        out.println("<td bgcolor=#4682B4  width=600 height=2></td><tr>");
        out.println("</table><br>");
        out.println("<font face=\"Verdana\" size=2>");

        //Report Designer Server Version
        out.print("<li>Server version : "+serverinfo.getServerVersion());
        // AgentProcess.isDemon() picks the run-mode label: Daemon for a standalone server, Servlet
        // otherwise.
        if(AgentProcess.isDemon())
            out.print(" (Daemon)");
        else
            out.print(" (Servlet)");
        if(serverinfo.isUnicodeVersion())
            out.print(" - Unicode");

        out.println("</li>");

        //Server license
        if(L.li())
        {
            out.print("<li>Server license : ");

            // A licensed user count of 0 is shown as "Unlimited"; any other value is printed as a
            // number of users, for example 50 gives "50 Users".
            if(serverinfo.getLicenseUser() == 0)
                out.print("Unlimited");
            else
                out.print(serverinfo.getLicenseUser()+" Users");

            if(serverinfo.isLiteVersion())
                out.print(" (Lite)");

            if(L.IsDemo())
                out.print(" - Demo ("+L.getDemoTerm()+")");

            out.println("</li>");
        }
        else
        {
            // The first two characters of the message are dropped before it is shown in red.
            out.println("<li>Server license : <font color=#FF0033>"+L.getLicenseErrorMessage().substring(2)+"</font></li>");
        }

        out.println("</font>");

        out.println("</body>");
        out.println("</html>");

    }

    /**
     * JAVA type to RDType
     * @param javaColType int
     * @return String
     */
    public static String getRDColumnType(int javaColType)
    {
        // Maps java.sql.Types to numeric codes. Most keep their JDBC value (BIT -7, VARCHAR 12).
        // BLOB folds into -4 and CLOB into -1, while DATE, TIME and TIMESTAMP become 9, 10 and 11.
        // Any unlisted type, such as BIGINT, falls back to 1, the CHAR code.
        byte retColType = 1;
        switch (javaColType)
        {
            case Types.BIT:        retColType = -7;      break;
            case Types.TINYINT:    retColType = -6;      break;
            case Types.LONGVARBINARY:
            case Types.BLOB:       retColType = -4;      break;
            case Types.VARBINARY:  retColType = -3;      break;
            case Types.BINARY:     retColType = -2;      break;
            case Types.LONGVARCHAR:
            case Types.CLOB:       retColType = -1;      break;
            case Types.CHAR:       retColType = 1;       break;
            case Types.NUMERIC:    retColType = 2;       break;
            case Types.DECIMAL:    retColType = 3;       break;
            case Types.INTEGER:    retColType = 4;       break;
            case Types.SMALLINT:   retColType = 5;       break;
            case Types.FLOAT:      retColType = 6;       break;
            case Types.REAL:       retColType = 7;       break;
            case Types.DOUBLE:     retColType = 8;       break;
            case Types.VARCHAR:    retColType = 12;      break;
            case Types.DATE:       retColType = 9;       break;
            case Types.TIME:       retColType = 10;      break;
            case Types.TIMESTAMP:  retColType = 11;      break;
            default :retColType = 1;  break;
        }
        // valueOf is static, so the empty String instance plays no part; the code is returned as
        // decimal text, for example Types.DATE gives "9".
        return (new String().valueOf(retColType));
    }

    /**
     * 값의 ` 와 | 를 escape 하여 쓴다 (cache3.FileWriteRun).
     * @param o RDOutputStream
     * @param data String
     * @exception IOException
     */
    public void writeData(RDOutputStream o, String data) throws IOException
    {
        // Backticks must be doubled before pipes are escaped; the other way round, the backtick
        // added to "`|" would be doubled again. Example: "a|b`c" becomes "a|b``c" and then
        // "a`|b``c".
        data = RDUtil.replace(data, "`", "``");
        o.print(RDUtil.replace(data, "|", "`|"));
    }

    /**
     * WAS 종류를 설정하는 메서드
     * @param wasname String
     */
    public static void setWaskind(String wasname) { waskind = wasname; }

    /**
     * waskind(WebSphere 또는 WebLogic 또는 기타 응용프로그램)가 무엇인지 알려주는 메서드
     * @return String
     */
    public static String getWaskind() { return waskind; }

    /**
     * One Time SessionId를 반환한다.
     * @param request RDHttpRequest
     * @return String
     */
    public String getReport_onetime_sessionid(RDHttpRequest request)
    {
        // Returns null when the SESSIONID parameter is absent.
        return request.getParameter("SESSIONID");
    }

    /**
     * Output Stream Close
     */
    private void endProcess()
    {
        // Flushes before closing so buffered text is sent; any exception from close is ignored, so
        // this can be called more than once on a path.
        if(out != null)
        {
            out.flush();
            try {out.close();}catch(Exception ee){}
        }
    }

    /**
     * clinet IP Check
     * @param clientip String
     * @param accept_ips Vector
     * @return boolean
     */
    private static boolean checkClientIP(String clientip,Vector accept_ips)
    {
        // An empty list matches nothing and returns false.
        boolean ret=false;
        int inx = -1;
        Enumeration enu = accept_ips.elements();
        while(enu.hasMoreElements())
        {
            String check_ip = (String)enu.nextElement();
            inx = check_ip.lastIndexOf("*");
            if(inx != -1 && clientip.startsWith(check_ip.substring(0,inx)))
            {
                ret = true;
                break;
            }
            if(clientip.equals(check_ip))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Process Session
     * @param request RDHttpRequest
     * @param response RDHttpResponse
     * @param service RDService
     * @return boolean
     * @exception Exception
     */
    protected boolean processSession(RDHttpRequest request, RDHttpResponse response, RDService service) throws Exception
    {
        // The user count is checked only for LimitedService; on failure the error is written and
        // the writer closed here, so requestService must not run the service.
        if(service instanceof LimitedService) {
            if(!this.sessionManager.checkUserCount()) {
                out.println("0|"+ErrorMessage.get("00013"));
                this.endProcess();
                return false;
            }
        }
        // Only these two service kinds go through the session manager; any other service skips it
        // and processSession returns true.
        if(service instanceof LimitedService || service instanceof AliveDoneSignService) {
            this.sessionManager.process(request, response, service);
        }
        return true;

    }


}
