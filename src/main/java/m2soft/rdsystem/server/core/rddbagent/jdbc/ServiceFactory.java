/*
 * Turns a numeric opcode from a client request into the RDService that will handle it. Each opcode
 * that has its own case builds its service class with the same streams, request, response and
 * encoding and compression flags. Three inclusive opcode ranges get the AgentService wrapper
 * instead, and every other opcode throws. When AgentService runs, it first ends the response
 * header and then passes control, by opcode range, to one of four agent classes. The compress flag
 * is not passed on to the wrapper.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.RDService;
import m2soft.rdsystem.server.core.rddbagent.cert.ServiceBcqreGetMrdData;
import m2soft.rdsystem.server.core.rddbagent.cert.ServiceMarkanyGetMrdData;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceColumnInfo;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceFetch;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSpParamInfo;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSpSelectedInfo;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSubFetch;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceTable;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceUpdate;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceUserCount;
import m2soft.rdsystem.server.core.rddbagent.dongbu.ServicePrinterList;
import m2soft.rdsystem.server.core.rddbagent.dongbu.ServiceSignImage;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbFetch;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbList;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbMethodList;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbMethodParamInfo;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbSelectInfo;
import m2soft.rdsystem.server.core.rddbagent.nonghyup.RDNHAgent;
import m2soft.rdsystem.server.core.rddbagent.sap.RDSAPAgent;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ProFrameDBIOService;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ProFrameService;
import m2soft.rdsystem.server.log.report.ServiceReportLog;
import m2soft.rdsystem.server.webservice.ServiceWebserviceFetch;
import m2soft.rdsystem.server.webservice.ServiceWebserviceList;
import m2soft.rdsystem.server.webservice.ServiceWebserviceMethodList;
import m2soft.rdsystem.server.webservice.ServiceWebserviceMethodParamInfo;
import m2soft.rdsystem.server.webservice.ServiceWebserviceSelectInfo;

/**
 * 클라이언트 요청의 opcode 로 처리할 서비스를 만든다.
 * RDService 가 아닌 에이전트(농협, SAP, ProFrame)는 헤더를 끝낸 뒤 그 에이전트를 부르는 래퍼로 준다.
 */
public class ServiceFactory {
	public static boolean debug = false;

	public static RDService getService(int opcode, RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request,
			boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		// The explicit cases are checked before the ranges. None of the current codes falls inside
		// a range, so adding a case inside one would take that opcode away from the wrapper.
		switch (opcode) {
		case 99: return new ServiceUserCount(o, out, response, request, iencoding, oencoding, compress);
		case 101: return new ServiceTable(o, out, response, request, iencoding, oencoding, compress);
		case 103: return new ServiceColumnInfo(o, out, response, request, iencoding, oencoding, compress);
		case 106: return new ServiceFetch(o, out, response, request, iencoding, oencoding, compress);
		case 108: return new ServiceSubFetch(o, out, response, request, iencoding, oencoding, compress);
		case 110: return new ServiceSpParamInfo(o, out, response, request, iencoding, oencoding, compress);
		case 111: return new ServiceSpSelectedInfo(o, out, response, request, iencoding, oencoding, compress);
		case 113: return new ServiceUpdate(o, out, response, request, iencoding, oencoding, compress);
		case 120: return new ServiceReportLog(o, out, response, request, iencoding, oencoding, compress);
		case 170: return new ServiceBcqreGetMrdData(o, out, response, request, iencoding, oencoding, compress);
		case 171: return new ServiceMarkanyGetMrdData(o, out, response, request, iencoding, oencoding, compress);
		case 500: return new ServiceEjbList(o, out, response, request, iencoding, oencoding, compress);
		case 501: return new ServiceEjbMethodList(o, out, response, request, iencoding, oencoding, compress);
		case 502: return new ServiceEjbMethodParamInfo(o, out, response, request, iencoding, oencoding, compress);
		case 503: return new ServiceEjbSelectInfo(o, out, response, request, iencoding, oencoding, compress);
		case 504: return new ServiceEjbFetch(o, out, response, request, iencoding, oencoding, compress);
		case 600: return new ServiceWebserviceList(o, out, response, request, iencoding, oencoding, compress);
		case 601: return new ServiceWebserviceMethodList(o, out, response, request, iencoding, oencoding, compress);
		case 602: return new ServiceWebserviceMethodParamInfo(o, out, response, request, iencoding, oencoding, compress);
		case 603: return new ServiceWebserviceSelectInfo(o, out, response, request, iencoding, oencoding, compress);
		case 604: return new ServiceWebserviceFetch(o, out, response, request, iencoding, oencoding, compress);
		case 700: return new ServicePrinterList(o, out, response, request, iencoding, oencoding, compress);
		case 701: return new ServiceSignImage(o, out, response, request, iencoding, oencoding, compress);
		}
		// The bounds are inclusive, so 164, 306 and 408 use the wrapper, while 165, 307 and 409
		// reach the "Unknown opcode" exception.
		if ((opcode >= 162 && opcode <= 164) || (opcode >= 300 && opcode <= 306) || (opcode >= 400 && opcode <= 408))
			return new AgentService(opcode, o, out, response, request, iencoding, oencoding);
		throw new Exception("Unknown opcode [" + opcode + "]");
	}

	/** RDService 가 아닌 에이전트의 래퍼 */
	static class AgentService implements RDService {
		private int opcode;
		private RDOutputStream o;
		private RDOutputStreamWriter out;
		private RDHttpResponse response;
		private RDHttpRequest request;
		private boolean iencoding, oencoding;

		AgentService(int opcode, RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding) {
			this.opcode = opcode;
			this.o = o;
			this.out = out;
			this.response = response;
			this.request = request;
			this.iencoding = iencoding;
			this.oencoding = oencoding;
		}

		public void process() throws Exception {
			// The header is ended before dispatch, so it is finished even when the agent later
			// fails.
			response.endHeader();
			try {
				// Dispatch by range: below 300 and below 400, an agent is constructed and
				// discarded, so its work runs in its constructor; the opcode-300 range gets the
				// writer out rather than the stream o. Opcodes 400 to 403 go to
				// ProFrameDBIOService and 404 to 408 go to ProFrameService, each with the opcode.
				// For example, 403 uses the first class and 404 the second.
				if (opcode < 300) new RDNHAgent(o, response, request, iencoding, oencoding);
				else if (opcode < 400) new RDSAPAgent(out, response, request, iencoding, oencoding);
				else if (opcode < 404) new ProFrameDBIOService(o, out, response, request).process(opcode);
				else new ProFrameService(o, out, response, request).process(opcode);
			} catch (Exception e) {
				// Checked and runtime exceptions pass through unchanged.
				throw e;
			} catch (Throwable t) {
				// Errors and other Throwables are wrapped because process() declares only
				// Exception; the original is kept as the cause and its toString as the message.
				throw new Exception(t.toString(), t);
			}
		}
	}
}
