/*
 * Maps column names to a decryption type read from enc.info in the properties directory, and
 * decrypts each value with the XecureEnc method for that type. The singleton constructor loads the
 * map into the static encColumnList. decrypt then resolves the type with findType and dispatches
 * on it, returning the input unchanged for unknown columns or types.
 */
package m2soft.rdsystem.server.core.rddbagent.dec;

import java.io.FileInputStream;
import java.util.Properties;

import khgc.common.util.XecureEnc;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 *
 * XecureWeb DB 암호화 컬럼의 복호화를 담당한다.
 */

public class ColumnDecrypterForKHGC implements ColumnDecrypter {

    private static ColumnDecrypterForKHGC instance = null;
	private static final String COLUMN_LIST_FILE = RDUtil.getPropDir() + "/enc.info";

	public static final int TYPE_NONE = 0;
	public static final int TYPE_JUMIN = 1;
	public static final int TYPE_ACCOUNT = 2;
	public static final int TYPE_CREDIT = 3;

	/**
	 * encColumnList is defined in the "enc.info" file of the prop directory
	 * format
	 * MY_COLUMN=[TYPE_JUMIN | TYPE_ACCOUNT | TYPE_CREDIT]
	 * MY_COLUMN=2 (2 is TYPE_ACCOUNT.)
	 */
	public static Properties encColumnList;


	private ColumnDecrypterForKHGC() {
		loadColumnList();
	}

	public String decrypt(String data, String columnName) throws Exception {
		int type = findType(columnName);
		return decrypt(data, type);
	}

	private int findType(String columnName) {
		String type = (String)encColumnList.get(columnName);
		// Unlisted columns, and values that are not integers, map to TYPE_NONE; a value of " 2 "
		// is trimmed and gives TYPE_ACCOUNT.
		if (type == null) return TYPE_NONE;
		try {
			return Integer.parseInt(type.trim());
		} catch (NumberFormatException e) {
			return TYPE_NONE;
		}
	}

	private String decrypt(String data, int type) throws Exception {
		switch (type) {
		case TYPE_NONE:
			return data;
		case TYPE_JUMIN:
			return XecureEnc.getJuminDec(data);
		case TYPE_ACCOUNT:
			return XecureEnc.getAccountDec(data);
		case TYPE_CREDIT:
			return XecureEnc.getCreditDec(data);
		// Any number outside 0 to 3, such as 7, passes the data through undecrypted.
		default:
			return data;
		}
	}

	/**
	 * Object lock
	 */
	private static Class khgcClass;
	/**
	 * ColumnDecrypterForKHGC 객체를 반환한다.
	 * @return ColumnDecrypterForKHGC 객체
	 */
	public static ColumnDecrypterForKHGC getInstance(){
		if (instance == null) {
			synchronized(khgcClass==null? khgcClass=classForName("m2soft.rdsystem.server.core.rddbagent.dec.ColumnDecrypterForKHGC") : khgcClass){
				if (instance == null){
					instance = new ColumnDecrypterForKHGC();
				}
			}
		}
		return instance;
	}

	private void loadColumnList() {
		encColumnList = new Properties();
		try {
			// If the file cannot be read, the failure is only logged and encColumnList stays
			// empty, so every column passes through unchanged.
			encColumnList.load(new FileInputStream(COLUMN_LIST_FILE));
		}
		catch (Exception e) {
			RdLog.Log(this.getClass().getName(), "loadColumnList()", e, 2);
		}
	}
	static Class classForName(String className){
		try{
			return Class.forName(className);
		} catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
