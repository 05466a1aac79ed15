package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

/**
 * Stand-in for the server-side export engine (renders an MRD report to a file; the maker's engine
 * is not part of this project). It answers in the engine's error form "1|errCode|errMsg".
 */
public class SSEAdapter {

	public String S_Export(String opt, String request_id, String sessionID, String mrdname, String params,
			String export_type, String exportname, String enc_type) {
		return "1|-1|server-side export engine not available (" + mrdname + " -> " + export_type + ")";
	}
}
