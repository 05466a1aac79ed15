/*
 * Checks a login name and password against one of several user stores and reports the outcome as
 * session attributes, a redirect script, an HTML error fragment or a role name. The no-argument
 * getAuthentication depends on the setters being called first. It reads a lite property store or a
 * database user query, stores "sc.user" and "sc.group" in the session, and writes a redirect to
 * JMainFrame.jsp. The three-argument getAuthentication resolves the service from server properties
 * and checks either the database or the role.dll user store. It returns "Administrator" or
 * "Users", or throws AuthException carrying the failure text. getRoleDllAuthentication runs the
 * role store check alone.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.role.ReportSecurityManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.role.Users;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.LiteUserPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.properties.AuthException;
import m2soft.rdsystem.server.security.MD5Password;

/**
 * Fields hold per-login state: the no-argument getAuthentication reads servicename, userName,
 * userPass, request and writer, so setServicename, setName, setPass, setRequest and setWriter must
 * run before it.
 */
public class BeansAuthentication
{
    private String servicename;

    private String userName;

    private String userPass;

    private JspWriter writer;

    private HttpServletRequest request;

    /**
     * Starts null, so both session getters return null until setSession is called or a successful
     * login replaces it via request.getSession(true).
     */
    private HttpSession session = null;

    public BeansAuthentication()
    {

    }

    public void setWriter(JspWriter writer) {

        this.writer=writer;
    }

    public void setServicename(String servicename)
    {
        this.servicename=servicename;
    }
    public void setName(String userid)
    {
        // Trimming lets " bob " match a stored "bob"; a null argument leaves any earlier value in
        // place.
        if(userid!=null) this.userName=userid.trim();

    }

    public void setPass(String pass)
    {
        // A null argument leaves any earlier value in place; in the database path the stored
        // password is trimmed too before the comparison.
        if(pass!=null) this.userPass=pass.trim();

    }

    public void setSession(HttpSession session)
    {
        this.session=session;
    }

    public void setRequest(HttpServletRequest request)
    {
        this.request=request;
    }

    public String getSessionUser()  throws IllegalStateException{
        // HttpSession.getValue throws IllegalStateException on an invalidated session, which is
        // why the method declares it.
        if(session!=null) {
            return (String)session.getValue("sc.user");
        }
        return null;

    }

    public String getSessionUserGroup()  throws IllegalStateException{
        if(session!=null) {
            return (String)session.getValue("sc.group");
        }
        return null;

    }

