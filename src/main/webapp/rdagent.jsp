<%@ page session="false" trimDirectiveWhitespaces="true"
    import="m2soft.rdsystem.server.RDServletRequest, m2soft.rdsystem.server.RDServletResponse,
            m2soft.rdsystem.server.core.rddbagent.AgentProcess, m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent,
            m2soft.rdsystem.server.core.rddbagent.util.RDUtil, m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager" %>
<%!
    /* RDServer in a web application server (WAS mode). The build writes the home's path below;
       an update rewrites it (UtilFile.saveRdAgentConfigPath). */
    private AgentProcess agent = null;

    /** one AgentProcess for the web application, made on first use */
    private synchronized void start(ServletContext application) {
        if (agent != null)
            return;
        RDUtil.setRDServerSetupConfigDir("${project.build.directory}/RDServer");
        String usewaspool = RdPropertyManager.getInstance().getProperty("server.usewaspool", "false");
        agent = new AgentProcess(application, usewaspool.equalsIgnoreCase("true"), false, true, 8089);
        agent.init();
    }

    /** the application stops */
    public synchronized void jspDestroy() {
        if (agent != null)
            agent.destroy();
        agent = null;
    }
%>
<%
    start(application);
    RDServletResponse r = new RDServletResponse(response);
    new RDDBAgent(AgentProcess.getConnectionManager()).requestService(r.getOutputStream(), r, new RDServletRequest(request), false, false, false);
%>
