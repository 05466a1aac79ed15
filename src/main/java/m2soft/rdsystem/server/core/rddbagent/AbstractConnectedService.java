/*
 * Base for agent services that run SQL for a client request and stream results back as
 * pipe-delimited lines. The constructor reads the session id and service name from the request.
 * getConnection then picks a session-bound connection or a pooled one for that service, and
 * freeConnection or cancel releases the statements and connection. Query text passes through
 * blockDecrypt, seedDecrypt and encodingQuery before execution. blockDecrypt stores the request
 * cipher, and later writeData and writeBufferData calls encrypt output with it, so input must be
 * decrypted before output is written.
 */
package m2soft.rdsystem.server.core.rddbagent;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.ibk.SqlStatementCheck;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCCallableStatementHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SessionConManager;
import m2soft.rdsystem.server.core.rddbagent.util.A;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.crypto.CipherManager;
import m2soft.rdsystem.server.crypto.M2Cipher;
import m2soft.rdsystem.server.resource.ErrorMessage;

public abstract class AbstractConnectedService extends AbstractService {
	/**
	 * Session key from the RDID parameter or header; when SessionConManager knows it, the
	 * connection belongs to the session rather than the pool.
	 */
	protected String rdid = null;
	/**
	 * Pool name from the required "service" parameter; it also selects the charset used for
	 * encoding.
	 */
	protected String service = null;

	protected ConnectionManager connManager = null;
	protected Connection conn = null;
	protected PreparedStatement pstmt = null;
	protected CallableStatement cstmt = null;
	protected RDJDBCCallableStatementHelper sphelper = null;
	/**
	 * Set once freeConnection has run, making later freeConnection and cancel calls no-ops.
	 */
	protected boolean isClosedConn = false;
	/**
	 * Stays null until blockDecrypt finds an encrypted request; while null, output is written
	 * without encryption.
	 */
	private M2Cipher cipher = null;

	public AbstractConnectedService(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response,
			RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);