    /**
     * On success it writes the redirect script and returns null; on a rejected login it returns an
     * HTML error fragment; SQL errors are written straight to the writer.
     */
    public String getAuthentication() throws Exception
    {
        String userQuery = Message.get("BeansAuthentication_getAuthentication_01");

        String dbuserpass = null;

        String dbuser = null;

        String dbusergroup = null;

        String resultString = null;

        // Set only when an SQL error message looks like a lost connection, so the finally block
        // calls disconnect(true) instead of the plain disconnect.
        boolean doclose = false;

        // Lite mode checks against a single user and password from LiteUserPropertyManager, has no
        // group, and leaves dbusergroup null, so "sc.group" is stored as null.
        if(L.isLiteVersion())
        {
            try{
                LiteUserPropertyManager liteProps = LiteUserPropertyManager.getInstance();

                dbuser = liteProps.getStr("user");

                dbuserpass = liteProps.getStr("password");

                if(dbuser.equals(userName))
                {
                    if(dbuserpass != null && dbuserpass.equals(userPass))
                    {
                        // getSession(true) creates a session when none exists and replaces
                        // whatever setSession supplied.
                        session = request.getSession(true);

                        if(session != null)
                        {
                            session.putValue("sc.user", dbuser);

                            session.putValue("sc.group", dbusergroup);

                            // Success is signalled only by this script; resultString stays null.
                            writer.println("<script>window.location='JMainFrame.jsp';</script>");
                        }
                    }
                    else
                    {
                        resultString = "<center><font color=red>"+Message.get("login_01");
                    }
                }
                else
                {
                    // The message starts with the typed name, e.g. "bob" followed by the login_03
                    // text.
                    resultString ="<center><font color=red>"+userName+Message.get("login_03");
                }

            }catch(Exception e){}

        }
        else
        {
            // A fresh agent per call; the finally block below always disconnects it.
            RdmrdDBAgent agent = new RdmrdDBAgent(servicename,RdLogManager.getInstance().getScheduleLog());

            RDJDBCHelper userhelper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);

            try
            {
                if(userhelper != null)
                {
                    // The query takes the login name as its only parameter and yields user,
                    // password and group in columns 1 to 3.
                    userhelper.select(userQuery);

                    userhelper.setString(1,userName);

                    userhelper.execute();

                    // Only the first returned row is examined.
                    if(userhelper.next())
                    {
                        dbuser = userhelper.getString(1);

                        dbuserpass = userhelper.getString(2);

                        dbusergroup = userhelper.getString(3);

                        if(dbuserpass != null) dbuserpass = dbuserpass.trim();

                        if(dbuser != null) dbuser = dbuser.trim();

                        // Even though the query selected by name, the trimmed stored name must
                        // still equal userName exactly, including case.
                        if(dbuser.equals(userName))
                        {
                            if(dbuserpass != null && dbuserpass.equals(userPass))
                            {
                                session = request.getSession(true);

                                if(session != null)
                                {
                                    session.putValue("sc.user", dbuser);

                                    session.putValue("sc.group", dbusergroup);

                                    writer.println("<script>window.location='JMainFrame.jsp';</script>");
                                }
                            }
                            else
                            {
                                resultString = "<center><font color=red>"+Message.get("login_01");
                            }
                        }
                        else
                        {
                            resultString ="<center><font color=red>"+userName+Message.get("login_03");
                        }
                    }
                    else
                    {
                        resultString ="<center><font color=red>" +userName + Message.get("login_03");
                    }
                }
                else
                {
                    resultString =Message.get("BeansAuthentication_getAuthentication_02");
                }
            }
            catch (SQLException e)
            {
                // These vendor error codes, or a message containing any of entries 03 to 07, are
                // handled as a missing user table rather than as a general failure.
                if(e.getErrorCode() == 208 || e.getErrorCode() == 942 || e.getErrorCode() == 1146
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_03"))!= -1
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_04"))!= -1
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_05"))!= -1
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_06"))!= -1
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_07"))!= -1)
                {

                    // When table creation is enabled, statements 08 and 09 run in order on the
                    // same helper, and the redirect is written without any session attribute being
                    // set.
                    if (Message.getCreatetable().toLowerCase().equals("true"))
                    {
                        userhelper.select(Message.get("BeansAuthentication_getAuthentication_08"));

                        userhelper.executeUpdate();

                        userhelper.select(Message.get("BeansAuthentication_getAuthentication_09"));

                        userhelper.executeUpdate();

                        writer.println("<script>window.location='JMainFrame.jsp';</script>");

                    }
                    else   writer.println(Message.get("BeansAuthentication_getAuthentication_10"));
                }
                else
                {   String errmsg = e.getMessage().toLowerCase();

                    // Matching is a lowercase substring test on the exact words "connection",
                    // "broken" and "scoket".
                    if(errmsg.indexOf("connection") != -1 || errmsg.indexOf("broken") != -1 || errmsg.indexOf("scoket") != -1)
                        doclose = true;

                    // Both the message and the full stack trace are written into the page.
                    writer.println(e.getMessage());

                    writer.println(RDUtil.getStackTraceAsString(e));
                }
            }

            finally
            {
                // The helper is closed before its agent disconnects.
                if(userhelper != null)
                    userhelper.close();
                if(doclose)
                    agent.disconnect(doclose);
                else
                    agent.disconnect();
            }
        }
        return resultString;
    }

