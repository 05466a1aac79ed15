/*
 * Turns a report definition file into a delimited data file, plus a saved copy of the definition
 * that points at that data file. The constructor parses a bracketed parameter string into
 * positional values and an optional service name. _GenDataFile then opens the definition and a
 * database connection, runs the main query and prepares the sub and field queries. It writes one
 * line per main row followed by that row's sub-query blocks, binding main-row or sub-row values
 * into each dependent query. Column metadata is cached while the shared first flag is set and
 * merged before the definition is saved; closeFile or abort releases the helpers, connection and
 * writer.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Clob;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ColInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;
import m2soft.rdsystem.server.core.rdscheduler.ScheduleParam;
import m2soft.rdsystem.server.dm.client.DMImageStorage;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

public class RdFileGenarator {
	public static String PARAMSEPARATOR = "^@^";
	/**
	 * Static, so the constructor's assignment from the "file.separator" property changes the
	 * separator for every instance; each written column value is followed by it.
	 */
	public static String FILESEPARATOR = "^@^";
	public static final String RPPARAM = "/rp"; //$NON-NLS-1$
	public static final String RSNPARAM = "/rsn"; //$NON-NLS-1$
	/**
	 * Any token with this prefix resets the current parameter mode before RPPARAM or RSNPARAM is
	 * tested, so an unrecognised "/r..." token stops value collection.
	 */
	public static final String PARAMTOKEN = "/r"; //$NON-NLS-1$
	public static final String NETCOREPARAM = "/netcore";
	ScheduleParam scParam;
	RdmrdDBAgent agent;
	protected RdmrdFile mrdFile;
	/**
	 * Prepared forms of the sub and field queries, index-aligned with subQueryhelper and
	 * fieldQueryhelper.
	 */
	private PreparedQuery[] preSubQuery, preFieldQuery;
	protected String serviceName = ""; //$NON-NLS-1$
	/**
	 * Column info of the main query; null when the built main query is empty, which switches
	 * writeDataFile to its no-main-row branch.
	 */
	Vector maincolinfo;
	/**
	 * True until the first main row (or the single pass without a main query) has been written;
	 * while true, sub and field queries read column info from their helpers and cache it in
	 * PreparedQuery.statementColInfo.
	 */
	boolean first = true;

	private RDJDBCHelper mainhelper = null;
	private RDJDBCHelper subQueryhelper[] = null;
	private RDJDBCHelper fieldQueryhelper[] = null;
	protected OutputStreamWriter fout = null;
	protected String srcFile = null;
	protected String outpath;
	protected String urlpath;
	protected Random random;
	protected String paramJsp = null;
	/**
	 * Values collected after /rp, in order; value i replaces "$" + (i + 1) in queries and position
	 * i is tested by the conditional-line prefixes.
	 */
	protected Vector rpParamlist = new Vector();
	/**
	 * Every raw token of the parameter string, including the /rp, /rsn and /netcore name tokens
	 * themselves.
	 */
	protected Vector paramList;
	RdFileLogger logger = null;
	private ErrorLogger errorLogger = null;
	protected String errmsg = ""; //$NON-NLS-1$
	DMImageStorage images = null;
	boolean isDmserverPushAndDown = false;
	public static boolean debug = false;
	private String jobSeqNo = null;
	/**
	 * Polled by the row loops in writeDataFile, _fetchSubQuery, _fetchFieldQuery and _dataDump.
	 */
	private boolean abort = false;
	/**
	 * Set by _GenDataFileForMatrix from the first character of the option; at most one of the two
	 * page-break modes is enabled.
	 */
	private boolean isEopMainQuery = false;
	private boolean isEopSubQuery = false;
	/**
	 * Rows per page for the //EOP// markers; zero disables them even when a mode flag is set.
	 */
	private int eopRowNum = 0;
	/**
	 * Only the property text "true" (trimmed, any case) enables re-decoding of query text with the
	 * data source charset.
	 */
	private boolean queryEncodingFlag = false;
	/**
	 * Set when any field query references a column; field queries are then also run after every
	 * sub-query row and their column info is added to each sub query.
	 */
	private boolean isExsitRefAtFieldQuery = false;

	/**
	 * The parameter string is parsed here, before any query is built, because makeSelectQuery and
	 * openMrd read rpParamlist and serviceName. The definition itself is only read later, when
	 * openMrd calls _Execute.
	 */
	public RdFileGenarator(ScheduleParam scParam, String srcFile,
			String outPath, String urlPath, RdFileLogger rdFileLogger, String paramJsp) {
		this.scParam = scParam;
		this.srcFile = srcFile;
		outpath = outPath;
		urlpath = urlPath;
		this.logger = rdFileLogger;
		this.paramJsp = paramJsp;
		// Must be set before executeJspParam, which logs fetch failures through it.
		this.errorLogger = RdLogManager.getInstance().getErrorLog();
		RdPropertyManager rp = RdPropertyManager.getInstance();
		FILESEPARATOR = rp.getProperty("file.separator");
		// Any other value, or a missing property, leaves re-decoding off.
		queryEncodingFlag = rp.getProperty("rdfile.queryencoding", "false").trim().toLowerCase().equals("true");
		paramList = new Vector();
		if(paramJsp != null ) {
			executeJspParam();
		}
		agent = null;
		mrdFile = null;
		preSubQuery = null;
		preFieldQuery = null;
		maincolinfo = null;
		mrdFile = new RdmrdFile(srcFile);
		random = new Random();
	}

	private boolean isAbort() {
		return this.abort;
	}

	/**
	 * Besides setting the flag, closes all helpers, the connection and the writer at once, so a
	 * loop blocked in next() or write() ends with the resources already released.
	 */
	public void abort() {
		this.abort = true;
		abortClose();
	}

	public void setSeqNo(String sqid) {
		jobSeqNo = sqid;
	}
	
	/**
	 * Returns "" when unset, so log lines then start with "()".
	 */
	public String getSeqNo() {
		if(jobSeqNo == null ) {
			return "";
		}
		return jobSeqNo;
	}

	public static String getFileSeparator() {
		return FILESEPARATOR;
	}
	
	public static void setFileSeparator (String separator) {
		FILESEPARATOR = separator;
	}
	
	/**
	 * Returns the raw token list, not the /rp values.
	 */
	public Vector getRpParamVector() {
		return paramList;
	}

	/**
	 * Splits the parameter text (or the content fetched when URLData treats paramJsp as a download
	 * file) into tokens. It records /rp values, the /rsn service name and the /netcore switch. If
	 * fetching fails, paramString stays null and no parameters are recorded.
	 */
	private void executeJspParam() {
		rpParamlist = new Vector();
		rpParamlist.setSize(0);
		String paramString = null;
		URLData mrdData = new URLData();

		if(mrdData.isDownloadfile(paramJsp)) {
			try {
				paramString =  mrdData.get(paramJsp);
			}
			catch (Exception e) {
				errorLogger.log(getClass().getName(), "executeJspParam", e, 2);
			}
		}else {
			paramString = paramJsp;
		}
		
		log("exec " + Message.get("RdFileGenarator_executeJspParam_01")
				+ ": " + paramString);

		if (paramString != null) {
			String fairtok = ""; //$NON-NLS-1$
			String rdParamName = ""; //$NON-NLS-1$
			final String paramsSeperator = " "; //$NON-NLS-1$
			StringBuffer buffer = new StringBuffer();
			int index;
			// Copies the text up to each ']' followed by a space so adjacent bracket groups become
			// separate tokens, e.g. "/rp [a][b]" becomes "/rp [a] [b]" followed by spaces.
			do {
				index = paramString.indexOf("]"); //$NON-NLS-1$
				buffer.append(paramString.substring(0, index + 1));
				paramString = paramString.substring(index + 1);
				buffer.append(paramsSeperator);
			} while (index != -1);

			paramString = buffer.toString();

			final StringTokenizer st = new StringTokenizer(paramString);
			int level = 0;
			while (st.hasMoreTokens()) {

				final String tok = st.nextToken();
				// the /rp and /rsn name tokens themselves carry no value
				boolean isParamNameToken = false;

				// The /rp name must match exactly, while /rsn only needs to occur somewhere in the
				// token.
				if (tok.startsWith(PARAMTOKEN)) {
					rdParamName = ""; //$NON-NLS-1$
					if (tok.equals(RPPARAM)) {
						rdParamName = "RP"; //$NON-NLS-1$
						isParamNameToken = true;
					} else if (tok.indexOf(RSNPARAM) != -1) {
						rdParamName = "RSN"; //$NON-NLS-1$
						isParamNameToken = true;
					}
				}

				if (!isParamNameToken && tok.startsWith(NETCOREPARAM)) {
					rdParamName = "NETCORE";
				} else if (!isParamNameToken) {

					String tok1 = tok;

					// Rebuilds bracketed values that contained spaces. "[a]" becomes "`a`" and
					// then "a". "[hello" then "world]" sets level 1, then joins as "`hello
					// world`", returns to level 0 and adds "hello world". A bare token at level 0
					// is added unchanged.
					if (rdParamName.equals("RP")) {
						if (tok1.indexOf('[') != -1 && tok1.indexOf(']') != -1) {
							tok1 = tok1.replace('[', '`');
							tok1 = tok1.replace(']', '`');
						} else if (tok1.indexOf('[') != -1 && tok1.indexOf(']') == -1) {
							fairtok = tok1.replace('[', '`');
							level++;
						} else if (tok1.indexOf('[') == -1 && tok1.indexOf(']') != -1) {
							fairtok = fairtok + " " + tok1.replace(']', '`');
							level--;
							tok1 = fairtok;
							fairtok = "";
						} else if (level != 0) {
							fairtok = fairtok + " " + tok1;
						}

						if (tok1 != null) {
							tok1 = removeChar(tok1, '`');
						}

						// While a bracket is still open, the partial token is only kept in fairtok
						// and nothing is added.
						if (level == 0) {
							rpParamlist.add(tok1);
						}
					}

					// Each value token after /rsn overwrites serviceName, so the last one wins.
					if (rdParamName.equals("RSN")) {
						tok1 = removeChar(tok1, '[');
						tok1 = removeChar(tok1, ']');
						serviceName = tok1;
					}

					// A value of "1" after /netcore replaces the schedule's disabled-toolbar list;
					// other values change nothing.
					if (rdParamName.equals("NETCORE")) {
						tok1 = removeChar(tok1, '[');
						tok1 = removeChar(tok1, ']');
						tok1 = tok1.trim();
						if (scParam != null) {
							if (tok1.equals("1")) {
								scParam.schedule_disabletoolbar = "0,13,14,16,17";
							}
						}
					}
				}

				this.paramList.add(tok);
			}
			if (RdFileGenarator.debug == true) {
				System.out.println("/rp Parameter Num: "
						+ this.rpParamlist.size());
				for (int i = 0; i < this.rpParamlist.size(); i++) {
					System.out.println((String) this.rpParamlist.get(i));
				}
			}
		}
	}

	private String removeChar(String s, char c) {
		String r = ""; //$NON-NLS-1$

		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c)
				r += s.charAt(i);
		}
		return r;
	}

	/**
	 * Rewrites ":(name)" placeholders into JDBC "?" markers and records the referenced column
	 * names, in order, in refMainField. That order is the 1-based bind order used by
	 * _fetchSubQuery and _fetchFieldQuery. For example, "WHERE id = ':(T.ID)'" becomes "WHERE id =
	 * ?" with refMainField ["ID"].
	 */
	private PreparedQuery _genPreparedQuery(String originQuery) {

		Character squote = new Character('\'');
		Character leftquote = null;
		Character rightquote = null;
		int findParams = -1;
		int findParame = -1;
		PreparedQuery ret = new PreparedQuery();
		ret.refMainField = new Vector();

		StringBuffer tmpQuery = null;

		findParams = originQuery.indexOf(":("); //$NON-NLS-1$

		while (findParams != -1) {

			findParame = originQuery.indexOf(")", findParams); //$NON-NLS-1$

			if (findParame != -1) {
				String paramFieldname = originQuery.substring(findParams + 2,findParame);
				int paramFieldnameInx = paramFieldname.lastIndexOf('.');

				// A name containing "$" is a positional parameter, so only the ":(" and ")"
				// wrapper is dropped, e.g. ":($1)" becomes "$1", which replaceRpParam then
				// substitutes.
				if (paramFieldname.indexOf("$") != -1) { //$NON-NLS-1$	
					tmpQuery = new StringBuffer(originQuery);
					originQuery = tmpQuery.replace(findParams, findParame + 1,paramFieldname).toString();
				} else {

					// Only the part after the last '.' is kept, so "T.ID" is matched against a
					// column named "ID".
					if (paramFieldnameInx == -1) {
						ret.refMainField.addElement(paramFieldname);
					} else {
						ret.refMainField.addElement(paramFieldname.substring(paramFieldnameInx + 1));
					}

					tmpQuery = new StringBuffer(originQuery);
					// The trailing space keeps charAt(findParame + 1) in range when ')' is the
					// last character of the query.
					tmpQuery.append(" "); //$NON-NLS-1$
					leftquote = new Character(tmpQuery.charAt(findParams - 1));
					rightquote = new Character(tmpQuery.charAt(findParame + 1));

					// When the placeholder is wrapped in single quotes, the quotes are replaced as
					// well, so the bound value is not quoted twice.
					if ((squote.compareTo(leftquote) == 0)
							&& (squote.compareTo(rightquote) == 0)) {
						originQuery = tmpQuery.replace(findParams - 1,
								findParame + 2, "?").toString();//$NON-NLS-1$
					} else {
						originQuery = tmpQuery.replace(findParams,findParame + 1, "?").toString();//$NON-NLS-1$
					}
				}
				tmpQuery = null;

			} else {
				break;
			}
			// The search restarts at the same index because the replaced text is shorter than the
			// placeholder it removed.
			findParams = originQuery.indexOf(":(", findParams); //$NON-NLS-1$
		}

		// originquery에서 일단 매개변수가 들어간 부분 집음
		originQuery = replaceRpParam(originQuery);

		ret.statement = originQuery;
		return ret;
	}

	public String getErrMsg() {
		return errmsg;
	}

	/*
	 * 쿼리 결과가 EOP 처리를 위한 데이터 추가
	 */
	public boolean _GenDataFileForMatrix(String outmrdFilename,
			String outFilename, String eopOption) throws Exception {
		// The option is parsed as a leading "0" for main-row page breaks or "1" for sub-query page
		// breaks, with an optional "@n" row count; e.g. "0@20" writes //EOP// after every 20 main
		// rows. A non-numeric count throws NumberFormatException to the caller.
		if (eopOption != null  && !eopOption.equals("")) {
			if (eopOption.startsWith("0")) {
				this.isEopMainQuery = true;
			}else if (eopOption.startsWith("1")) {
				this.isEopSubQuery = true;
			}
			int idx = eopOption.indexOf("@");
			
			if(idx > -1) {
				this.eopRowNum = Integer.parseInt(eopOption.substring(idx + 1));
			}
		}
		return _GenDataFile(outmrdFilename, outFilename);
	}
	
	/**
	 * Needs a fresh instance, since the random generator is dropped at the end of a run and the
	 * EOP flags are never reset. Sub and field queries are only prepared here and executed per row
	 * during writing. The helpers and the writer stay open until closeFile is called. Returns
	 * false if the definition cannot be opened or the connection fails.
	 */
	public boolean _GenDataFile(String outMrdFilename,
			String outDataFilename) throws Exception {
		
		if (!openMrd()) {
			return false;
		}
	
		maincolinfo = executeMainQuery();
		
		if (mrdFile.getsubQueryNum() > 0) {
			selectSubQuerys();
		}
		
		if(mrdFile.getfieldQueryNum() > 0) {
			selectFieldQuerys();
		}

		// pick out data of all recordset
		writeDataFile(outDataFilename);

		// Runs after writing because field-query column info is only cached while the first row is
		// written.
		addFieldColumnInfo();
		
		random = null;
		
		return saveAsMrd(outMrdFilename, outDataFilename);
	}

	/**
	 * Appends the first column info of each field query to the main column list, because field
	 * values are written right after the main columns. When field queries reference fields, the
	 * same columns go into each sub query's list, since the values then follow every sub row.
	 * Column info stays null if a field query never ran while first was set.
	 */
	private void addFieldColumnInfo() {
		int subQueryNum = mrdFile.getsubQueryNum();
		int fieldQueryNum = mrdFile.getfieldQueryNum();
		if(fieldQueryNum > 0) {
			if (maincolinfo == null) {
				maincolinfo = new Vector();
			}
			
			if(maincolinfo != null) {
				for(int i = 0; i< fieldQueryNum; i++) {
					if (preFieldQuery[i].statementColInfo  != null) {
						maincolinfo.addElement(preFieldQuery[i].statementColInfo.get(0));
					}
				}	
			}
			
			if (subQueryNum > 0 && isExsitRefAtFieldQuery) {
				for (int j = 0; j < subQueryNum; j++) {
					for(int i = 0; i< fieldQueryNum; i++) {
						if (preFieldQuery[i].statementColInfo  != null 
								&& preSubQuery[j].statementColInfo != null) 
						{
							preSubQuery[j].statementColInfo.addElement(preFieldQuery[i].statementColInfo.get(0));
						}
					}	
				}
			}
		}
	}

	/**
	 * Writes each main row as its column values, each followed by FILESEPARATOR (a null value
	 * writes only the separator). Field-query values follow on the same line, then a newline, then
	 * the sub-query blocks of that row. The file is opened with truncation.
	 */
	private void writeDataFile(String outDataFilename) throws Exception { 
		first = true;
		fout = getOutputStreamWriter(outDataFilename);
		int subQueryNum = mrdFile.getsubQueryNum();
		int fieldQueryNum = mrdFile.getfieldQueryNum();
		if (maincolinfo != null) {
			int mainQueryRecordCount = 0;
			while (!isAbort() && mainhelper.next()) {
				Vector mainhelerdata = new Vector(maincolinfo.size());

				for (int i = 1; i <= maincolinfo.size(); i++) {
					Object colObject = null;
					String colType = ((ColInfo)maincolinfo.get(i - 1)).rdTypeToString;
					// Binary columns are read as streams and dumped to image files; other columns
					// are read as strings. The raw objects are kept so dependent queries can bind
					// them.
					if(isBlobType(colType)) {
						colObject = mainhelper.getBinaryStream(i);
					} else {
						colObject = mainhelper.getString(i);
					}
					
					mainhelerdata.add(colObject);

					if (colObject != null) {
						_maindataDump(fout, colObject,colType);
					}
					fout.write(FILESEPARATOR);
				}

				if(fieldQueryNum > 0) {
					_fetchFieldQuery(fout, fieldQueryNum, preFieldQuery, mainhelerdata, null,null, fieldQueryhelper);
				}
          		fout.write("\n");
          		
				if(subQueryNum > 0) {
					_fetchSubQuery(fout, preSubQuery, mainhelerdata, 
									subQueryhelper);
				}
 
				// Later rows reuse the column info cached in each PreparedQuery instead of asking
				// the helpers again.
				first = false;

				mainQueryRecordCount ++;
				// With eopRowNum 20 and 45 rows, markers follow rows 20 and 40, and the check
				// after the loop adds one after row 45. With exactly 40 rows, no extra marker is
				// written.
				if (this.isEopMainQuery && eopRowNum > 0 
						&& (mainQueryRecordCount % eopRowNum) == 0) {
					fout.write("//EOP//" + "\n");
				}
				
			}
			
			if (this.isEopMainQuery && eopRowNum > 0 
					&& (mainQueryRecordCount % eopRowNum) != 0) {
				fout.write("//EOP//" + "\n");
			}

		} else {

			// Without a main query, field queries run once with every reference bound to "", but
			// only when sub queries also exist; sub queries then run once unbound.
			if ((fieldQueryNum > 0 && subQueryNum > 0)) {
				_fetchFieldQuery(fout, fieldQueryNum, preFieldQuery, null, null, null, fieldQueryhelper);
          		fout.write("\n");
			}
			if(subQueryNum > 0) {
				_fetchSubQuery(fout, preSubQuery, null, subQueryhelper);
			}
			first = false;
		}
	}

	private boolean isBlobType(String colType) {
		return (colType.equals("BINARY") ||colType.equals("VARBINARY") || colType.equals("LONGVARBINARY")) ;
	}

	/**
	 * For each field query, the definition's query text is stored back after conditional lines are
	 * resolved. The query is then converted to "?" form and given its own helper. select() is
	 * called only for a non-empty statement; execution waits for each row in _fetchFieldQuery.
	 */
	private void selectFieldQuerys() throws Exception {
		int fieldQueryNum = mrdFile.getfieldQueryNum();
		FieldQuery[] fieldQuery = mrdFile.getFieldQuery();
		preFieldQuery  = new PreparedQuery[fieldQueryNum];
		fieldQueryhelper = new RDJDBCHelper[fieldQueryNum];
		
		for(int i = 0; i < fieldQueryNum; i++) {
			fieldQuery[i].pQuery =  _changeQueryRow(fieldQuery[i].pQuery);
			// Re-decodes the query's bytes, taken in the platform default charset, as the data
			// source charset.
			if (queryEncodingFlag) {
				fieldQuery[i].pQuery =  new String( fieldQuery[i].pQuery.getBytes(), 
						agent.getCharSet(fieldQuery[i].getDsnameInx()));
			}
			preFieldQuery[i] = _genPreparedQuery(fieldQuery[i].pQuery);
			preFieldQuery[i].queryName = fieldQuery[i].pName;
			preFieldQuery[i]._dsNameInx = fieldQuery[i].getDsnameInx();
			fieldQueryhelper[i] = agent.createHelper(2, fieldQuery[i].getDsnameInx());
			// Any column reference in any field query makes field queries run after sub-query rows
			// too.
			if (preFieldQuery[i].refMainField.size() > 0) {
				this.isExsitRefAtFieldQuery = true;
			}
			log(Message.get("RdFileGenarator__ExecuteFieldQuery_02")
                          + (i+1) + " - " + preFieldQuery[i].statement);
			
			if(!preFieldQuery[i].statement.equals("")) {
				fieldQueryhelper[i].select(preFieldQuery[i].statement);
			}
		}
		
	}

	/**
	 * Same preparation as selectFieldQuerys, except the text is first assembled from the SELECT
	 * clauses by makeSelectQuery.
	 */
	private void selectSubQuerys() throws Exception {
		int subQueryNum = mrdFile.getsubQueryNum();
		Select_Object[] subQuery = mrdFile.getSubQuery();
		preSubQuery  = new PreparedQuery[subQueryNum];
		subQueryhelper = new RDJDBCHelper[subQueryNum];
		
		for(int i=0; i < subQueryNum; i++) {		
			String tmpSubQuery = makeSelectQuery(subQuery[i]);
			if (queryEncodingFlag) {
				tmpSubQuery =  new String(tmpSubQuery.getBytes(),
					agent.getCharSet(subQuery[i].getDsnameInx()));
			}
			preSubQuery[i] = _genPreparedQuery(tmpSubQuery);
			preSubQuery[i]._dsNameInx = subQuery[i].getDsnameInx();
			subQueryhelper[i] = agent.createHelper(2, subQuery[i].getDsnameInx());
			log(Message.get("RdFileGenarator__ExecuteSubQuery_02")
                              + (i+1) + " - " + preSubQuery[i].statement);
			if(!preSubQuery[i].statement.equals("")) {
				subQueryhelper[i].select(preSubQuery[i].statement);
			}
		}
	}
	
	/**
	 * Unlike the sub and field queries, the main query is executed immediately and is not run
	 * through _genPreparedQuery. It returns the result column info, or null when the built query
	 * is empty.
	 */
	private Vector executeMainQuery() throws Exception {
		Select_Object mainQuery = mrdFile.getMainQuery();
		String tmpMainQuery = makeSelectQuery(mainQuery);
		if (queryEncodingFlag) {
			tmpMainQuery = new String(tmpMainQuery.getBytes(), 
					agent.getCharSet(mainQuery.getDsnameInx()));
		}
		
		mainhelper = agent.createHelper(2, mainQuery.getDsnameInx());
		
		log(Message.get("RdFileGenarator__ExecuteMainQuery_01") + tmpMainQuery);

		if (tmpMainQuery != null && tmpMainQuery.length() > 0) {
			mainhelper.select(tmpMainQuery);
			mainhelper.execute();
			return mainhelper.getSelectColumninfo();
		}
		return null;
	}

	/**
	 * Parses the definition, then connects. A /rsn value from the parameters takes precedence over
	 * the data service name stored in the definition. A missing data service name or a failed
	 * connection logs a message and returns false.
	 */
	private boolean openMrd() throws Exception {
		if(mrdFile == null || !mrdFile._Execute()) {
			return false;
		}else {
			if(mrdFile.getdbName() == null) {
				log(srcFile + ": " + "dataservice name is empty,check your \"" + mrdFile.getFileName() + "\"" + errmsg); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return false;
			}
	
			if (serviceName.equals("")) { //$NON-NLS-1$
				serviceName = mrdFile.getdbName();
			}
			agent = new RdmrdDBAgent(serviceName, logger);
	
			if(! agent.isConnection() ) {
				log("service connection faild (" + serviceName + ") "); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		return true;
	}

	/**
	 * Saves the new definition under outpath only when no file of that name exists yet; it returns
	 * true in both cases. The data-file reference is the plain name, or the download URL plus "/"
	 * plus the name URL-encoded in the configured charset (EUC-KR when unset). Any exception is
	 * stored in errmsg and returns false.
	 */
	private boolean saveAsMrd(String outMrdFilename, String outDataFilename) {
		
		// 설정값이 없는경우 기본값 EUC-KR(한국어) 을 사용
		RdmrdFileToSave newmrdfile = new RdmrdFileToSave(srcFile);
		newmrdfile.setUnicode(L.isUnicodeVersion());
		PreparedQuery maincol = new PreparedQuery();
		maincol.statementColInfo = maincolinfo;
		// 사용자 키값(로케일)을 읽어온다.
		RdProperties rp = RdPropertyManager.getInstance();
		String userdefinecharset = rp.getProperty("server.userdefinecharset");
        if(userdefinecharset == null) userdefinecharset = "EUC-KR"; //기본로케일	
		try {
			
			String outMrdFilePath = outpath + "/" + outMrdFilename;
			String outDataFilePath = outDataFilename;
			
			String tmpurl = RDUtil.transDownloadUrl(this.urlpath);
			if(!tmpurl.equals("")) {
				outDataFilePath = tmpurl + "/" + URLEncoder.encode(outDataFilename, userdefinecharset);
			}

			if(! (new File(outMrdFilePath)).exists()) {
				newmrdfile._SaveToMrd(outMrdFilePath, outDataFilePath, 
						maincol, preSubQuery, mrdFile);
			}
			return true;
		} catch (Exception e) {
			errorLogger.log(getClass().getName(), "saveAsMrd", e, 2);
		    errmsg = e.getMessage();
		    return false;
		}
	}

	/**
	 * Creates the output directory and file if needed. The new FileOutputStream truncates an
	 * existing file. Unicode builds write with Java's "UnicodeLittle" charset (little-endian
	 * UTF-16 with a byte-order mark); other builds use the configured charset, defaulting to
	 * "euc-kr".
	 */
	private OutputStreamWriter getOutputStreamWriter(String outDataFilename) throws FileNotFoundException, UnsupportedEncodingException, IOException {

          RDUtil.checkingMakeDirectory(outpath);
          File f = new File(outpath + "/" + outDataFilename);
          if (! f.exists()) {
              f.createNewFile();
          }

          RdPropertyManager rp = RdPropertyManager.getInstance();
          String usercharset = rp.getProperty("server.userdefinecharset", "euc-kr");
          OutputStreamWriter outputStreamWritermOutputStreamWriter;
          FileOutputStream fo = new FileOutputStream(f);
          if (L.isUnicodeVersion()) {
              outputStreamWritermOutputStreamWriter = new OutputStreamWriter(fo, "UnicodeLittle");
          } else {
              outputStreamWritermOutputStreamWriter = new OutputStreamWriter(fo, usercharset); //$NON-NLS-1$
          }
          return outputStreamWritermOutputStreamWriter;
	}

	/**
	 * For each sub query with a query string, binds the referenced columns from the current main
	 * row, executes it, and writes each result row on its own line, followed by the field values
	 * when field queries reference columns. The block is closed with //EOR//. A sub query without
	 * a query string writes just a newline as an empty block.
	 */
	private void _fetchSubQuery(OutputStreamWriter fout, 
			                    PreparedQuery[] QuerysInfo, 
			                    Vector mainRowdata, 
			                    RDJDBCHelper[] Queryshelper) 
		throws Exception{

		int colCount = 0;
		String mainCol = null;
		Vector colInfo = null;
		int subQueryNum = mrdFile.getsubQueryNum();
		
		for (int i = 0; i < subQueryNum; i++) {
			if (Queryshelper[i].getQueryString() != null) {

				if (QuerysInfo[i].refMainField.size() > 0) {
					int kk = 1;
					Enumeration e = QuerysInfo[i].refMainField.elements();
					while (e.hasMoreElements()) {
						mainCol = (String) e.nextElement();
						_GetFieldValueOrigin(kk, mainRowdata,maincolinfo,
						                     Queryshelper[i], mainCol);
						kk++;
					}
				}
				Queryshelper[i].execute();

				// Column info is read from the helper only on the first main row; later rows
				// assume the same shape.
				if (first) {
					colInfo = Queryshelper[i].getSelectColumninfo();
					QuerysInfo[i].statementColInfo = colInfo;
				} else {
					colInfo = QuerysInfo[i].statementColInfo;
				}
				if(colInfo != null) {
					colCount = colInfo.size();
				}
				else{
					colCount = 0;
				}
				Vector subRowdata = null;
				int subQueryRecordCount = 0;
				boolean isFirst = true;
				while (Queryshelper[i].next()) {
					
					// In sub-query page mode, each page after the first starts with //EOP// and a
					// repeat of the main row's columns. With eopRowNum 10 and 25 rows, this
					// happens before rows 11 and 21. The final //EOP// after //EOR// closes the
					// last page.
					if (isEopSubQuery && !isFirst) {
						if (eopRowNum > 0 && (subQueryRecordCount % eopRowNum) == 0) {
							fout.write("//EOP//" + "\n");
							
							Object colObject = null;
							// The maincolinfo check skips the repeat when there is no main query,
							// where mainRowdata is null.
							for(int j=0; maincolinfo != null && j < maincolinfo.size(); j++) {
								String colType = ((ColInfo)maincolinfo.get(j)).rdTypeToString;
								colObject = mainRowdata.get(j);
								if (colObject != null) {
									try {
										_maindataDump(fout, colObject, colType);
									} catch (Exception e) {
										log(e, e.getMessage());
									}
								}
								fout.write(FILESEPARATOR);
								
								colObject = null;
							}
							
							fout.write("\n");
						}
						
						
						
					}
					if (isFirst) {
						isFirst = false;
					}

					if(isAbort()) {
						break;
					}
					// The returned raw values let field queries bind columns of this sub row.
					subRowdata = _dataDump(fout, Queryshelper[i], colInfo, colCount);

					if(mrdFile.getfieldQueryNum() > 0 && this.isExsitRefAtFieldQuery) {
						_fetchFieldQuery(fout, mrdFile.getfieldQueryNum(), preFieldQuery,
				                         mainRowdata, subRowdata, QuerysInfo[i].statementColInfo ,fieldQueryhelper);
					}
					subRowdata = null;
					subQueryRecordCount++;
					fout.write("\n");
				}

				colInfo = null;
				fout.write("//EOR//\n");
				if (isEopSubQuery 
						&& eopRowNum > 0) {
					fout.write("//EOP//" + "\n");
				}
			}else {
				fout.write("\n");
			}
		}

	}

	/**
	 * Runs each field query with a non-empty query string and writes only the values of its first
	 * result row, or a single separator when it returns nothing. References are matched first
	 * against the current sub row's columns and, if not found there, against the main row.
	 */
	private void _fetchFieldQuery(OutputStreamWriter fout, int queryNum, 
			                      PreparedQuery[] QuerysInfo, 
			                      Vector mainRowdata, 
			                      Vector subRowdata, Vector subRowdataColInfo, 
			                      RDJDBCHelper[] Queryshelper) 
	throws Exception {

		int colCount = 0;
		String refCol = null;
		Vector colInfo = null;
		for (int i = 0; i < queryNum && !isAbort(); i++) {

            if (Queryshelper[i].getQueryString() != null && !Queryshelper[i].getQueryString().equals("")) {
				if (QuerysInfo[i].refMainField.size() > 0) {
					int kk = 1;
					Enumeration e = QuerysInfo[i].refMainField.elements();
					while (e.hasMoreElements()) {
						refCol = (String) e.nextElement();
						if(subRowdata != null && subRowdataColInfo != null) {
							boolean ref = _GetFieldValueOrigin(kk, subRowdata,
									subRowdataColInfo, Queryshelper[i], refCol);
							if(!ref) {
								_GetFieldValueOrigin(kk, mainRowdata,maincolinfo,
                                   Queryshelper[i], refCol);
							}
						}else {
							_GetFieldValueOrigin(kk, mainRowdata,maincolinfo,
                                   Queryshelper[i], refCol);
						}
						kk++;
					}
				}
				
				Queryshelper[i].execute();

				// On the first row the first result column is renamed to the field query's name,
				// so the saved definition labels the value by that name.
				if (first) {
					ColInfo fcol = null;
					
					colInfo = Queryshelper[i].getSelectColumninfo();
					if(!colInfo.isEmpty()) {
						fcol = (ColInfo) colInfo.firstElement();
						fcol.colName = QuerysInfo[i].queryName;
						colInfo.set(0, fcol);
					}
					
					QuerysInfo[i].statementColInfo = colInfo;
				} else {
					colInfo = QuerysInfo[i].statementColInfo;
				}
				if(colInfo != null) {
					colCount = colInfo.size();
				}
				else{
					colCount = 0;
				}

				if(Queryshelper[i].next()) {
					_dataDump(fout, Queryshelper[i], colInfo, colCount);
				} else {
					fout.write(FILESEPARATOR); 
				}
			}
		}
		colInfo = null;
	}

	/**
	 * Writes one main-column value without a trailing separator; the caller adds it. Binary values
	 * are copied to a randomly named ".img" file in outpath and replaced by a download URL.
	 * Non-stream values (ClassCastException) and other types are written as text.
	 */
	private void _maindataDump(OutputStreamWriter fout, Object colObject, String colType) throws Exception {
		boolean mfrist = true;
		int bmp_size = Message.getInt("RdFileGenarator_bmp_size");
		int bz = 1;

		if (colType.equals("VARCHAR")) {
			// For drivers whose name contains the tested marker, the value is written as text;
			// otherwise a Clob is streamed in 2048-character chunks.
			if (agent.getDriverName().toLowerCase().indexOf("as/400") != -1) {
			// AS/400 check
			fout.write(colObject.toString());
			} else {
				if (colObject instanceof Clob) {
					Clob clob = (Clob)colObject;
					Reader instream = null;
					try {
						char[] buffer = new char[2048];
						instream = clob.getCharacterStream();
						int nchars;
						while ((nchars = instream.read(buffer)) != -1) {
							fout.write(buffer, 0, nchars);
						}
					}
					catch (Exception e) {
						throw e;
					}
					finally {
						if (instream != null) {
							instream.close();
						}
					}
				} else {
					fout.write(colObject.toString());
				}
			}
		} else if(isBlobType(colType)) {
			FileOutputStream imgout = null;
			InputStream in = null;
			try
			{
				byte[] buffer = new byte[4096];
				in = (InputStream)colObject;

				String fname = "/" + random.nextInt(92277567) + ".img";
				imgout = new FileOutputStream(outpath + fname);

				int i = -1;
					while ((i = in.read(buffer)) != -1) {
						// Only the first chunk is scanned. Starting at offset 1 and stopping
						// before bmp_size, it looks for the bytes "BM"; if found, the image is
						// written from there, otherwise the whole chunk is kept.
						if(mfrist) {

							// skip leading bytes up to the BMP signature "BM"
							for(; bz < bmp_size &&
								((char) buffer[bz] != 'B' || buffer[bz + 1] != 0x4d); bz++) {
							}
							if(bz < bmp_size) {
								imgout.write(buffer, bz, (i - bz));
							}
							else {
								imgout.write(buffer, 0, i);
							}
							mfrist = false;
						} else {
							imgout.write(buffer, 0, i);
						}
					}

				// The data file stores the download URL plus the generated name instead of the
				// bytes.
				String tmpurl = RDUtil.transDownloadUrl(this.urlpath);
				fout.write(tmpurl + "/" + fname);
				fout.flush();
			} catch(ClassCastException e) {
				fout.write(colObject.toString());
			} catch (Exception e) {
				throw e;
			} finally {
				if(imgout!=null) {
					imgout.close();
				}
				if(in != null) {
					in.close();
				}
			}
		} else {
			fout.write(colObject.toString());
		}
	}

	/**
	 * Writes every column of the helper's current row, each followed by FILESEPARATOR (a null
	 * value writes only the separator), and returns the raw column objects for binding field-query
	 * references. It uses the same binary, Clob and text handling as _maindataDump.
	 */
	private Vector _dataDump(OutputStreamWriter fout,
			                 RDJDBCHelper Queryshelper, Vector colInfo, int colCount) 
	    throws Exception{
		Object colObject = null;
		String tmpurl = "";
		byte[] b = new byte[4096];
		boolean mfirst = true;
		int bmp_size = Message.getInt("RdFileGenarator_bmp_size");
		int bz = 1;
		int nread = -1;
		ColInfo infoCol = null;
		String colType = null;

		Vector subhelperdata = new Vector(colCount);

		for (int i = 1; i <= colCount && !isAbort(); i++) {
			infoCol = (ColInfo) colInfo.get(i - 1);
			colType = infoCol.rdTypeToString;

			if (isBlobType(colType)) {
				colObject = Queryshelper.getBinaryStream(i);
			} 
			else {
				colObject = Queryshelper.getString(i);
			}
			subhelperdata.add(colObject);

			if (colObject == null) {
				infoCol = null;
				fout.write(FILESEPARATOR);
			} else {
				if (isBlobType(colType)) {
					InputStream in = null;
					FileOutputStream imgout = null;
					// The BMP scan state is reset per column so each binary value is scanned from
					// its own first chunk.
					mfirst = true;
					bz = 1;
					try {

						in = (InputStream) colObject;

						String fname = "/" + random.nextInt(72299587) + ".img";
						imgout = new FileOutputStream(outpath + fname);

						while ((nread = in.read(b)) != -1) {
							if (mfirst) {
								// skip leading bytes up to the BMP signature "BM"
								for (; bz < bmp_size
										&& ((char) b[bz] != 'B' || b[bz + 1] != 0x4d); bz++) {
								}
								if (bz < bmp_size) {
									imgout.write(b, bz, (nread - bz));
								} else {
									imgout.write(b, 0, nread);
								}
								mfirst = false;
							} else {
								imgout.write(b, 0, nread);
							}
						}
						tmpurl = RDUtil.transDownloadUrl(this.urlpath);
						fout.write(tmpurl + "/" + fname);
						fout.flush();

					} catch (ClassCastException e) {
						fout.write(colObject.toString());
					} catch (Exception e) {
						throw e;
					} finally {
						if (imgout != null) {
							imgout.close();
						}

						if (in != null) {
							in.close();
						}
					}
				} else if (infoCol.rdTypeToString.equals("VARCHAR")) {

					if (agent.getDriverName().toLowerCase().indexOf(
							"as/400") != -1) {
						// AS/400 check
						fout.write(colObject.toString());
					} else {
						if (colObject instanceof Clob) {
							Clob clob = (Clob) colObject;
							Reader instream = null;
							try {
								char[] buffer = new char[2048];
								instream = clob.getCharacterStream();
								int nchars;
								while ((nchars = instream.read(buffer)) != -1) {
									fout.write(buffer, 0, nchars);
								}
							}
							catch (Exception e) {
								throw e;
							}
							finally {
								if (instream != null) {
									instream.close();
								}
							}
						} else {
							fout.write(colObject.toString());
						}
					}
				} else {
					fout.write(colObject.toString());
				}
				infoCol = null;
				fout.write(FILESEPARATOR);
			}
		}
		return subhelperdata;

	}

	/**
	 * Binds the value of the column named colName (case-insensitive, first match) from the given
	 * row as parameter colindex of deshelper. It binds "" and returns false when the row is null
	 * or no column matches, which lets _fetchFieldQuery try the main row next.
	 */
	private boolean _GetFieldValueOrigin(int colindex, Vector mainRowdata,
			Vector maincolinfo, RDJDBCHelper deshelper, String colName) throws Exception {

		if (mainRowdata == null) {
			deshelper.setObject(colindex, "");
			return false;
		}

		int col;
		ColInfo values = null;
		int maincolIndex = 0;
		boolean find = false;

		col = maincolinfo.size();

		for (maincolIndex = 0; maincolIndex < col; maincolIndex++) {
			values = (ColInfo) maincolinfo.get(maincolIndex);

			if (values.colName.toLowerCase().equals(colName.toLowerCase())) {
				find = true;
				break;
			}
		}

		if (find) {
			deshelper.setObject(colindex, mainRowdata.get(maincolIndex));
		} else {
			deshelper.setObject(colindex, "");
		}
		return find;
	}

	/**
	 * Builds the query text either from free SQL (_FreeSql == 1) or from the non-blank clauses in
	 * the order SELECT, FROM, WHERE, GROUP BY, HAVING, ORDER BY. For example, _Select "a,b" and
	 * _From "T" give "SELECT a,b FROM T". Conditional lines are then resolved and "$n" values
	 * substituted.
	 */
	private String makeSelectQuery(Select_Object query) {

		String szSelect = "SELECT ";
		String szFrom = " FROM ";
		String szWhere = " WHERE ";
		String szOrderBy = " ORDER BY ";
		String szGroupBy = " GROUP BY ";
		String szHaving = " HAVING ";
		StringBuffer retQuery = new StringBuffer();

		if (query._FreeSql == 1) {
			retQuery.append(query._VField.toString().trim());
		} else {
			if (query._Select.toString().trim().length() != 0) {
				retQuery.append(szSelect);
				retQuery.append(query._Select.toString());
			}

			if (query._From.toString().trim().length() != 0) {
				retQuery.append(szFrom);
				retQuery.append(query._From.toString());
			}

			if (query._Where.toString().trim().length() != 0) {
				retQuery.append(szWhere);
				retQuery.append(query._Where.toString());
			}

			if (query._Groupby.toString().trim().length() != 0) {
				retQuery.append(szGroupBy);
				retQuery.append(query._Groupby.toString());
			}

			if (query._Having.toString().trim().length() != 0) {
				retQuery.append(szHaving);
				retQuery.append(query._Having.toString());
			}

			if (query._Orderby.toString().trim().length() != 0) {
				retQuery.append(szOrderBy);
				retQuery.append(query._Orderby.toString());
			}
		}
		String changedQuery = this._changeQueryRow(retQuery.toString());
		if (this.rpParamlist.isEmpty()) {
			return changedQuery;
		}
		return replaceRpParam(changedQuery);
	}

	/*
	 * 쿼리상의 각파라미터를 RP 실 파라미터로 변경한다.
	 */
	private String replaceRpParam(String orginQuery) {
		// Passes "$" + (i + 1) and the i-th /rp value to Replace.replaceNx for each value in
		// order. A failure is logged and skips only that parameter.
		if(orginQuery == null) {
			return null;
		}
		String replaceQuery = new String(orginQuery);
		for (int i = 0; i < rpParamlist.size(); i++) {
			try {
				replaceQuery = Replace.replaceNx(replaceQuery,
						"$" + (i + 1),//$NON-NLS-1$
						(String) rpParamlist.get(i));
			}
			catch(Throwable t) {
				errorLogger.log(getClass().getName(), "_maindataDump", t, 2);
			}
		}

		return replaceQuery;
	}

	private void abortClose() {
		closeFile();
	}
	
	/**
	 * Closes the sub, field and main helpers, disconnects the agent and closes the writer, which
	 * flushes the data file. Close errors are ignored. Each closed field is nulled, so a repeat
	 * call does nothing further.
	 */
	public void closeFile() {
		if(subQueryhelper != null) {
			for(int i = 0; i < subQueryhelper.length; i++) {
				if(subQueryhelper[i] != null) {
					try {
						subQueryhelper[i].close();
						subQueryhelper[i] = null;
					} catch (Exception e) {
					}
				}
			}			
		}

		if(fieldQueryhelper != null) {
			for(int i = 0; i < fieldQueryhelper.length; i++) {
				if(fieldQueryhelper[i] != null) {
					try {
						fieldQueryhelper[i].close();
						fieldQueryhelper[i] = null;
					}catch(Exception e) {
					}
				}		
			}			
		}

		preSubQuery = null;
		preFieldQuery = null;
		
		if (mainhelper != null) {
			try {
				mainhelper.close();
				mainhelper = null;
			} catch (Exception fe) {
			}
		}

		if (agent != null) {
			agent.disconnect(true);
			agent = null;
		}

		if (fout != null) {
			try {
				fout.close();
			} catch (Exception ex) {
			}
			fout = null;
		}
		random = null;
	}

	public DMImageStorage getDmImageItems() {
		return images;
	}

	/**
	 * Rewrites the query line by line, ending each line with "\r\n". A line starting with "#" (all
	 * must match) or "^" (any must match) is conditional: it is dropped when its prefix evaluates
	 * false, kept without the prefix when true, and kept whole when the prefix is malformed. With
	 * values ["A", ""], the line "#10#AND x = '$1'" becomes "AND x = '$1'".
	 */
	private String _changeQueryRow(String source) {
		StringBuffer dest_tmp_buffer = new StringBuffer();
		RdReturnValue skipsize = new RdReturnValue(0);
			
		if(source == null ) return null;
		
		int ret=0;

	    try{
	    	BufferedReader in = new BufferedReader(new StringReader(source));		    	
	    	String q_strLine;
	    	while((q_strLine = in.readLine()) != null){
		    	if(q_strLine.startsWith("#") || q_strLine.startsWith("^")) {
		    		RdReturnValue per = new RdReturnValue(0);
			    	ret = _checkParam(q_strLine, skipsize, per);
			    	if(ret == 0) { //FALSE
			    		continue;
			    	}else if(ret == 1) { //true
			    		// skipsize is the index of the last closing mark, and per counts the '&'
			    		// or '|' connectors, so the text after the whole prefix remains. For
			    		// "#1#&#1#rest", 5 + 1 + 1 gives index 7, "rest".
			    		dest_tmp_buffer.append(q_strLine.substring((skipsize.getIntReturnVal() + per.getIntReturnVal() + 1)));
			    		dest_tmp_buffer.append("\r\n"); //$NON-NLS-1$
			    		continue;
			    	}
		    	}
		    		dest_tmp_buffer.append(q_strLine);
		    		dest_tmp_buffer.append("\r\n"); //$NON-NLS-1$
	    	}
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
		return dest_tmp_buffer.toString();
	}

	/**
	 * Evaluates a chain of prefix groups joined by '&' (both true) or '|' (either true), recursing
	 * for each further group. It returns 1, 0, or -1 when any group is malformed. skipsize
	 * receives the index of the final closing mark, relative to the string passed in.
	 */
	private int _checkParam(String pRow, RdReturnValue skipsize, RdReturnValue per) {
		RdReturnValue skip1 = new RdReturnValue(0), skip2= new RdReturnValue(0);
		int ret1 =-1, ret2 = -1;
		
		if(pRow.startsWith("#")) ret1 =_checkParamAND(pRow, skip1); //$NON-NLS-1$
		else if(pRow.startsWith("^")) ret1 = _checkParamOR(pRow, skip1); //$NON-NLS-1$
		
		if(ret1 == -1) {
			skipsize.setIntValue(0);
			return -1;
		}
	    
		String tmp_pRow = pRow.substring(skip1.getIntReturnVal()+1);
		char p = tmp_pRow .charAt(0);
		// A connector must be followed directly by another group; otherwise the first group's
		// result stands alone.
		if(p == '&' || p == '|') {
			if(tmp_pRow .charAt(1) == '#' ||  tmp_pRow .charAt(1) == '^') {

				per.setIntValue(per.getIntReturnVal() + 1);
				ret2 = _checkParam(tmp_pRow.substring(1), skip2,per);	
				if(ret2 == -1) {
					skipsize.setIntValue(0);
					return -1;
				}
			}else{
				skipsize.setIntValue(skip1.getIntReturnVal());
				return ret1;
			}
		}else{
			skipsize.setIntValue(skip1.getIntReturnVal());
			return ret1;
		}
		skipsize.setIntValue(skip1.getIntReturnVal() + skip2.getIntReturnVal() + 1);
		if(p == '&' && ret1 == 1 && ret2 == 1) {
			return 1;
		}else if(p == '|' && (ret1 == 1 || ret2 == 1)){
			return 1;
		}
		return 0;
	}

	// pRow startchar == #
	private int _checkParamAND(String pRow, RdReturnValue skipsize) {
		// Each character between the '#' marks tests one /rp position in order: 'X' ignores it,
		// '0' needs the value to be empty or absent, and '1' needs it to be present and non-empty.
		// A single failure gives 0, but the remaining characters are still checked for validity.
		// For example, "#X1#" tests only the second value.
		int strinx = 1, param_inx = 0;
		char p = pRow.charAt(strinx);
		int ret = 1 ;
		while (true) {
			while(p == 'X' || p=='x') {
				param_inx++;
				strinx++;
				p = pRow.charAt(strinx);
			}
			if(p == '0') {
				if(param_inx + 1 > rpParamlist.size()) {
					param_inx ++;
					strinx++;
					p = pRow.charAt(strinx);
					continue;
				}else if(((String)rpParamlist.get(param_inx)).equals("")) { //$NON-NLS-1$
					param_inx ++;
					strinx++;
					p = pRow.charAt(strinx);
					continue;
				}else {
					ret = 0;
				}
			}
			else if(p == '1') {
				if(param_inx + 1 > rpParamlist.size()) {
					ret = 0;
				}else {
					if(!((String)rpParamlist.get(param_inx)).equals("")) { //$NON-NLS-1$
						param_inx ++;
						strinx++;
						p = pRow.charAt(strinx);
						continue;
					}else {
						ret = 0;
					}
				}
			}else if(p != '#' ) {
				ret = -1;
				skipsize.setIntValue(0);

				return ret;
			}

			// Walks to the closing '#' so skipsize is correct; any character other than 0, 1 or X
			// makes the prefix malformed (-1).
			while(p != '#') {
				if(p != '0' && p != '1'&& p !='X' && p !='x') {
					ret = -1;
					skipsize.setIntValue(0);
					return ret;
				}
				param_inx ++;
				strinx ++;
				p = pRow.charAt(strinx);
			}
			skipsize.setIntValue(strinx);
			return ret;
		}
	}

	// pRow startchar == ^
	private int _checkParamOR(String pRow, RdReturnValue skipsize) {
		// The same position codes as _checkParamAND, but the group is true when any position
		// matches: '0' matches an empty or absent value, '1' a non-empty one. With values ["",
		// "B"], "^11^" returns 1 because the second position matches.
		int strinx = 1, param_inx = 0;
		char p = pRow.charAt(strinx);
		int ret  = 0 ;
		while (true) {
			while(p == 'X' || p=='x') {
				param_inx++;
				strinx++;
				p = pRow.charAt(strinx);
			}
			if(p == '0') {
				if(param_inx + 1 <= rpParamlist.size()) {
					if(!((String)rpParamlist.get(param_inx)).equals("")) { //$NON-NLS-1$
						param_inx ++;
						strinx++;
						p = pRow.charAt(strinx);
						continue;
					}
				}
				ret = 1;
			}
			else if(p == '1') {
				if(param_inx + 1 > rpParamlist.size()) {
					param_inx ++;
					strinx++;
					p = pRow.charAt(strinx);
					continue;
				}else if(((String)rpParamlist.get(param_inx)).equals("")) { //$NON-NLS-1$
					param_inx ++;
					strinx++;
					p = pRow.charAt(strinx);
					continue;
				}else {
					ret = 1;
				}
			}else if(p != '^' ) {
				ret = -1;
				skipsize.setIntValue(0);

				return ret;
			}
			while(p != '^') {
				if(p != '0' && p != '1'&& p !='X' && p !='x') {
					ret = -1;
					skipsize.setIntValue(0);
					return ret;
				}
				param_inx ++;
				strinx ++;
				p = pRow.charAt(strinx);
			}
			skipsize.setIntValue(strinx);
			return ret;
		}
	}
	
	/**
	 * Prefixes every message with the job sequence number so the lines of concurrent jobs can be
	 * told apart.
	 */
	private void log(String msg) {
		if (logger != null) {
			logger.log("(" + getSeqNo() + ") \n\t" + msg);
		}
	}
	
	private void log(Throwable e, String msg) {
		if (logger != null) {
			logger.log(e, "(" + getSeqNo() + ") \n\t" + msg );
		}
	}
	
}