		// Order matters: rdid and service must be read here, because getConnection and
		// freeConnection key on them; a missing service fails construction.
		this.connManager = AgentProcess.getConnectionManager();
		this.getSessionID();
		this.getServiceName();
	}

	protected Connection getConnection() throws Exception {
		// A session-bound connection takes precedence over the pool, so all requests in one
		// session share it.
		if (SessionConManager.getInstance().isExist(this.rdid))
			this.conn = SessionConManager.getInstance().getConnection(this.rdid);
		else
			this.conn = this.connManager.getConnection(this.service);

		// The pool returns null rather than throwing, so its last error message is raised here
		// instead.
		if (this.conn == null)
			throw new Exception(this.connManager.getLastErrMsg(this.service));
		return this.conn;
	}

	/**
	 * Closes statements first, then handles the connection. Session-owned connections are left
	 * open and uncommitted so the session can keep using them; only pooled ones are committed and
	 * returned.
	 */
	public synchronized void freeConnection() {
		if (this.isClosedConn)
			return;
		if (this.pstmt != null) {
			try {
				this.pstmt.close();
			} catch (Exception e) {
				this.logger.log("AbstractConnectedService", "closeStatement()", e, 2);
			}
		}
		if (this.cstmt != null) {
			try {
				this.cstmt.close();
			} catch (Exception e) {
				this.logger.log("AbstractConnectedService", "closeStatement()", e, 2);
			}
		}
		if (this.sphelper != null) {
			try {
				this.sphelper.abortclose();
			} catch (Exception e) {
				this.logger.log("AbstractConnectedService", "closeStatement()", e, 2);
			}
			this.sphelper = null;
		}
		if (this.conn != null) {
			// Connection pool에 connection을 반환하기 전에 autocommit이면 commit을 한다.
			if (!SessionConManager.getInstance().isExist(this.rdid)) { // session 연결방식이 아니면..
				try {
					if (this.conn.getAutoCommit())
						this.conn.commit();
				} catch (SQLException e) {
					this.logger.log(getClass().getName(), "disconnect()", "Commit is impossible:" + e.getMessage(), 2);
				}
				this.connManager.freeConnection(this.service, this.conn);
			}
		}
		// Set even for session connections, so a second call cannot return a pooled connection
		// twice.
		this.isClosedConn = true;
	}

	/**
	 * 수행중인 프로세스를 강제종료한다.
	 */
	public void cancel() {
		if (this.isClosedConn)
			return;
		if (this.pstmt != null) {
			try {
				this.pstmt.cancel();
			} catch (Exception ee) {
			}
		}
		if (this.cstmt != null) {
			try {
				this.cstmt.cancel();
			} catch (Exception ee) {
			}
		}
		if (this.sphelper != null) {
			try {
				this.sphelper.cancel();
			} catch (Exception ee) {
			}
			this.sphelper = null;
		}
	}

	/**
	 * Escapes backticks before pipes so the escape character added for a pipe is not itself
	 * doubled: "a|b`c" becomes "a`|b``c". The text is then charset-converted when output encoding
	 * is on, and encrypted when a cipher was stored.
	 */
	protected void writeData(String data, String service, String charset) throws Exception {
		data = RDUtil.replace(data, "`", "``");
		data = RDUtil.replace(data, "|", "`|");

		if(this.oencoding) {
			if(cipher == null) {
				out.print(RDUtil.toEncodeString(data, this.connManager.getCharSet(service), charset));
			} else {
				out.print(cipher.blockEncrypt(RDUtil.toEncodeString(data, this.connManager.getCharSet(service), charset), null));
			}
		} else {
			if(cipher == null) {
				out.print(data);
			} else {
				out.print(cipher.blockEncrypt(data, this.connManager.getCharSet(service)));
			}
		}
	}

	/**
	 * Writes the text without escaping; encrypted output is wrapped in ^ENCS^ and ^ENCE^ markers
	 * so the reader can tell which block is encrypted.
	 */
	protected void writeBufferData(String data, String service, String charset) throws Exception {
		if(this.oencoding) {
			if(cipher == null) {
				out.print(RDUtil.toEncodeString(data, this.connManager.getCharSet(service), charset));
			} else {
				out.print("^ENCS^");
				out.print(cipher.blockEncrypt(RDUtil.toEncodeString(data, this.connManager.getCharSet(service), charset), null));
				out.print("^ENCE^");
			}
		} else {
			if(cipher == null) {
				out.print(data);
			} else {
				out.print("^ENCS^");
				out.print(cipher.blockEncrypt(data, this.connManager.getCharSet(service)));
				out.print("^ENCE^");
			}
		}
	}

	protected boolean isUpdateQuery(String query) throws Exception {
		String checkQuery = query.toUpperCase();
		// "FOR UPDATE" is removed first, so "SELECT * FROM T FOR UPDATE" counts as a read. The
		// lookbehind keeps names such as LAST_UPDATE from matching, because '_' is a word
		// character.
		String updateCheck = checkQuery.replaceAll("\\bFOR\\s+UPDATE\\b", " ");
		if(!Pattern.compile("(?<![\\w$#])UPDATE ").matcher(updateCheck).find() && 
		   checkQuery.indexOf("INSERT INTO") == -1 &&
		   checkQuery.indexOf("DELETE FROM") == -1 &&
		   checkQuery.indexOf("TRUNCATE ") == -1 &&
		   checkQuery.indexOf("CREATE TABLE ") == -1 &&
		   checkQuery.indexOf("CREATE VIEW ") == -1 &&
		   checkQuery.indexOf("CREATE INDEX ") == -1 &&
		   checkQuery.indexOf("DROP TABLE ") == -1 &&
		   checkQuery.indexOf("ALTER TABLE ") == -1
		  ) {
			return false;
		}
		return true;
	}

	protected void processUpdateQuery(String checkQuery) throws Exception {
		RdPropertyManager rp = RdPropertyManager.getInstance();
		String filterSqlStatement = rp.getProperty("server.filtersqlstatement");

		// Writes run only when server.filtersqlstatement is "1" and SqlStatementCheck accepts the
		// upper-cased text; otherwise a single "0|" error line is written.
		if (filterSqlStatement != null && filterSqlStatement.equals("1")) {
			boolean sqlCheck = false;
			String checkQuery2 = checkQuery.toUpperCase();
			SqlStatementCheck sqlStatementCheckInstance = SqlStatementCheck.getInstance();
			sqlCheck = sqlStatementCheckInstance.compareSqlStatement(checkQuery2);

			if (sqlCheck) {
				makePreparedStatement(checkQuery);
				int process_count = this.pstmt.executeUpdate();

				// Success reply: a status line, the affected row count, then fixed marker lines.
				this.out.println("1|1008|0");
				this.out.println(process_count);
				this.out.println("EXECUTEUPDATE|");
				this.out.println("1|");
				this.out.println("1|");
			} else {
				this.out.println("0|This document or voucher cannot be printed due to security reasons. If you any have further questions, please contact to IT team.");
			}

		} else {
			this.out.println("0|" + ErrorMessage.get("00019"));
		}
	}

	/**
	 * Most returned codes equal the java.sql.Types value for a narrower set: DATE, TIME and
	 * TIMESTAMP become 9, 10 and 11. BLOB is folded into LONGVARBINARY (-4) and CLOB into
	 * LONGVARCHAR (-1). Any unlisted type, e.g. BIGINT, falls back to "1" (CHAR).
	 */
	protected String getRDColumnType(int javaColType) {
		byte retColType = 1;

		switch (javaColType) {
		case (java.sql.Types.BIT):
			retColType = -7;
			break;
		case (java.sql.Types.DATE):
			retColType = 9;
			break;
		case (java.sql.Types.TIME):
			retColType = 10;
			break;
		case (java.sql.Types.TIMESTAMP):
			retColType = 11;
			break;
		case (java.sql.Types.CHAR):
			retColType = 1;
			break;
		case (java.sql.Types.VARCHAR):
			retColType = 12;
			break;
		case (java.sql.Types.DOUBLE):
			retColType = 8;
			break;
		case (java.sql.Types.FLOAT):
			retColType = 6;
			break;
		case (java.sql.Types.REAL):
			retColType = 7;
			break;
		case (java.sql.Types.NUMERIC):
			retColType = 2;
			break;
		case (java.sql.Types.DECIMAL):
			retColType = 3;
			break;
		case (java.sql.Types.SMALLINT):
			retColType = 5;
			break;
		case (java.sql.Types.TINYINT):
			retColType = -6;
			break;
		case (java.sql.Types.INTEGER):
			retColType = 4;
			break;
		case (java.sql.Types.BINARY):
			retColType = -2;
			break;
		case (java.sql.Types.VARBINARY):
			retColType = -3;
			break;
		case (java.sql.Types.LONGVARBINARY):
		case (java.sql.Types.BLOB):
			retColType = -4;
			break;
		case (java.sql.Types.LONGVARCHAR):
		case (java.sql.Types.CLOB):
			retColType = -1;
			break;
		default:
			retColType = 1;
		}

		return Integer.toString(retColType);
	}

	protected void getSessionID() {
		// The query parameter wins over the header; rdid may stay null.
		this.rdid = this.request.getParameter("RDID");
		if(this.rdid == null)
			this.rdid = this.request.getHeader("RDID");
	}

	protected void getServiceName() throws Exception {
		this.service = this.request.getParameter("service");
		if (this.service == null || this.service.equals(""))
			throw new Exception("Not found request parameter [service]");
	}

	/**
	 * Only for AS/400 drivers with '}' just before the last dot is the trailing part dropped, e.g.
	 * "{LIB}.PROC" gives "{LIB}"; other names are returned unchanged.
	 */
	protected String getSpnameFromCatalog(String spname) throws SQLException {
		int inx = spname.lastIndexOf(".");
		if (inx != -1) {
			String driverName = this.conn.getMetaData().getDriverName().toLowerCase();
			if ((driverName.indexOf("as/400") != -1 || driverName.indexOf("as400") != -1) && spname.charAt(inx - 1) == '}')
				return spname.substring(0, inx);
		}
		return spname;
	}

	/**
	 * Keeps the text after the last dot: "SCHEMA.PKG.PROC" gives "PROC"; a name without a dot is
	 * returned as is.
	 */
	protected String getProcedureName(String spname) {
		int inx = spname.lastIndexOf(".");
		if (inx != -1)
			return spname.substring(inx + 1);
		return spname;
	}

	protected String seedDecrypt(String param) throws Exception {
		String ret = param;

		String esql = this.request.getHeader("encsql");
		// Decoding happens only when the encsql header is "1"; the bytes are read as UTF-8 in the
		// Unicode build, otherwise with the platform default charset.
		if (esql != null && esql.equals("1")) {
			if (L.isUnicodeVersion()) {
				ret = new String(A.unprocess(param, 11), "utf-8");
			} else {
				ret = new String(A.unprocess(param, 11));
			}
		}

		return ret;
	}

	protected String blockDecrypt(String param) throws Exception {
		String ret = param;

		// Side effect: the request cipher is stored in the field, which switches later output
		// writes to encrypted form. A missing or "0" cipher_type leaves the input untouched.
		if(CipherManager.isDataEncryption()) {
			String etype = this.request.getParameter("cipher_type");
			if (etype != null && !etype.equals("") && !etype.equals("0")) {
				cipher = this.request.getCipher();
				if(cipher == null) {
					throw new Exception(ErrorMessage.get("00201"));
				}
				ret = cipher.blockDecrypt(param);
			}
		}

		return ret;
	}

	protected String encodingQuery(String param) throws Exception {
		String ret = param;

		// Re-reads the text's bytes, taken in the RDUtil_CharSet encoding, as the service's
		// database charset; nothing changes when input encoding is off or the service has no
		// charset.
		if (this.iencoding && this.connManager.getCharSet(this.service) != null) {
			ret = new String(param.getBytes(Message.get("RDUtil_CharSet")), this.connManager.getCharSet(this.service));
		}

		return ret;
	}

	protected boolean isFetchColumnInfo() {
		if (this.request.getParameter("queryinfo") != null && this.request.getParameter("queryinfo").equals("1")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Writes a status line, the column count, then one "name|type|length" line per column. With
	 * subfetch, the first column is skipped and the count is one lower. Returns true if any column
	 * must be streamed as a LOB.
	 */
	protected boolean printFetchColumnInfo(ResultSet rsFetch, boolean subfetch) throws Exception {
		StringBuffer retColinfo = new StringBuffer();
		boolean blob = false;
		boolean useClobToVarchar = this.connManager.isUseClobToVarchar(this.service);
		int coltype = 0;
		int collength = 0;

		if (rsFetch != null) {
			ResultSetMetaData retmt = rsFetch.getMetaData();
			
			// header
			this.out.println("1|1008|0");
			
			// body
			int i;
			int colCount = retmt.getColumnCount();

			if (subfetch) {
				i = 2;
				this.out.println(colCount - 1);
			} else {
				i = 1;
				this.out.println(colCount);
			}

			for (; i <= colCount; i++) {
				retColinfo.append(retmt.getColumnName(i));
				retColinfo.append('|');

				// Column Type
				coltype = Integer.parseInt(getRDColumnType(retmt.getColumnType(i)));
				if (coltype == -4) {
					blob = true;
				} else if (coltype == -1) {
					// CLOBs are reported as VARCHAR when the service allows it; otherwise they
					// count as LOBs like BLOBs.
					if (useClobToVarchar) {
						coltype = 12; // VARCHAR
					} else {
						blob = true;
					}
				}
				retColinfo.append(coltype);
				retColinfo.append('|');

				// Column Length
				String dirverName = this.conn.getMetaData().getDriverName().toLowerCase();
				// The -1 check only holds here when the CLOB was not turned into VARCHAR above.
				if (dirverName.indexOf("jconnect") != -1 && coltype == -1) {
					collength = 16384;
				} else {
					collength = retmt.getColumnDisplaySize(i);
				}

				// Date and time widths are padded by 20, e.g. a DATE with display size 10 is
				// reported as 30.
				if (coltype == 9 || coltype == 10 || coltype == 11) {
					collength += 20;
				}
				retColinfo.append(collength);

				this.out.println(retColinfo);
				retColinfo.delete(0, retColinfo.length());
			}
			this.out.flush();
		}
		return blob;
	}

	/**
	 * Runs only when the oraerp property is nonzero and an RDFile name is sent. It tags the
	 * session with the file name's last 15 characters, a colon and the query's first 15
	 * characters, e.g. "report_sales.mrd" and a query gives "eport_sales.mrd:SELECT * FROM T".
	 */
	protected void setModName(String query) throws Exception {
		DbPropertyManager dbProps = DbPropertyManager.getInstance();
		int isOraErp = dbProps.getInt("oraerp");
		if (isOraErp == 0)
			return;
		
		String mName = "";
		String mrdfname = this.request.getHeader("RDFile");
		if(mrdfname == null)
			mrdfname = this.request.getParameter("RDFile");
		if(mrdfname == null || mrdfname.equals(""))
			return;
			
		if(mrdfname.length() > 15)
			mName = mrdfname.substring(mrdfname.length() - 15);
		else
			mName = mrdfname;
		
		mName = mName + ":";
		
		if(query.length() > 15)
			mName = mName + query.substring(0, 15);
		else
			mName = mName + query;
		
		// A local variable that shadows the field, so closing it leaves this.cstmt alone.
		CallableStatement cstmt = null;
		try {
			cstmt = this.conn.prepareCall("{call setmodule(?) }");
			cstmt.setString(1, mName);
			cstmt.executeUpdate();
		} catch (SQLException e) {
			this.logger.log(getClass().getName(), "setModName", e, 0);
			// Error 6550 is taken to mean setmodule is absent: the procedure is created and the
			// call retried once. Other errors are only logged.
			if (e.getErrorCode() == 6550) {
				String createProcedure = "create or replace procedure setmodule (moduleName in varchar) IS " +
										"BEGIN DBMS_APPLICATION_INFO.SET_MODULE(moduleName,''); END setmodule;";
				Statement stmt = null;
				try {
					stmt = this.conn.createStatement();
					stmt.executeUpdate(createProcedure);
					this.logger.log(getClass().getName(), "setModName", "created stored procedure (setmodule)", 0);
					cstmt = this.conn.prepareCall("{call setmodule(?) }");
					cstmt.setString(1, mName);
					cstmt.executeUpdate();					
				} catch (Exception ee) {
					ee.printStackTrace();
					this.logger.log(getClass().getName(), "setModName", "created stored procedure (setmodule)" + ee.getMessage(), 0);
				} finally {
					try {
						stmt.close();
					} catch(Exception ee) {}
				}
			} // else do nothing
		} finally {
			if (cstmt != null) {
				try { cstmt.close(); } catch(Exception e) {}
			}
		}
	}

	/**
	 * Assigns this.pstmt, which freeConnection and cancel later close or cancel. Bind values come
	 * from ppstparam as alternating "type|value" tokens.
	 */
	protected void makePreparedStatement(String query) throws SQLException {
		this.pstmt = this.conn.prepareStatement(query);

		String ppstno = this.request.getParameter("ppstno");
		String ppstparam = this.request.getParameter("ppstparam");

		if (ppstno == null || ppstparam == null)
			return; // bind Parameter 없음.

		Vector v_datatype = new Vector();
		Vector v_data = new Vector();
		String s_datatype = null;
		String s_data = null;

		// StringTokenizer skips empty tokens, so an empty value is marked with \0 first: "1||2|5"
		// becomes "1|\0|2|5", binding "" as parameter 1 and the integer 5 as parameter 2.
		ppstparam = RDUtil.replace(ppstparam, "||", "|\0|");
		StringTokenizer st = new StringTokenizer(ppstparam, "|");
		while (st.hasMoreTokens()) {
			v_datatype.addElement(st.nextToken("|"));
			// Tokens are read in pairs; an odd token count makes this nextToken throw.
			v_data.addElement(st.nextToken("|"));
		}

		if (v_datatype.size() > 0) {
			Enumeration typeEnum = v_datatype.elements();
			Enumeration dataEnum = v_data.elements();

			int i = 0;
			while (typeEnum.hasMoreElements()) {
				// The index advances even for an unknown type code, which leaves that parameter
				// unbound.
				i++;
				s_datatype = (String) typeEnum.nextElement();
				s_data = (String) dataEnum.nextElement();

				if (s_datatype.equals("1")) { // STRING
					if (s_data.equals("\0")) {
						this.pstmt.setString(i, "");
					} else {
						this.pstmt.setString(i, s_data);
					}
				} else if (s_datatype.equals("2")) { // INT
					this.pstmt.setInt(i, Integer.parseInt(s_data));
				} else if (s_datatype.equals("3")) { // FLOAT
					this.pstmt.setFloat(i, Float.parseFloat(s_data));
				} else if (s_datatype.equals("4")) { // DATETIME
					// Timestamp.valueOf and Date.valueOf require JDBC escape formats such as
					// "2020-01-31 10:00:00" and "2020-01-31" and throw otherwise.
					this.pstmt.setObject(i, Timestamp.valueOf(s_data));
				} else if (s_datatype.equals("5")) { // DATE
					this.pstmt.setObject(i, Date.valueOf(s_data));
				}
			}
		}
	}
}
