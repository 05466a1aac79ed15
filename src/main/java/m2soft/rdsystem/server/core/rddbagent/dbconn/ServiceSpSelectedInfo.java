/*
 * Executes a stored procedure with values sent by the client and returns the description of its
 * result columns. The constructor reads the decrypted procedure name, the value count and the
 * colval values, optionally re-encoding the values into the service charset. spSelectedInfo
 * resolves schema and name and loads parameter metadata from the cache, SpListPath or the driver.
 * It then binds each IN/INOUT parameter from colval in order, executes, and prints the columns of
 * the result set, of an Oracle cursor, or of the output parameters. A procedure with no parameter
 * metadata is called by name alone, and process() always frees the connection in finally.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCCallableStatementHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpColInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpListPath;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpMetaInfoCacheManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.resource.ErrorMessage;

public class ServiceSpSelectedInfo extends AbstractConnectedService {
	public static boolean debug = false;
	private int vcount = 0;
	private String spname = null;
	private String[] colval = null;
	private DummyDataManager dummy = null;

	public ServiceSpSelectedInfo(RDOutputStream o, RDOutputStreamWriter out,
			RDHttpResponse response, RDHttpRequest request, boolean iencoding,
			boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		dummy = DummyDataManager.getInstance();
		getParameter();
	}

	public void process() throws Exception {
		try {
			response.endHeader();
			conn = getConnection();
			spSelectedInfo(false);
		} catch (Exception e) {
			throw e;
		} finally {
			freeConnection();
		}
	}

	private void getParameter() throws Exception {
		// SP名
		spname = request.getParameter("spname");
		if (spname == null || spname.equals("")) {
			throw new Exception("Not found request parameter [spname]");
		}
		spname = blockDecrypt(spname);

		// vcount
		String tmpqueryinfo = request.getParameter("vcount");
		// vcount must be present but may be empty, which counts as 0; a non-numeric value makes
		// Integer.parseInt throw.
		if (tmpqueryinfo == null)
			throw new Exception("Not found request parameter [vcount]");
		if (tmpqueryinfo.equals(""))
			tmpqueryinfo = "0";
		vcount = Integer.parseInt(tmpqueryinfo);

		// 文字コード変換
		colval = request.getParameterValues("colval");
		if (colval == null) {
			throw new Exception("Not found request parameter [colval]");
		}
		// With vcount 0 exactly one colval entry is required; otherwise at least vcount entries
		// are needed, so vcount 3 with two values fails with message 00026.
		if ((vcount == 0 && colval.length != 1) || vcount > colval.length) {
			throw new Exception(ErrorMessage.get("00026"));
		}
		if (iencoding) {
			for (int i = 0; i < colval.length; i++) {
				// Each value is turned back into bytes with the charset named by RDUtil_CharSet
				// and decoded with the service charset. This is skipped when input encoding is off
				// or the service has no charset.
				if (connManager.getCharSet(service) != null) {
					colval[i] = new String(colval[i].getBytes(Message
							.get("RDUtil_CharSet")), connManager
							.getCharSet(service));
				}
			}
		}
	}

	/**
	 * Select SP (access load 2)
	 * 
	 * @param isFetch
	 *            fetch flag (unused)
	 * @exception Exception
	 */
	private void spSelectedInfo(boolean isFetch) throws Exception {
		Vector procList = null;
		Vector procColList = null;

		SpInfo proc = null;
		SpColInfo colinfo = null;
		Enumeration e;
		
		// ストアドプロシージャ名の取得
		String userName = null;
		String procedureName = null;
		String driverName = conn
				.getMetaData().getDriverName().toLowerCase();
		int inx = spname.lastIndexOf(".");
		// Schema and name are resolved as in the parameter-info service: the split at the last dot
		// happens only for AS/400 drivers, and the Oracle user name is used unless all SP metadata
		// is searched.
		if ((driverName.indexOf("as/400") == -1 && driverName.indexOf("as400") == -1)
				|| inx == -1) {
			// Oracleの場合、ユーザーを取得しSPのパラメータ情報とオーソライズをとる
			// 作成したSPも考慮しないとパラメータ情報が取得できいない.
			if (driverName.indexOf("oracle") != -1 && !connManager.isSearchAllSpMetaInfo(service) ) {
				userName = conn.getMetaData()
						.getUserName().toUpperCase();
				procedureName = spname;
			} else {	
				userName = null;
				procedureName = spname;
			}
		} else {
			userName = spname.substring(0, inx);
			procedureName = spname.substring(inx + 1);
		}
		// RDJDBCCallableStatementHelper() タイプの生成
		sphelper = new RDJDBCCallableStatementHelper(conn);

		try {
			proc = SpMetaInfoCacheManager.getMetaInfo(service + userName
					+ procedureName);
			boolean ret = false;
			// There is no refresh flag here; any cached entry is used as is and counts as a
			// successful lookup.
			if (proc == null) {
				String spType = null;
				// SpList あるかどうかチェック
				SpListPath spListPathInstance = SpListPath.getInstance(service, true);
				spType = spListPathInstance.getSpType(procedureName);
				if (debug) System.out.println("spType is >>>>"+spType);
				if (spType != null && !spType.equals("")) {
					proc = new SpInfo();
					proc.setSpName(procedureName);
					proc.setSpType(Short.parseShort(spType));
				}else{
					//  ストアドプロシージャー存在確認
					if (sphelper != null) {
						dummy.addOutputStram(rdid, out);
						procList = sphelper.getStoredProcedures(userName,
								procedureName);
						dummy.removeOutputStram(rdid);
					}
					if (procList.size() == 0) {
						out.println("0|" + ErrorMessage.get("00027"));
						return;
					}
					e = procList.elements();
					proc = (SpInfo) e.nextElement();					
				}
				dummy.addOutputStram(rdid, out);
				ret = sphelper.getProcedureColumns(proc, userName);
				dummy.removeOutputStram(rdid);
				// Only metadata whose columns were fetched is cached, so a failed lookup is
				// retried on the next request.
				if (ret) {
					// Cache the procedure meta info
					SpMetaInfoCacheManager.addMetaInfo(service + userName + procedureName, proc);
				}	
			}
			else{
				ret = true;
			}
			if (ret) {
				procColList = proc.getSpParamInfo();				
			}

			// A null or empty parameter list takes the else branch, which calls the procedure by
			// name without binding anything.
			if (procColList != null && procColList.size() > 0) {
				// AS/400 needs the qualified name in the statement, so userName "LIB" turns
				// "MYPROC" into "LIB.MYPROC" before select builds it.
				if (driverName.indexOf("as/400") != -1
						|| driverName.indexOf("as400") != -1) {
					if (userName != null) {
						proc.setSpName(userName + "." + proc.getSpName());
					}
				}
				// SPパラメータ値設定要求
				sphelper.select(proc, (driverName.indexOf("as/400") != -1
						|| driverName.indexOf("as400") != -1));

				procColList = proc.getSpParamInfo();

				int colcount = procColList.size();
				// paraminx is the 1-based statement position and advances for every column,
				// cursors included; validx indexes colval and advances only for IN/INOUT columns.
				// For [IN a, OUT b, IN c], a binds at 1 from colval[0], b is skipped, and c binds
				// at 3 from colval[1].
				int paraminx = 1;
				int validx = 0;
				Vector outinx = new Vector();
				int oracleCursorIndex = -1;
				
				for (int i = 0; i < colcount; i++) {
					colinfo = (SpColInfo) procColList.get(i);
					int coltype = colinfo.getProcedureColumnType();
					// Column types 2 to 5 (INOUT, result, OUT, return) are remembered so that they
					// can be listed when the call yields no result set.
					if (coltype == 4 || coltype == 2|| coltype == 3 || coltype == 5) {
						outinx.add(new Integer(i));
						if (debug)
							RdLog.Log("[DEBUG]",
									"[SP-Select]",
									"Out Column Index=" + i, 2);
					}
					if (colinfo.getType() == -10) { // oracle cursor type
						// Only the first cursor's position is kept; the cursor uses up a statement
						// position but no colval value.
						if (oracleCursorIndex == -1) oracleCursorIndex = i+1;
						
						if (debug)
							RdLog.Log("[DEBUG]",
									"[SP-Select]",
									"Cursor Column Index=" + i, 2);
						paraminx++;
						continue;
					}

					if (coltype == 1 || coltype == 2) {
						int sqldatatype = colinfo.getDataType();
						// Set SP (statement::setXXXX)
						if (colval[validx] != null
								&& colval[validx].equals("#SETNULL#")
								&& colinfo.getNullAllow()) {
							sphelper.setNull(paraminx, sqldatatype);
							if (debug) {
								RdLog.Log("[DEBUG]",
										"[SP-Select]", "[In-Setting]"
												+ "setNull(" + paraminx
												+ "," + sqldatatype + ")"
												+ "(colval=null)",
										2);
							}
						} else {
							// A value that does not parse for its type throws, and the exception
							// reaches the catch block at the end. Date, Time and Timestamp.valueOf
							// expect the JDBC escape forms yyyy-[m]m-[d]d, hh:mm:ss and
							// yyyy-[m]m-[d]d hh:mm:ss[.f...].
							switch (sqldatatype) { // JDBC-api-3.0
							case java.sql.Types.SMALLINT:
							case java.sql.Types.INTEGER:
								sphelper.setInt(paraminx, Integer
										.parseInt(colval[validx]));
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setInt(" + paraminx
													+ "," + colval[validx]
													+ ")", 2);
								}
								break;
							case java.sql.Types.NUMERIC:
							case java.sql.Types.DECIMAL:
								// BigDecimal keeps every digit of the text, so "12.50" binds
								// exactly.
								sphelper.setObject(paraminx, new java.math.BigDecimal(
										colval[validx]));
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setLong(" + paraminx
													+ "," + colval[validx]
													+ ")", 2);
								}
								break;
							case java.sql.Types.FLOAT:
							case java.sql.Types.REAL:
							case java.sql.Types.DOUBLE:
								sphelper.setFloat(paraminx, Float
										.parseFloat(colval[validx]));
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setFolat(" + paraminx
													+ "," + colval[validx]
													+ ")", 2);
								}
								break;
							case java.sql.Types.DATE:
								sphelper.setObject(paraminx, Date
										.valueOf(colval[validx]));
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setObject(" + paraminx
													+ "," + Date
															.valueOf(colval[validx])
													+ ")", 2);
								}
								break;
							case java.sql.Types.TIME:
								sphelper.setObject(paraminx, Time
										.valueOf(colval[validx]));
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setObject(" + paraminx
													+ "," + Time
															.valueOf(colval[validx])
													+ ")", 2);
								}
								break;
							case java.sql.Types.TIMESTAMP:

								sphelper.setObject(paraminx, Timestamp
										.valueOf(colval[validx]));
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setObject(" + paraminx
													+ "," + Timestamp
															.valueOf(colval[validx])
													+ ")", 2);
								}
								break;
							case java.sql.Types.NULL:
								sphelper.setNull(paraminx, 0);
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setNull(" + paraminx
													+ "," + "0" + ")",
											2);
								}
								break;
							case -10: // oracle cursor type
								break;
							case java.sql.Types.BIT: //mysql bit check
							case java.sql.Types.TINYINT: //mysql bit check
								sphelper.setInt(paraminx, Integer.parseInt(colval[validx]));
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]setInt("
											+ paraminx + "," + colval[validx] + ")",
													2);
								}
								break;
							case java.sql.Types.CHAR:
							case java.sql.Types.VARCHAR:
								sphelper.setString(paraminx, colval[validx]
										.toString());
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setString(" + paraminx
													+ ","
													+ colval[validx]
															.toString() + ")",
											2);
								}
								break;
							// Any type not listed above is bound as its string value through
							// setObject.
							default:
								sphelper.setObject(paraminx, colval[validx]
										.toString());
								if (debug) {
									RdLog.Log("[DEBUG]",
											"[SP-Select]", "[In-Setting]"
													+ "setObject(" + paraminx
													+ ","
													+ colval[validx]
															.toString() + ")",
											2);
								}
								break;
							}
						}
						validx++;
					}
					paraminx++;
				}

				// 代表 SQL ステートメントの予期値実行可能 (result set 存在または不在)
				if (driverName.indexOf("as/400") == -1 && driverName.indexOf("as400") == -1 ) {
					sphelper.execute();	// SQL文を実行します。
				} else {
					if (proc.getSpType() == 2) {
						sphelper.execute();
					} else {
						sphelper.executeUpdate();
					}
				}
				
				// The column description comes from the helper's current result set; an empty
				// description leads to the cursor or output-parameter fallback below.
				Vector retVec = sphelper.getSelectColumninfoAgent();				
				out.println("1|1008|0");
				int resultOutcount = retVec.size();				
				if (resultOutcount > 0 ) {		
					sphelper.printSelectColumninfo(retVec, out);
				}else{
					//OracleのCursorをチェック
					if(driverName.indexOf("oracle") != -1 && proc.isExistOracleCursor()){
						ResultSet rset = (ResultSet)sphelper.getReturnObject(oracleCursorIndex);
						sphelper.setResutSet(rset);
						retVec = sphelper.getSelectColumninfoAgent();	
						resultOutcount = retVec.size();
						sphelper.printSelectColumninfo(retVec, out);
					}else{
						// SP(IUD) 処理なので ResultSet なし
						out.println(outinx.size());
						for (int i = 0; i < outinx.size(); i++) {
							colinfo = (SpColInfo) procColList.get(((Integer) outinx.get(i)).intValue());
							out.println(colinfo.getColName() + "|"
									+ getRDColumnType(colinfo.getDataType())
									+ "|" + colinfo.getLength());
						}
					}
					
				}
				// The reply is flushed before the connection is freed in process().
				out.flush();
			} else {
				if (driverName.indexOf("as/400") != -1
						|| driverName.indexOf("as400") != -1) {
					if (userName != null) {
						proc.setSpName(userName + "." + proc.getSpName());
					}
				}
				// In this no-parameter path the stream stays registered with DummyDataManager
				// during execution, and the result columns are printed after the status line.
				sphelper.select(proc.getSpName());
				if (driverName.indexOf("as/400") == -1 && driverName.indexOf("as400") == -1 ) {
					dummy.addOutputStram(rdid, out);
					sphelper.execute();
					dummy.removeOutputStram(rdid);
				} else {
					dummy.addOutputStram(rdid, out);
					if (proc.getSpType() == 2) {
						sphelper.execute();
					} else {
						sphelper.executeUpdate();
					}
					dummy.removeOutputStram(rdid);
				}

				// Select columns information agent
				// Return SELECT field information to the client. (data type,
				// length, etc.)
				Vector retVec = sphelper.getSelectColumninfoAgent();
				out.println("1|1008|0");
				sphelper.printSelectColumninfo(retVec, out);
			}
		} catch (Exception e1) {
			// Removes the stream registration if execution failed while it was still registered,
			// then rethrows.
			dummy.removeOutputStram(rdid);
			throw e1;
		}
	}

}