    /**
     * Returns "Administrator" or "Users"; every other outcome, including a loginType other than
     * "db" or "role.dll" (which leaves ""), ends in AuthException carrying resultString.
     */
    public String getAuthentication(String user,String password,String loginType) throws PropertiesException, Exception
    {

        // Overwrites the fields that the setters otherwise fill.
        userName = user;
        userPass = password;

        String userQuery = Message.get("BeansAuthentication_getAuthentication_01");

        String dbuserpass = null;

        String dbuser = null;

        String dbusergroup = null;

        String resultString = "";

        String checkUrl = null;
        boolean doclose = false;

        RdPropertyManager rp = RdPropertyManager.getInstance();

        // A missing server.webpath is taken to mean the properties are not loaded yet, so
        // decodeInstance reloads them and the instance is fetched again.
        if(rp.getProperty("server.webpath") == null){
            RdPropertyManager.decodeInstance();
            rp = RdPropertyManager.getInstance();
        }

        // Replaces any servicename set earlier; defaults to "" when the property is absent.
        servicename=rp.getProperty("server.servicename", "");

        String usewaspool = rp.getProperty("server.usewaspool", null);

        // This static switch affects every later RdmrdDBAgent; nothing here ever sets it back to
        // false.
        if(usewaspool != null && usewaspool.toLowerCase().equals("true")){
            RdmrdDBAgent.setUseWasPool(true);
        }

        DbPropertyManager dp = null;
        dp = DbPropertyManager.getInstance();

        String wasPoolNames = dp.getProperty("waspools", "");

        // With no URL for the service, the name counts as found if it appears in the
        // whitespace-separated waspools list: "poolA poolB" with service "poolB" gives checkUrl
        // "poolB".
        checkUrl =   dp.getProperty(servicename+".url", null);
        if(checkUrl == null && wasPoolNames != null){

            StringTokenizer pools = new StringTokenizer(wasPoolNames);

            while(pools.hasMoreElements()){
                if(((String)pools.nextElement()).equals(servicename)){
                    checkUrl = servicename;
                    break;
                }
            }
        }


        if(loginType.equals("db")){


            RdmrdDBAgent agent = new RdmrdDBAgent(servicename,RdLogManager.getInstance().getScheduleLog());
            RDJDBCHelper userhelper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);

            try
            {

                if(userhelper != null)
                {
                    userhelper.select(userQuery);

                    userhelper.setString(1,userName);

                    userhelper.execute();

                    // Default failure text, kept when no row has a matching name.
                    resultString = Message.get("BeansAuthentication_getAuthentication_21");

                    // Every row is scanned; null columns become "" so the comparisons below cannot
                    // hit null.
                    while(userhelper.next())
                    {

                        dbuser = userhelper.getString(1);

                        dbuserpass = userhelper.getString(2);

                        dbusergroup = userhelper.getString(3);

                        if(dbuserpass != null){

                            dbuserpass = dbuserpass.trim();

                        }else{

                            dbuserpass = "";
                        }

                        if(dbuser != null){

                            dbuser = dbuser.trim();

                        }else{

                            dbuser = "";
                        }

                        // A name match with a wrong password records message 22 and keeps
                        // scanning, so a later row with the same name and the right password still
                        // succeeds.
                        if(dbuser.equals(user)){

                            if(dbuserpass.equals(password)){

                                resultString = "ok";

                                break;
                            }else{

                                resultString = Message.get("BeansAuthentication_getAuthentication_22");
                            }
                        }
                    }

                    // On success the result becomes that row's group, which must be exactly
                    // "Administrator" or "Users" to pass the final check; a group such as
                    // "Managers" is thrown as AuthException("Managers").
                    if(resultString.equals("ok")){

                        resultString = dbusergroup;

                    }else{

                        // Prefixes the name to the failure text, e.g. "bob" followed by the
                        // message 21 or 22 text.
                        resultString = user + resultString;
                    }
                }
            }
            catch (SQLException e)
            {
                // Uses the same missing-table detection as the no-argument method.
                if(e.getErrorCode() == 208 || e.getErrorCode() == 942 || e.getErrorCode() == 1146
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_03"))!= -1
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_04"))!= -1
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_05"))!= -1
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_06"))!= -1
                    ||e.getMessage().indexOf(Message.get("BeansAuthentication_getAuthentication_07"))!= -1)
                {

                    // Statements 08 and 09 run only when table creation is enabled.
                    if (Message.getCreatetable().toLowerCase().equals("true"))
                    {

                        userhelper.select(Message.get("BeansAuthentication_getAuthentication_08"));

                        userhelper.executeUpdate();

                        userhelper.select(Message.get("BeansAuthentication_getAuthentication_09"));

                        userhelper.executeUpdate();

                        System.out.println("scuser table create 완료!");
                    }

                    // missing user table: first login is let in as administrator
                    resultString = "Administrator";

                }
                else
                {   String errmsg = e.getMessage().toLowerCase();

                    // Other SQL errors only mark the connection for a hard disconnect;
                    // resultString keeps its current failure text, so the final check throws.
                    if(errmsg.indexOf("connection") != -1 || errmsg.indexOf("broken") != -1 || errmsg.indexOf("scoket") != -1)
                        doclose = true;
                }
            }
            catch (Exception e){

                // Non-SQL failures are printed, and the unchanged resultString later becomes the
                // AuthException message.
                e.printStackTrace();

            }
            finally
            {
                if(userhelper != null)
                    userhelper.close();
                if(doclose)
                    agent.disconnect(doclose);
                else
                    agent.disconnect();
            }

        }else if(loginType.equals("role.dll")){

            // Default failure when no id in the store equals the given name.
            resultString = user + Message.get("BeansAuthentication_getAuthentication_21");

            ReportSecurityManagerImpl reportSecurityManagerImpl = new ReportSecurityManagerImpl();

            try{

                String[] temp = null;

                // An empty id list means the store has no users yet, which triggers the bootstrap
                // branch below.
                temp = reportSecurityManagerImpl.getUserIds();

                if(temp.length >=1){

                    for(int i = 0 ; i <= temp.length-1 ; i++ ){

                        if(user.equals(temp[i])){

                            // MD5Password.equals checks the typed password against the value
                            // stored for that id.
                            if(MD5Password.equals(password, reportSecurityManagerImpl.getUserPassword(temp[i]))){

                                resultString = reportSecurityManagerImpl.getUserGroup(temp[i]);

                                // Any group other than "Administrator" is reported as "Users", so
                                // this branch always passes the final check on success.
                                if(!resultString.equals("Administrator"))
                                {
                                    resultString = "Users";
                                }

                                break;
                            }else{
                                // Stops at the first id equal to the name, so a duplicate id later
                                // in the list is never tried.
                                resultString = user + Message.get("BeansAuthentication_getAuthentication_22");
                                break;
                            }
                        }
                    }

                }else{

                    try{

                        // Bootstraps an empty store with an admin account (password admin) in the
                        // Administrator group and grants that role to this login.
                        new Users().addUser("admin", "admin", "Administrator", "");

                        resultString = "Administrator";

                    }
                    catch(Exception _e){
                        RdLog.Log(getClass().getName(), "getAuthentication", _e, 0);
                        _e.printStackTrace();

                        // The exception text becomes the AuthException message at the final check.
                        resultString = _e.toString();

                    }
                }

            }catch(Exception e){

                // Store failures leave the earlier failure text in place, so the login is
                // rejected.
                RdLog.Log(getClass().getName(), "getAuthentication", e, 0);
                e.printStackTrace();

            }
        }

