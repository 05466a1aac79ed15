/*
 * Holds a line-oriented key=value file in memory as one ordered vector that mixes Pair entries
 * with raw String lines (comments, blanks, unparsed text), so store writes everything back in its
 * original order. Lookups scan the vector and the first matching key wins. After loading,
 * isEncrypted judges from the file's base name and the presence of a known readable key whether
 * the content needs A.unprocess; if so decode rewrites every pair and comment in place. saveToFile
 * runs encode or decode first to reach the requested state, which also changes what later getters
 * return. For three named files the detected state is also recorded in CurrentEncStatus.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.install.Pair;
import m2soft.rdsystem.server.log.l.RdLog;

public class RdProperties implements Serializable {

	static final long serialVersionUID = 6862097984494321296L;
	/**
	 * Passed unchanged as the second argument to every A.process and A.unprocess call.
	 */
	int type = 0;
	/**
	 * Last path segment of the most recently loaded file name; isEncrypted and loadFromFile branch
	 * on it, so it must be set by loadFromFile first.
	 */
	private String testFile = null;
	/**
	 * Ordered contents: Pair for parsed entries, String for lines written back verbatim.
	 */
	private Vector v = new Vector();
	/**
	 * Scratch fields that encode and decode overwrite on every pair.
	 */
	private String key = null;
	private String value = null;
	private boolean isLoaded = false;
	private boolean isFileEncrypted = false;

	/**
	 * A new key is appended at the end with its value as given (possibly null); an existing key
	 * keeps its position and gets null turned into an empty string. Only the first pair with that
	 * key is touched.
	 */
	public void put(String key, String value) {
		Pair old = getPair(key);
		if (old == null) {
			Pair p = new Pair(key, value);
			v.addElement(p);
		} else {
			if (value == null) {
				value = "";
			}
			old.setValue(value);
		}
	}

	/**
	 * The string becomes a raw line that store writes verbatim and lookups skip.
	 */
	public void add(String s) {
		v.addElement(s);
	}

	/**
	 * Removes only the first pair with this key; any later duplicate stays.
	 */
	public void remove(String key) {
		Pair old = getPair(key);
		if (old != null) {
			v.remove(old);
		}
	}

	public void loadFromFile(String filename) {
		BufferedReader in = null;
		try {
			File file = new File(filename);
			in = new BufferedReader(new FileReader(file));

			// Reset only after the file opened, so if opening fails the previous contents and
			// isLoaded are kept.
			v = new Vector();
			String s = null;
			int index = -1;
			String key = null;
			String value = null;
			Pair pre_p = null;
			while (true) {
				s = in.readLine();
				if (s == null) {
					break;
				}

				// Trimmed first, so indented comments are still recognised and stored without
				// their indentation.
				s = s.trim();
				if (s.startsWith("#")) {
					v.addElement(s);
					continue;
				}

				if (s.startsWith("//")) {
					v.addElement(s);
					continue;
				}

				if (s.equals("")) {
					v.addElement(s);
					continue;
				}

				// Splits at the first '=', so "url=a=b" gives key "url" and value "a=b".
				index = s.indexOf("=");
				// a line without '=' continues the previous value
				if (index == -1 && pre_p != null) {
					pre_p.setValue(pre_p.getValue() + "\n" + s);
					continue;
				}

				// Before any pair exists, a line without '=' is kept as a raw line.
				if (index == -1) {
					v.addElement(s);
					continue;
				}

				key = s.substring(0, index).trim();
				if (!s.endsWith("=")) {
					value = s.substring(index + 1).trim();
				} else {
					value = "";
				}

				Pair p = new Pair(key, value);
				v.addElement(p);
				pre_p = p;
			}

			isLoaded = true;

			// Both separators are accepted, so "conf\rd.properties" and "conf/rd.properties" both
			// yield "rd.properties".
			StringTokenizer st = new StringTokenizer(filename, "/\\");
			while (st.hasMoreTokens()) {
				testFile = st.nextToken();
			}

			// Recorded before decode, so isFileEncrypted reports the state as read from disk
			// rather than the in-memory state.
			setFileStatus(isEncrypted());

			if (testFile.equals("rd.properties")) {
				if (isEncrypted()) {
					CurrentEncStatus.setRdEncStatus("true");
				} else
					CurrentEncStatus.setRdEncStatus("false");
			}
			if (testFile.equals("log.properties")) {
				if (isEncrypted()) {
					CurrentEncStatus.setLogEncStatus("true");
				} else
					CurrentEncStatus.setLogEncStatus("false");
			}
			if (testFile.equals("db.properties")) {
				if (isEncrypted()) {
					CurrentEncStatus.setDbEncStatus("true");
				} else
					CurrentEncStatus.setDbEncStatus("false");
			}

			// Runs after the status checks because those checks read plain key names that decode
			// would otherwise have to produce first.
			if (isEncrypted())
				decode();

		} catch (IOException e) {
			// Read errors are only logged; isLoaded stays false and v may hold the lines read so
			// far.
			RdLog.Log(this.getClass().getName(), "loadFromFile", e, 0);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	public void setFileStatus(boolean status) {
		isFileEncrypted = status;
	}

	public boolean isFileEncrypted() {
		return isFileEncrypted;
	}

	public void saveToFile(String dir) {
		saveToFile(dir, false);
	}

	/**
	 * The flag is compared case-insensitively with "true"; any other text means the plain form is
	 * written. A null flag fails at toLowerCase before the file is opened, and the exception is
	 * only printed.
	 */
	public void saveToFile(String Dir, String encrypt) {
		try {

			encrypt = encrypt.toLowerCase();
			BufferedWriter out = new BufferedWriter(new FileWriter(Dir));

			if (encrypt.equals("true")) {
				if (!isEncrypted()) {

					encode();
				}
			} else {
				if (isEncrypted())
					decode();
			}

			// store closes the writer.
			store(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the in-memory contents themselves, so after saving with encrypt true, getValue
	 * returns the encoded text until decode runs.
	 */
	public void saveToFile(String Dir, boolean encrypt) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(Dir));
			if (encrypt) {
				if (!isEncrypted())
					encode();
			} else {
				if (isEncrypted())
					decode();
			}

			store(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines end with CRLF. A multi-line value keeps its "\n", so reloading rejoins the following
	 * lines as continuations of that pair.
	 */
	public void store(BufferedWriter out) {
		try {
			int size = v.size();
			Object obj = null;
			Pair pair = null;
			String key = null;
			String value = null;

			for (int i = 0; i < size; i++) {
				obj = v.elementAt(i);
				if (obj instanceof String) {
					out.write(obj.toString() + "\r\n");
				} else if (obj instanceof Pair) {
					pair = (Pair) obj;
					key = pair.getKey();
					value = pair.getValue();
					if (value == null) {
						value = "";
					}

					out.write(key + "=" + value + "\r\n");
				}
			}
			out.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The default is used only when no pair holds a value for the key; an empty string is returned
	 * as is.
	 */
	public String getProperty(String key, String d) {
		String value = getValue(key);
		if (value == null) {
			return d;
		} else {
			return value;
		}
	}

	public String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * Returns the stored Pair objects themselves, in file order, so setValue on them changes this
	 * object.
	 */
	public Pair[] getPairs() {
		int size = v.size();
		Object obj = null;
		Vector list = new Vector();
		for (int i = 0; i < size; i++) {
			obj = v.elementAt(i);
			if (obj instanceof String) {
				continue;
			}

			if (obj instanceof Pair) {
				list.addElement(obj);
			}
		}
		Pair[] pairs = new Pair[list.size()];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = (Pair) list.elementAt(i);
		}
		return pairs;
	}

	/**
	 * Returns null both when the key is absent and when its pair holds null.
	 */
	public String getValue(String myKey) {
		int size = 0;
		Object obj = null;
		String key = null;
		String s = null;
		Pair pair = null;
		size = v.size();
		for (int i = 0; i < size; i++) {
			obj = v.elementAt(i);
			if (obj instanceof String) {
				continue;
			}

			if (obj instanceof Pair) {
				pair = (Pair) obj;
				key = pair.getKey();
				if (key.equals(myKey)) {
					s = pair.getValue();
					return s;
				}
			}
		}
		return s;
	}

	public Pair getPair(String myKey) {
		Pair pair = null;
		int size = v.size();
		Object obj = null;
		Pair p = null;
		String key = null;
		for (int i = 0; i < size; i++) {
			obj = v.elementAt(i);
			if (obj instanceof String) {
				continue;
			}

			if (obj instanceof Pair) {
				p = (Pair) obj;
				key = p.getKey();
				if (key.equals(myKey)) {
					pair = p;
					return pair;
				}
			}
		}
		return pair;
	}

	/**
	 * Each replacement goes back in at the same index, so the vector size and the loop index stay
	 * aligned. Blank and other raw lines are left alone, while comment lines come back trimmed
	 * with their marker kept. An exception stops the loop, leaving earlier entries already
	 * converted.
	 */
	public void decode() {
		try {

			for (int i = 0; i < v.size(); i++) {
				if (v.elementAt(i) instanceof Pair) {
					key = ((Pair) v.elementAt(i)).getKey();
					value = ((Pair) v.elementAt(i)).getValue();

					((Pair) v.elementAt(i)).setKey(new String(A.unprocess(key,
							type)));
					((Pair) v.elementAt(i)).setValue(new String(A.unprocess(
							value, type)));

				} else {
					String s = (String) v.elementAt(i);
					s = s.trim();
					if (s.startsWith("#")) {
						v.removeElementAt(i);
						v.add(i,
								"#"
										+ new String(A.unprocess(
												s.substring(1), type)));
					} else if (s.startsWith("//")) {
						v.removeElementAt(i);
						v.add(i,
								"//"
										+ new String(A.unprocess(
												s.substring(2), type)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of decode using A.process, with the same in-place replacement and the same handling
	 * of raw lines.
	 */
	public void encode() {
		try {
			for (int i = 0; i < v.size(); i++) {
				if (v.elementAt(i) instanceof Pair) {
					key = ((Pair) v.elementAt(i)).getKey();
					value = ((Pair) v.elementAt(i)).getValue();

					((Pair) v.elementAt(i)).setKey(new String(A.process(key,
							type)));
					((Pair) v.elementAt(i)).setValue(new String(A.process(
							value, type)));

				} else {
					String s = (String) v.elementAt(i);
					s = s.trim();
					if (s.startsWith("#")) {
						v.removeElementAt(i);
						v.add(i,
								"#"
										+ new String(A.process(s.substring(1),
												type)));
					} else if (s.startsWith("//")) {
						v.removeElementAt(i);
						v.add(i,
								"//"
										+ new String(A.process(s.substring(2),
												type)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after loadFromFile has set testFile. A file counts as plain when a known key is
	 * readable, e.g. rd.properties containing server.webpath gives false. Some names are always
	 * plain, and any unlisted name returns true.
	 */
	public boolean isEncrypted() {

		boolean encrypted = true; // true : Enc
		if (testFile.equals("rd.properties")) {
			if (getValue("server.webpath") != null)
				encrypted = false;
		} else if (testFile.equals("log.properties")) {
			if (getValue("log.errorlevel") != null)
				encrypted = false;
		} else if (testFile.equals("db.properties")) {
			if (getValue("drivers") != null)
				encrypted = false;
		} else if (testFile.equals("innorules.properties")) {
			if (getValue("server.ip") != null)
				encrypted = false;
		} else if (testFile.equals("sap.properties")) { // For SAP
			if (getValue("encryption.status") != null
					|| getValue("logfile") != null)
				encrypted = false;
		} else if (testFile.equals("updatebackup.properties")) {
			if (getValue("update.serverurl") != null)
				encrypted = false;
		} else if (testFile.equals("mobile.properties")) {
			encrypted = false;
		} else if (testFile.equals("xml.properties")) {
			encrypted = false;
		} else if (testFile.equals("cache.properties")) {
			if (getValue("server.cachefiledir") != null)
				encrypted = false;
		} else if (testFile.equals("webservice.properties")) {
			encrypted = false;
		} else if (testFile.equals("webt.properties")) {
			encrypted = false;
		} else if (testFile.equals("document.properties")) {
			if (getValue("document.limit") != null)
				encrypted = false;
		} else if (testFile.endsWith(".inf")) {
			encrypted = false;
		} else if (testFile.equals("rdserversetup.config")) {
			encrypted = false;
		} else if (testFile.equals("remote.properties")) {
			encrypted = false;
		}
		return encrypted;
	}

	/**
	 * Null counts as "a" (length 1); otherwise the length mod 10, e.g. "rd.properties" has 13
	 * characters and gives 3.
	 */
	public int type(String str) {
		if (str == null) {
			str = "a";
		}

		int length = str.length();
		return (length % 10);

	}

	public void printContents(String location) {
		System.out
				.println("/************************************************************************/");
		System.out.println("/********************* Properties: " + location
				+ " *********************/");
		System.out
				.println("/************************************************************************/");
		System.out.println();
		for (int i = 0; i < v.size(); i++) {
			if (v.elementAt(i) instanceof Pair) {
				System.out.println(((Pair) v.elementAt(i)).getKey() + "="
						+ ((Pair) v.elementAt(i)).getValue());
			} else {
				System.out.println(v.elementAt(i));
			}
		}

		System.out.println();
		System.out
				.println("/************************************************************************/");
		System.out.println();
	}

	/**
	 * Surrounding spaces are trimmed, so " 42 " gives 42; a missing key or unparsable text gives
	 * 0.
	 */
	public int getInt(String key) {
		int m_int;
		try {
			m_int = Integer.parseInt(getProperty(key).trim());
		} catch (Exception e) {
			m_int = 0;
		}

		return m_int;
	}

	/**
	 * Same rules as getInt: trimmed, and 0 for missing or unparsable values.
	 */
	public long getLong(String key) {
		long m_long;
		try {
			m_long = Long.parseLong(getProperty(key).trim());
		} catch (Exception e) {
			m_long = 0;
		}
		return m_long;
	}

	public int toBooleanNumber(boolean b) {
		if (b)
			return 1;
		return 0;
	}

	/**
	 * Only "true" (any case) or "1" give true; a missing key is reported through
	 * Server.debugPrint, and any other text gives false.
	 */
	public boolean getBoolean(String key) {
		String value = getProperty(key);
		if (value == null) {
			Server.debugPrint("RDServer - rd.properties not found key: " + key);
			return false;
		} else {
			value = value.toLowerCase();
		}
		if (value.equalsIgnoreCase("true") || value.equals("1")) {
			return true;
		} else if (value.equalsIgnoreCase("false") || value.equals("0")) {
			return false;
		} else {
			return false;
		}
	}

	public String getStr(String key) {
		String val = null;
		val = getProperty(key);

		try {
			// If RDUtil.toHangleDecode throws, the raw property value is returned unchanged.
			val = RDUtil.toHangleDecode(val);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return val;
	}

	public Object getObject(String key) {
		return getValue(key);
	}

	/**
	 * Updates existing keys only; an absent key, or one whose value is null, is not added and
	 * gives false.
	 */
	public boolean setObject(String key, Object value) {
		boolean bFlag = false;

		if (isAvailable(key)) {
			put(key, value.toString());
			bFlag = true;
		} else {
			bFlag = false;
		}

		return bFlag;
	}

	/**
	 * Same existence rule as setObject: it only replaces a value, never adds a key.
	 */
	public boolean setValue(String key, String value) {
		boolean bFlag = false;

		if (isAvailable(key)) {
			setProperty(key, value);
			bFlag = true;
		} else {
			bFlag = false;
		}
		return bFlag;
	}

	public void setProperty(String key, String value) {
		put(key, value);
	}

	public boolean isAvailable(String key) {
		if (getValue(key) != null)
			return true;
		else
			return false;
	}

	/**
	 * Writes through java.util.Properties, so the keys come out with empty values in hash order,
	 * under a header comment with the file name and a timestamp; errors go only to stderr.
	 */
	void createDefaultKey(File f, String[] keyList) {
		try {
			OutputStream out = new FileOutputStream(f);
			Properties props = new Properties();
			if (keyList != null) {
				for (int i = 0; i < keyList.length; i++) {
					props.put(keyList[i], "");
				}
			}
			props.store(out, "RDServer " + f.getName());
			out.close();
		} catch (Exception e) {
			String strError = e.getMessage();
			System.err.println(strError);
		}
	}

	/**
	 * True only after a full read without an IOException.
	 */
	public boolean isLoaded() {
		return isLoaded;
	}
}
