/*
 * Stand-in: a customer's (Hanjin) export/mail logging library. Called only when
 * CustomLib.isLoadedHanjin(), which is false; these record nothing.
 */
package m2soft.rdsystem.server.external;

public class HanjinLog {

	public static void requestedExport(boolean isSendMail, String sendCd) {
	}

	public static void exportSuccess(boolean isSendMail, String sendCd) {
	}

	public static void exportFail(boolean isSendMail, String sendCd, String msg) {
	}

	public static void mailSendSuccess(String sendCd) {
	}

	public static void mailSendFail(String sendCd, String msg) {
	}
}