        // The single exit gate: only the two role names are returned, and anything else is thrown
        // as the AuthException message.
        if(!resultString.equals("Administrator") && !resultString.equals("Users")){

            AuthException authException = new AuthException(resultString);

            throw authException;

        }else{

                return resultString; 
        }
    }

    /**
     * Performs the same role store check as the "role.dll" branch, without loading properties, and
     * with the same return-or-throw contract.
     */
    public String getRoleDllAuthentication(String user,String password) throws Exception{

        String resultString = "";

        resultString = user + Message.get("BeansAuthentication_getAuthentication_21");

        ReportSecurityManagerImpl reportSecurityManagerImpl = new ReportSecurityManagerImpl();

        try{

            String[] temp = null;

            temp = reportSecurityManagerImpl.getUserIds();

            if(temp.length >=1){

                for(int i = 0 ; i <= temp.length-1 ; i++ ){

                    if(user.equals(temp[i])){

                        if(MD5Password.equals(password, reportSecurityManagerImpl.getUserPassword(temp[i]))){

                            resultString = reportSecurityManagerImpl.getUserGroup(temp[i]);

                            if(!resultString.equals("Administrator"))
                            {
                                resultString = "Users";
                            }

                            break;
                        }else{
                            resultString = user + Message.get("BeansAuthentication_getAuthentication_22");
                            break;
                        }
                    }
                }

            }else{

                try{

                    new Users().addUser("admin", "admin", "Administrator", "");

                    resultString = "Administrator";

                }catch(Exception _e){

                    RdLog.Log(getClass().getName(), "getAuthentication", _e, 0);
                    // Unlike the branch above, the bootstrap failure is logged but not printed.
                    resultString = _e.toString();

                }
            }

        }catch(Exception e){
            RdLog.Log(getClass().getName(), "getAuthentication", e, 0);
            e.printStackTrace();
        }
        // A role name is returned; a failure text or an exception string is thrown as
        // AuthException.
        if(!resultString.equals("Users") && !resultString.equals("Administrator")){

            AuthException authException = new AuthException(resultString);

            throw authException;

        }else{
            return resultString;
        }

    }

}
