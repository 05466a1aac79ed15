/*
 * Produces the report's data file in several steps. The report is first parsed by
 * mrdFile._Execute, which also gives the data source name. The raw bytes are then searched for the
 * table-query tags, and the function parameters and tables are filled from them. The function runs
 * on a pooled client, and each result row is sliced by the returned field offsets and lengths into
 * the data file. Only after all rows are written is the report copied unchanged. The client is
 * released in every case.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sap.mw.jco.JCO;

import m2soft.rdsystem.server.core.rddbagent.sap.RDSAPConManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdFileLogger;

/**
 * Data file of an SAP report (service type 16). The report's SAP table query is read from its tags
 * (R_SAP_TABLE_NAME, R_SAP_TABLE_COLUMNS comma separated, R_SAP_TABLE_WHERE, R_SAP_TABLE_ROWSKIP,
 * R_SAP_TABLE_ROWCOUNT; plain values), run through RFC_READ_TABLE on the SAP service named by the
 * report's data source (sap.properties), and written as rows of fields, each followed by the file
 * separator. The report is kept as it is.
 */
public class RdFileGenaratorSap extends RdFileGenarator {

	/**
	 * The boolean argument is ignored, and the parent gets null as its first argument.
	 */
	public RdFileGenaratorSap(String srcMrd, String outPath, String urlPath, RdFileLogger rdFileLogger, String paramJsp, boolean unused) {
		super(null, srcMrd, outPath, urlPath, rdFileLogger, paramJsp);
	}

	public boolean _GenDataFile(String outMrdFilename, String outDataFilename) throws Exception {
		if (!mrdFile._Execute())
			return false;

		byte[] mrd = Files.readAllBytes(new File(srcFile).toPath());
		// ISO-8859-1 maps each byte to one char, so byte lengths in the tags match string indexes.
		String text = new String(mrd, "ISO-8859-1");
		String table = tag(text, RdmrdFile.R_SAP_TABLE_NAME);
		if (table == null) {
			errmsg = srcFile + ": no SAP table query";
			return false;
		}

		RDSAPConManager cm = RDSAPConManager.getInstance();
		JCO.Client client = cm.getConnection(mrdFile.getdbName());
		if (client == null) {
			errmsg = cm.getLastErrMsg();
			return false;
		}
		OutputStreamWriter fw = null;
		try {
			JCO.Function f = new JCO.Repository("RdFileGenaratorSap", client).getFunctionTemplate("RFC_READ_TABLE").getFunction();
			f.getImportParameterList().setValue(table, "QUERY_TABLE");
			// A missing or blank row tag becomes 0 through toInt.
			f.getImportParameterList().setValue(toInt(tag(text, RdmrdFile.R_SAP_TABLE_ROWSKIP)), "ROWSKIPS");
			f.getImportParameterList().setValue(toInt(tag(text, RdmrdFile.R_SAP_TABLE_ROWCOUNT)), "ROWCOUNT");
			JCO.Table fields = f.getTableParameterList().getTable("FIELDS");
			// Appending "" turns a missing tag into "null", which the loop treats as the end. The
			// loop stops at the first blank entry, so "A,,B" sends only A.
			String[] cols = (tag(text, RdmrdFile.R_SAP_TABLE_COLUMNS) + "").split(",");
			for (int i = 0; i < cols.length && !cols[i].trim().equals("") && !cols[i].equals("null"); i++) {
				fields.appendRow();
				fields.setValue(cols[i].trim(), "FIELDNAME");
			}
			String where = tag(text, RdmrdFile.R_SAP_TABLE_WHERE);
			JCO.Table options = f.getTableParameterList().getTable("OPTIONS");
			// The WHERE text is cut into 72-character OPTIONS rows. For example, 150 characters
			// become rows 0-71, 72-143 and 144-149.
			for (int i = 0; where != null && i < where.length(); i += 72) {
				options.appendRow();
				options.setValue(where.substring(i, Math.min(i + 72, where.length())), "TEXT");
			}
			client.execute(f);

			fw = new OutputStreamWriter(new FileOutputStream(outpath + "/" + outDataFilename),
					RdPropertyManager.getInstance().getProperty("server.userdefinecharset", "euc-kr"));
			JCO.Table data = f.getTableParameterList().getTable("DATA");
			for (int r = 0; r < data.getNumRows(); r++) {
				data.setRow(r);
				byte[] wa = data.getByteArray(0);
				for (int i = 0; i < fields.getNumRows(); i++) {
					fields.setRow(i);
					// The offset and length are clamped to the row bytes, so short rows give
					// shorter or empty values rather than an exception. With 10 bytes, OFFSET 8
					// and LENGTH 5 give 2 bytes; OFFSET 12 gives an empty string.
					int off = Math.min(fields.getInt("OFFSET"), wa.length);
					// Bytes are decoded with the platform default charset, and each value is
					// trimmed.
					fw.write(new String(wa, off, Math.min(fields.getInt("LENGTH"), wa.length - off)).trim());
					fw.write(FILESEPARATOR);
				}
				fw.write("\n");
			}
			Files.write(new File(outpath + "/" + outMrdFilename).toPath(), mrd);
			return true;
		} finally {
			if (fw != null)
				fw.close();
			// The client is released even when the function call or the file write fails.
			cm.releaseConnection(client);
		}
	}

	/** value of the tag "(XX:len){value}" (len 0: up to the closing brace) */
	private static String tag(String text, String name) {
		// The name is placed into the pattern unescaped, and only the first match is used.
		Matcher m = Pattern.compile("\\(" + name + ":(\\d*)\\)\\{").matcher(text);
		if (!m.find())
			return null;
		// With a length, exactly that many chars are taken, clamped to the end of the text, so the
		// value may contain a closing brace: "(XX:3){abc}" gives "abc". With no length, the value
		// runs to the next closing brace, or to the end of the text if there is none.
		int len = m.group(1).equals("") ? 0 : Integer.parseInt(m.group(1));
		int end = len > 0 ? Math.min(m.end() + len, text.length()) : text.indexOf('}', m.end());
		return text.substring(m.end(), end < 0 ? text.length() : end);
	}

	private static int toInt(String s) {
		// Null or blank becomes 0; any other non-numeric text throws NumberFormatException.
		return s == null || s.trim().equals("") ? 0 : Integer.parseInt(s.trim());
	}
}
