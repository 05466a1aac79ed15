package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.InputStream;

/** The answer of an HttpResource request: status line and body stream. */
public class HttpResult {
	private InputStream in;
	private int code;
	private String msg;

	public HttpResult(InputStream in, int code, String msg) {
		this.in = in;
		this.code = code;
		this.msg = msg;
	}

	public boolean isOk() {
		return code >= 200 && code < 300;
	}

	public InputStream getInputStream() {
		return in;
	}

	public int getResponseCode() {
		return code;
	}

	public String getResponseMessage() {
		return msg;
	}
}
