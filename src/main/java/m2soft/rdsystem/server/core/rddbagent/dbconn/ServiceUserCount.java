/*
 * Handles a client's end-of-use notice, identified by the RDID header. It drops that client's
 * entry from SessionConManager and, on clustered or session-server agents, clears session items
 * and relays a done signal. process() ends the header before doing this work. The SESSIONID
 * parameter read by the constructor is used only on session servers.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.io.IOException;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.AliveDoneSignService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SessionConManager;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * 사용자 접속 종료를 관리 하기 위한 클래스<br>
 */
public class ServiceUserCount extends AbstractService implements AliveDoneSignService
{
	public static boolean debug = false;
	//Request parameter
	private String report_onetime_sessionid;

	public ServiceUserCount (RDOutputStream _outputStream,
		RDOutputStreamWriter _out,
		RDHttpResponse _response,
		RDHttpRequest _request,
		boolean _iencoding, boolean _oencoding, boolean _compress) throws Exception
	{
		super(_outputStream, _out, _response, _request, _iencoding, _oencoding, _compress);
		getParameter();
	}

	public void process () throws Exception
	{
		response.endHeader();
		userCount();
	}

	private void getParameter () throws Exception
	{
		report_onetime_sessionid = request.getParameter("SESSIONID");
	}

	private void userCount() throws IOException
	{
		String rdid = request.getHeader("RDID");
		// Returns before the status line, so a request without RDID gets an ended header and
		// nothing written by this class.
		if(rdid == null || rdid.equals("")) return;		//RDID가 설정되지 않았으면 교차 검증 및 Done Signal 도 보내지 않도록 한다.

		// Trims, then drops the first character; for example, a header of " X123 " becomes "123".
		rdid = rdid.trim().substring(1);
		//SessionConManager 종료
		if (SessionConManager.getInstance().isExist (rdid))
		{
			// Removal happens only when the id exists; an unknown id still goes on to the
			// done-signal step.
			SessionConManager.getInstance().removeSessionClient (rdid);
		}

		//Done Signal 전송
		if (AgentProcess.isClustering() || AgentProcess.isSessionServer())
		{
			String rdClient = request.getParameter("RDClient");
			// The parameter wins over the header, which is consulted only when the parameter is
			// null, not when it is empty.
			if(rdClient == null) rdClient = request.getHeader("RDClient");

			//SESSION을 적용받는 사용자들에 대해 세션 아이템을 완전 재거 한다.
			if(AgentProcess.isSessionServer() && report_onetime_sessionid != null)
			{
				// Pairs the one-time session id with "@"; without a SESSIONID parameter, no items
				// are destroyed.
				SessionItem item = new SessionItem(report_onetime_sessionid, "@");
				SessionServerManager.destroySessionItems(item);
			}

			// An absent RDClient also suppresses the signal.
			if(rdClient != null && !rdClient.equals("RD.ClusterClient"))		//RDClient가 RD.ClusterClient일 경우에는 메시지를 다시 보내지 않는다.
			{
				AgentProcess.sendReportDoneSignal(request.getRequestURI(), rdid);
			}
		}
		// Written on every path that gets past the RDID check, whether or not clustering applies.
		out.println("1|1008|0");
	}
}
