package m2soft.rdsystem.server.log.report;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.log.report.file.ReportLogFileWriter;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;

/**
 * 리포트 로그: 뷰어의 보고서 요청 하나를 한 건으로 모아 ReportLogWriter 에 기록한다.
 * 기록 방법은 File 만 있다 (log.reportlogmethod 가 DB 여도 파일에 쓴다).
 */
public class ReportLogManager {

	/** 한 건으로 남기는 요청 값들 (파라미터, 없으면 헤더) */
	static final String[] KEYS = { "RDID", "RDFile", "RDParam", "LoginID", "ComName", "RDClient" };

	private ReportLogWriter writer;
	private ThreadLocal<Properties> pending = new ThreadLocal<Properties>();

	public ReportLogManager(String method, String servicename, String logdir, int searchrange) {
		this.writer = new ReportLogFileWriter(logdir, searchrange);
	}

	public ReportLogWriter getReportLogWriter() {
		return writer;
	}

	public void requestService(RDHttpRequest request) {
		Properties info = new Properties();
		for (int i = 0; i < KEYS.length; i++) {
			String v = request.getParameter(KEYS[i]);
			if (v == null) v = request.getHeader(KEYS[i]);
			if (v != null) info.setProperty(KEYS[i], v);
		}
		String ip = request.getRemoteAddr();
		if (ip != null) info.setProperty("IP", ip);
		info.setProperty("Date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		pending.set(info);
	}

	public boolean log() {
		Properties info = pending.get();
		pending.remove();
		return info != null && writer.log(info);
	}
}
