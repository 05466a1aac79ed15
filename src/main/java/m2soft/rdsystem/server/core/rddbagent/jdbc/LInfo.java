/*
 * Parses decoded license text as key=value lines into Properties and exposes single values. Each
 * value is trimmed and is null when missing or blank. The constructor rejects empty input and text
 * without a version.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 복호화된 라이센스 내용 (Cd.Decode 의 결과, "키=값" 줄): version, users, term, company, unicode,
 * ip, mac, cpu, export. 이 클래스는 읽기만 한다: 라이센스의 검사는 L 이 한다.
 */
class LInfo {
	private static final String[] EXPORT_TYPES = { "MRR", "XLS", "PDF", "IMAGE", "HWP", "PPT", "DOC", "TXT", "MRRML", "XML" };
	private Properties p = new Properties();

	LInfo(byte[] decoded) throws Exception {
		if (decoded == null || decoded.length == 0) throw new Exception("empty license");
		p.load(new ByteArrayInputStream(decoded));
		if (g2() == null) throw new Exception("no license version");
	}

	private String get(String key) {
		String v = p.getProperty(key);
		return (v == null || v.trim().equals("")) ? null : v.trim();
	}

	String g2() { return get("version"); }

	/**
	 * A missing users entry gives 0; a value that is not a number throws NumberFormatException.
	 */
	int g3() { return get("users") == null ? 0 : Integer.parseInt(get("users")); }

	String g4() { return get("term"); }

	String g5() { return get("company"); }

	boolean g8() { return "true".equalsIgnoreCase(get("unicode")); }

	String g10() { return get("ip"); }

	String g11() { return get("mac"); }

	String g12() { return get("cpu"); }

	String getExportLicense() { return get("export"); }

	boolean isPermitExportLicense(int type) throws Exception {
		String export = getExportLicense();
		if (export == null || type < 0) return false;
		StringTokenizer st = new StringTokenizer(export, ",");
		// The export value is a comma list of flags matched to type by position, and 1 means
		// permitted: for 1,0,1, type 2 is true and type 3 throws. StringTokenizer skips empty
		// fields, so 1,,1 has only two positions.
		for (int i = 0; st.hasMoreTokens(); i++) {
			String flag = st.nextToken().trim();
			if (i == type) return flag.equals("1");
		}
		throw new Exception("export license type " + type + " not found");
	}

	String getPermittedExportLicenseTypeNames() {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < EXPORT_TYPES.length; i++) {
			try {
				if (isPermitExportLicense(i)) names.append(names.length() > 0 ? "," : "").append(EXPORT_TYPES[i]);
			} catch (Exception e) {
				// A short flag list ends the scan at the first missing position, so 1,0,1 gives
				// MRR,PDF.
				break;
			}
		}
		return names.toString();
	}
}
