/*
 * Serves web service designer and fetch requests through a WebServiceBridge that the constructor
 * sets as the plugin. Every request except the service list first checks, through isUnit, that the
 * service exists and lists the requested RD method. If the check fails, an error line is written
 * and the base method is skipped. Exceptions in these methods are logged and turned into an error
 * line instead of propagating.
 */
package m2soft.rdsystem.server.core.plugin;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.webservicebridge.WebServiceBridge;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * 웹서비스 요청(ServiceWebservice*)을 WebServiceBridge 플러그인으로 처리한다. 출력 형식은 PluginMiddleWare 와 같다.
 * 서비스가 없으면 0|00046, 메소드(rdmethod)가 없으면 0|00050, 그 밖의 오류는 0|메시지.
 */
public class WebServicePluginMiddleWare extends PluginMiddleWare {

	public WebServicePluginMiddleWare(RDOutputStreamWriter out) {
		super(out);
		// Setting plugin here makes isExistPlugin true, and loadPlugin then leaves it unchanged.
		plugin = new WebServiceBridge();
	}

	private WebServiceBridge bridge() {
		return (WebServiceBridge) plugin;
	}

	public void getServcieList() throws Exception {
		// Uses the base reply format. Unlike the other requests, exceptions here are not caught.
		getEJBList();
	}

	public void getServiceMethod(String serviceName) throws Exception {
		try {
			ServiceUnitInfo[] units = bridge().getServiceUnit(serviceName);
			if (units == null) {
				out.println("0|" + ErrorMessage.get("00046") + " - " + serviceName);
				return;
			}
			// Both passes skip null entries, so the count line matches the number of method lines
			// that follow.
			int count = 0;
			for (int i = 0; i < units.length; i++) {
				if (units[i] != null) count++;
			}
			out.println("1|1008|0");
			out.println(count);
			for (int i = 0; i < units.length; i++) {
				if (units[i] != null)
					out.println(units[i].getMethodName() + "|" + units[i].getRDMethodName() + "|" + units[i].getReturnType());
			}
		} catch (Exception e) {
			error("getServiceMethod(" + serviceName + ")", e);
		}
	}

	public void getServiceMethodParamInfo(String serviceName, String method, String rdmethod) throws Exception {
		try {
			// rdmethod must equal a unit's RD method name exactly, while method is only passed
			// through.
			if (isUnit(serviceName, rdmethod)) getEJBMethodParamInfo(serviceName, method, rdmethod);
		} catch (Exception e) {
			error("getServiceMethodParamInfo(" + serviceName + ":" + rdmethod + ")", e);
		}
	}

	public void getSelectServiceMethodInfo(String serviceName, String method, String rdmethod, String[] values)
			throws Exception {
		try {
			if (isUnit(serviceName, rdmethod)) getSelectEJBMethodInfo(serviceName, method, rdmethod, values);
		} catch (Exception e) {
			error("getSelectServiceMethodInfo(" + serviceName + ":" + rdmethod + ")", e);
		}
	}

	public void getServiceMethodFetch(String serviceName, String method, String rdmethod, String[] values)
			throws Exception {
		try {
			if (isUnit(serviceName, rdmethod)) getEJBMethodFetch(serviceName, method, rdmethod, values);
		} catch (Exception e) {
			error("getServiceMethodFetch(" + serviceName + ":" + rdmethod + ")", e);
		}
	}

	/** 서비스와 그 메소드가 있으면 true, 없으면 오류를 쓰고 false */
	private boolean isUnit(String serviceName, String rdmethod) throws Exception {
		ServiceUnitInfo[] units = bridge().getServiceUnit(serviceName);
		if (units == null) {
			out.println("0|" + ErrorMessage.get("00046") + " - " + serviceName + ":" + rdmethod);
			return false;
		}
		for (int i = 0; i < units.length; i++) {
			// With units a(int) and a(String), rdmethod a(String) passes, but plain a fails with
			// the 00050 line.
			if (units[i] != null && units[i].getRDMethodName().equals(rdmethod)) return true;
		}
		out.println("0|" + ErrorMessage.get("00050") + " - " + serviceName + ":" + rdmethod);
		return false;
	}

	private void error(String where, Exception e) {
		RdLog.Log(getClass().getName(), where, e, 0);
		// The reply carries only the exception message, so a message-less exception gives 0|null.
		out.println("0|" + e.getMessage());
	}
}
