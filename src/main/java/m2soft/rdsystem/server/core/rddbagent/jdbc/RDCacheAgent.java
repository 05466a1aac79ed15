/*
 * Answers the report server's database-agent requests (table lists, column metadata, query
 * results, sub-range fetches, BLOB reads and stored procedure calls) by writing pipe-delimited
 * text or raw bytes to the HTTP response. requestService reads the parameters, opens a connection
 * through the inherited getInstance and connect, and dispatches on the numeric service code. The
 * fetch methods first try to replay a stored result through CacheAgent. If that throws any
 * exception, they run the SQL and write the header and body through CacheSink writers built with
 * the database name, the query text as key, and the shared timeout field. Every success status
 * line carries the same protocol number that the constructor registers with CacheAgent.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.cache.BodyOutputStream;
import m2soft.rdsystem.server.core.cache.BodyWriter;
import m2soft.rdsystem.server.core.cache.CacheAgent;
import m2soft.rdsystem.server.core.cache.CacheSink;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public class RDCacheAgent extends RDDBAgent {
	/**
	 * Absolute expiry time in epoch milliseconds, passed to every CacheSink; it stays 0 when the
	 * constructor gets no positive hour count.
	 */
	long timeout = 0;
	// 暗号のキー
	public final String PWKEY = "PWKEY_PLACEHOLDER";

	/**
	 * expireHours of 2 gives now + 2*60*60*1000 = now + 7,200,000 ms; the 60L literal makes the
	 * product long, so large hour counts do not overflow int.
	 */
	public RDCacheAgent(ConnectionManager rdConmanager, int expireHours) {
		super(rdConmanager);
		if (expireHours > 0) {
			timeout = System.currentTimeMillis() + expireHours * 60L * 60
					* 1000;
		}
		// Registers the protocol version through CacheAgent's static setter, so it applies to
		// every CacheAgent; the same 1007 appears in the "1|1007|0" status lines written below.
		CacheAgent.setProtocolVersion(Integer.parseInt("1007"));
	}

	/**
	 * サービスを実行します。ここで処理されるリクエストを以下に示します。
	 * <table border="0" cellspacing="0" cellpadding="0">
	 * 
	 * <tr>
	 * <td width=60><b>idx</b></td>
	 * <td width=330><b>service</b></td>
	 * </tr>
	 * <tr>
	 * <td width=60>100</td>
	 * <td width=330>connect</td>
	 * </tr>
	 * <tr>
	 * <td width=60>101</td>
	 * <td width=330>table list</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>102</td>
	 * <td width=330>column list</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>103</td>
	 * <td width=330>column info</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>104</td>
	 * <td width=330>columns info</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>105</td>
	 * <td width=330>select query info</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>106</td>
	 * <td width=330>query</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>107</td>
	 * <td width=330>blob query</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>108</td>
	 * <td width=330>sub fetch</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>109</td>
	 * <td width=330>stored procedure list</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>110</td>
	 * <td width=330>stored procedure param info</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>111</td>
	 * <td width=330>stored procedure select</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td width=60>112</td>
	 * <td width=330> stored procedure blob query</td>
	 * </tr>
	 * 
	 * 
	 * </table>
	 */
	public void requestService(RDOutputStream out, RDHttpResponse response,
			RDHttpRequest request, boolean encoding) throws Throwable {
		// ret remains 0 until connect() below; only the value 1 lets a service run, and any other
		// value produces the connection-failure message.
		byte ret = 0;
		int chkcode = 0;
		response.endHeader();
		// エンコードの設定
		encodingFlag = encoding;
		// A GET only reports the response character encoding and the encoding flag; real requests
		// must be POSTs.
		if (request.getMethod().equals("GET")) {
			out.println(Message.get("RDCacheAgent_requestService_01")
					+ response.getCharacterEncoding() + "(" + encodingFlag
					+ ")");
			return;
		}
		// パラメータのチェック
		chkcode = checkServiceType(request);
		// Because of short-circuit evaluation, getParameters runs only when checkServiceType
		// returned nonzero; a result of 0 from either check ends the request with a parameter
		// error.
		if (chkcode == 0 || getParameters(request) == 0) {
			// パラメータに不備あり
			out.println(Message.get("RDCacheAgent_requestService_02"));
			return;
		} else {
			if (chkcode == 0xFF) {
				out.println(Message.get("RDCacheAgent_requestService_03"));
				return;
			}
			// timeout変更・・（指定がある場合のみキャッシュタイムアウトを変更する。）
			String tmptime = request.getParameter("timeout");
			// The timeout parameter is in hours and overrides the constructor's expiry for this
			// and later requests on this instance; a non-numeric value makes Integer.parseInt
			// throw out of this method.
			if (tmptime != null && !tmptime.equals("")) {
				this.timeout = System.currentTimeMillis()
						+ Integer.parseInt(tmptime) * 60L * 60 * 1000;
			}
			// サービスタイプを取得
			int reqService = getServiceType();
			// DBコネクションの取得
			boolean iret = getInstance(dbName);
			if (!iret) {
				out.println(Message.get("RDCacheAgent_requestService_04")
						+ Message.get("dbName+RDCacheAgent_requestService_04_1"));
				return;
			}

			// ret is still 0 at this point, so connect() runs on every POST that gets past the
			// checks above.
			if (ret == 0) {
				ret = connect();
			}
			if (isIbmAs400Lib) {
				// 実在のライブラリ名に変更する
				if (rdCatalog != null && query != null) {
					query = rdCatalog.parseSqlToRealLibname(query);
				}
			}

			// Service 100 reports the connect result even when it is not 1, followed by the
			// protocol number, and disconnects without running a query.
			if (reqService == 100) {
				// 接続のチェック
				out.println(ret);
				out.println("1007");
				disconnect();
				return;
			}

			if (ret == 1) {
				try {
					// 実行サービスのタイプにより、各タスクを実行します。
					switch (reqService) {
					case 101:
						// テーブルリスト
						tableList(out);
						break;
					case 102:
						// カラムリスト
						columnList(tableName, out);
						break;
					case 103:
						// カラムリスト（詳細情報）
						columnInfo(tableName, colName, out);
						break;
					case 104:
						// columns
						columnsInfo(tableName, out);
						break;
					case 105:
						// Select Query
						selectQueryInfo(query, out);
						break;
					case 106:
						// Query and Database Table Infomation
						if (queryinfo) {
							fetch(response, query, true, out);
						} else {
							fetch(response, query, false, out);
						}
						break;
					case 107:
						// BLOB query
						blobFetch(query, response);
						break;
					case 108:
						// サブフェッチ
						if (queryinfo) {
							fetch(response, query, Integer
									.parseInt(startrownum), Integer
									.parseInt(endrownum), true, out);
						} else {
							fetch(response, query, Integer
									.parseInt(startrownum), Integer
									.parseInt(endrownum), false, out);
						}
						break;
					case 109:
						// stored procedure name list
						spList(rdconn, out);
						break;
					case 110:
						// stored procedure param
						spParamInfo(rdconn, out, spname);
						break;
					case 111:
						// stored procedure select
						spSelectedInfo(rdconn, out, spname, spvalue, false,
								response);
						break;
					case 112:
						// stored procedure select
						spSelectedInfo(rdconn, out, spname, spvalue, true,
								response);
						break;
					}
				} catch (NullPointerException necp) {
					necp.printStackTrace();
					// 内部エラー（ＤＢアクセスに失敗）
					if (encodingFlag) {
						out.println(RDUtil.toEncodeBytes(Message
								.get("RDCacheAgent_requestService_05")));
					} else {
						out.println(Message
								.get("RDCacheAgent_requestService_06"));
					}
				} finally {
					disconnect();
				}
			} else {
				if (encodingFlag) {
					out.println(RDUtil.toHangleEncode(Message
							.get("RDCacheAgent_requestService_07")));
				} else {
					out.println(Message.get("RDCacheAgent_requestService_08"));
				}
			}
		}

	}

	/**
	 * Table names are served from cache when CacheAgent can be built; otherwise the fallback
	 * writes them one per line into the sink's header writer. The body writer is opened but
	 * receives no rows.
	 */
	void tableList(RDHttpResponse response, RDOutputStream out)
			throws Exception {
		response.setContentType(Message.get("RDCacheAgent_tableList_01"));
		response.endHeader();
		dbinfo = null;
		String tableType[] = { "TABLE", "" };
		ResultSet tbls = null;
		PreparedStatement pstmt = null;
		Writer hout = null;
		Writer bout = null;
		if (connectionSuccess) {
			try {
				OutputStream caout = response.getOutputStream();
				CacheAgent ca = new CacheAgent(this.dbName, this.dbName + ":"
						+ "tableList", caout);
				// With cache index version 1 only the header is sent; with other versions nothing
				// is written on this path.
				if (ca.getIndexInfo().getVersion() == 1) {
					ca.sendHeader();
				}
				ca.close();
			} catch (Exception e) {
				// データベースメタ情報を得る
				CacheSink sink = new CacheSink(this.dbName, this.dbName + ":"
						+ "tableList", timeout, out);
				hout = sink.getHeaderWriter();
				bout = sink.getBodyWriter(1);
				try {
					dbinfo = rdconn.getMetaData();
					// Status line "1|1007|0" precedes the names, the same layout
					// printFetchColumnInfo uses for query headers.
					hout.write("1|" + "1007" + "|" + 0 + "\n");
					if (isOracleDriver) {
						pstmt = rdconn
								.prepareStatement(RDDBAgent.ORACLE_GETTABLE);
						tbls = pstmt.executeQuery();
						while (tbls.next()) {
							hout.write(tbls.getString(1) + "\n");
						}
					} else {
						// スキーマを限定しない
						String connectingUser = null;
						// A null schema pattern lists tables of every schema; column 3 of
						// DatabaseMetaData.getTables is TABLE_NAME, while the Oracle query's name
						// is in column 1.
						tbls = dbinfo.getTables(null, connectingUser, null,
								tableType);
						while (tbls.next()) {
							hout.write(tbls.getString(3) + "\n");
						}
					}
				} catch (SQLException ee) {
					if (encodingFlag) {
						out
								.println("0|"
										+ new String(RDUtil.toEncodeBytes(ee
												.getMessage())));
					} else {
						out.println("0|" + ee.getMessage());
					}
				} finally {
					try {
						if (tbls != null)
							tbls.close();
						if (pstmt != null)
							pstmt.close();
					} catch (Exception eee) {
						eee.printStackTrace();
					}
				}
			} finally {
				if (hout != null) {
					hout.close();
				}
				if (bout != null) {
					bout.close();
				}
			}
		} else {
			out.println("0");
		}

	}

	/**
	 * columnList, columnInfo and columnsInfo differ only in the mode byte (1, 2 or 3) and the
	 * column name passed to the inherited getRDColumnInfo.
	 */
	void columnList(String tableName, RDOutputStream out) throws IOException {
		getRDColumnInfo(tableName, null, (byte) 1, out);
	}

	void columnInfo(String tableName, String colName, RDOutputStream out)
			throws IOException {
		getRDColumnInfo(tableName, colName,
				(byte) 2, out);
	}

	void columnsInfo(String tableName, RDOutputStream out) throws IOException {
		getRDColumnInfo(tableName, null,
				(byte) 3, out);
	}

	/**
	 * Describes a query's result columns without returning its rows, by running it with a one-row
	 * limit and writing only the column header.
	 */
	void selectQueryInfo(String query, RDOutputStream out) throws Exception {
		StringBuffer retColinfo = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet retsQuery = null;
		if (connectionSuccess) {
			try {
				pstmt = rdconn.prepareStatement(query);
				if (pstmt != null) {
					// Limiting to one row keeps the execution cheap, because only the
					// ResultSetMetaData is used.
					pstmt.setMaxRows(1);
					retsQuery = pstmt.executeQuery();
					this.printFetchColumnInfo(retsQuery, out, false);
				} else {
					out.println(Message.get("RDCacheAgent_selectQueryInfo_01"));
				}
			} catch (SQLException se) {
				out.println("0|" + se.getMessage());
			} finally {
				try {
					if (retsQuery != null)
						retsQuery.close();
					if (pstmt != null) {
						// The row limit is reset to 0 (no limit) before the statement is closed.
						pstmt.setMaxRows(0);
						pstmt.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			out.println("0");
		}
	}

	/**
	 * Returns the number of rows read from the database; it stays 0 when the result was replayed
	 * from cache or a BLOB column suppressed the body.
	 */
	long fetch(RDHttpResponse response, String query, boolean queryinfo,
			RDOutputStream out) throws Exception {

		PreparedStatement pstmt = null;
		int datalen = 0;
		String tmpdata = null;
		StringBuffer retstr = new StringBuffer();
		long fetchedNum = 0;
		boolean blob = false;;
		ResultSet retsQuery = null;
		Writer hout = null;
		Writer bout = null;
		response.endHeader();

		if (connectionSuccess) {
			OutputStream caout = null;
			dbinfo = rdconn.getMetaData();
			try {
				// Cache replay: the header is sent only if queryinfo is set, and rows are sent
				// only for index version 1; any exception from this block triggers the database
				// fallback below.
				try {
					caout = response.getOutputStream();
					CacheAgent ca = new CacheAgent(this.dbName, query, caout);
					if (queryinfo) {
						ca.sendHeader();
					}
					if (ca.getIndexInfo().getVersion() == 1) {
						ca.open();
						ca.sendAll();
					}
					ca.close();

				} catch (Exception e) {
					System.out.println(e.getMessage());
					StringBuffer colinfo = new StringBuffer();
					pstmt = rdconn.prepareStatement(query);
					retsQuery = pstmt.executeQuery();
					// データベースメタ情報の取得 Cachedata
					CacheSink sink = new CacheSink(this.dbName, query, timeout, out);
					hout = sink.getHeaderWriter();
					if (queryinfo) {
						blob = printFetchColumnInfo(retsQuery, false, colinfo);
						hout.write(colinfo.toString());
					}
					// When any column is a LONGVARCHAR or binary type (the blob flag from
					// printFetchColumnInfo), no row data is written at all.
					if (!blob) {
						bout = sink.getBodyWriter(1);
						out.println("1|" + "1007" + "|" + "0");
						ResultSetMetaData retmt = retsQuery.getMetaData();
						int colCount = retmt.getColumnCount();
						String writedata = "";
						// Each row becomes one string with a '|' after every column; for values
						// "a", null and "x|y" the string is "a||x`|y|".
						while (retsQuery.next()) {
							fetchedNum++;
							for (int i = 1; i <= colCount; i++) {
								tmpdata = retsQuery.getString(i);
								// A null column contributes no text, but its trailing separator is
								// still added, so it reads as an empty field.
								if (tmpdata == null) {
									writedata = writedata;
								} else {
									// データの出力
									writedata += getWriteData(tmpdata.trim());
								}
								writedata += '|';
							}
							bout.write(writedata);
							writedata = "";
						}
					}
				}
			} catch (SQLException e) {
				// 内部エラー（クエリ実行に失敗）
				out.println(Message.get("RDCacheAgent_fetch_01")
						+ e.getMessage());
				System.out.println(Message.get("RDCacheAgent_fetch_02") + query
						+ ")" + e.getMessage());
			} finally {
				if (hout != null) {
					hout.flush();
					hout.close();
				}
				if (bout != null) {
					bout.flush();
					bout.close();
				}
				if (caout != null) {
					caout.flush();
					caout.close();
				}
				if (retsQuery != null) {
					try {
						retsQuery.close();
					} catch (Exception d) {
						d.printStackTrace();
					}
				}
				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (Exception dd) {
						dd.printStackTrace();
					}
				}
			}
		} else {
			out.println("0");
			// データベースに接続できませんでした。（接続失敗）
			fetchedNum = 0;
		}
		return fetchedNum;
	}

	/**
	 * Sends rows startRownum to endRownum (1-based, inclusive). Oracle narrows the range in SQL;
	 * other drivers read every row and mark which ones are in range.
	 */
	long fetch(RDHttpResponse response, String query, int startRownum,
			int endRownum, boolean queryinfo, RDOutputStream out)
			throws Exception {
		response.endHeader();
		if (query == null) {
			out.println(Message.get("RDCacheAgent_fetch_03"));
			return 0;
		}
		PreparedStatement pstmt = null;
		int datalen = 0;
		String tmpdata = null;
		long fetchedNum = 0;
		boolean blob = false;
		ResultSet retsQuery = null;
		Writer hout = null;
		Writer bout = null;
		if (connectionSuccess) {

			try {
				// ORACLE
				if (isOracleDriver) {
					// For Oracle the SQL is rewritten around the requested row range; a null
					// result ends the call with 0 and writes no output.
					query = makeSubfetchQuery(query, startRownum, endRownum);
					if (query == null) {
						return 0;
					}
				}
				try {
					OutputStream caout = response.getOutputStream();
					CacheAgent ca = new CacheAgent(this.dbName, query, caout);
					if (queryinfo) {
						ca.sendHeader();
					}
					if (ca.getIndexInfo().getVersion() == 1) {
						ca.open();
						if (isOracleDriver) {
							ca.sendAll();
						} else {
							// The end bound is passed as endRownum + 1, while Oracle's rewritten
							// query already holds only the wanted rows and so is replayed whole.
							ca.send(startRownum, endRownum + 1);
						}
					}
					ca.close();

				} catch (Exception e) {
					pstmt = rdconn.prepareStatement(query);
					retsQuery = pstmt.executeQuery();
					StringBuffer rolinfo = new StringBuffer();
					// データベースメタ情報の取得
					CacheSink sink = new CacheSink(this.dbName, query, timeout,
							out);
					hout = sink.getHeaderWriter();
					if (queryinfo) {
						// subfetch true makes the header skip column 1 and report one fewer
						// column, matching the Oracle row loop, which starts at column 2.
						if (isOracleDriver) {
							blob = printFetchColumnInfo(retsQuery, true,
									rolinfo);
						} else {
							blob = printFetchColumnInfo(retsQuery, false,
									rolinfo);
						}
						hout.write(rolinfo.toString());
					}
					if (!blob) {
						out.println("1|" + "1007" + "|" + "0");
						bout = sink.getBodyWriter(1);
						ResultSetMetaData retmt = retsQuery.getMetaData();
						int colCount = retmt.getColumnCount();
						String writedata = "";
						int pcount = endRownum - startRownum + 1;
						// oracle
						if (isOracleDriver) {
							while (retsQuery.next()) {
								fetchedNum++;
								// Column 1 of the rewritten Oracle query is left out of each row
								// string.
								for (int i = 2; i <= colCount; i++) {
									tmpdata = retsQuery.getString(i);
									if (tmpdata == null) {
										writedata = writedata;
									} else {
										// データの出力
										writedata += getWriteData(tmpdata
												.trim());
									}
									writedata += '|';
								}
								bout.write(writedata);
								writedata = "";
							}
						} else {
							while (retsQuery.next()) {
								fetchedNum++;
								for (int i = 1; i <= colCount; i++) {
									tmpdata = retsQuery.getString(i);
									if (tmpdata == null) {
										writedata = writedata;
									} else {
										// データの出力
										writedata += getWriteData(tmpdata
												.trim());
									}
									writedata += '|';
								}
								// 目的のデータ送信品を送信する
								if (fetchedNum >= startRownum && fetchedNum <= endRownum) {
									((BodyWriter) bout).write(writedata, true);
								} else {
									((BodyWriter) bout).write(writedata, false);
								}
								writedata = "";

							}
						}

					}
				} finally {
					if (hout != null) {
						hout.flush();
						hout.close();
					}
					if (bout != null) {
						bout.flush();
						bout.close();
					}
				}
			} catch (Exception se) {
				se.printStackTrace();
				out.println("0|" + se.getMessage());
				return 0;
			} finally {
				if (retsQuery != null) {
					try {
						retsQuery.close();
					} catch (Exception e) {
					}
				}
				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (Exception dd) {
					}
				}
			}
		} else {
			out.println("0");
			// データベースに接続できませんでした。（接続失敗）
			fetchedNum = 0;
		}
		return fetchedNum;
	}

	/**
	 * Streams the first column of the first row as raw bytes, choosing the read method by the RD
	 * column type; the response output is closed on every path.
	 */
	void blobFetch(String blobQuery, RDHttpResponse response)
			throws IOException {
		response.setContentType(Message.get("RDCacheAgent_blobFetch_01"));
		response.setHeader(Message.get("RDCacheAgent_blobFetch_02"), Message
				.get("RDCacheAgent_blobFetch_02_1"));
		response.endHeader();
		RDOutputStream out = response.getOutputStream();
		int len = 0;
		if (connectionSuccess) {
			byte fileBytes[];
			Statement stmt = null;
			ResultSet retsblob = null;
			BodyOutputStream bout = null;

			try {
				try {
					// Replays the stored bytes if possible; any exception falls through to running
					// the query.
					CacheAgent ca = new CacheAgent(this.dbName, query, out);
					ca.open();
					ca.sendAll();
					ca.close();
				} catch (Exception e) {
					// データベースメタ情報を得る
					dbinfo = rdconn.getMetaData();
					stmt = rdconn.createStatement();
					retsblob = stmt.executeQuery(blobQuery);
					out.println("1|" + "1007" + "|" + "0");
					ResultSetMetaData retmt = retsblob.getMetaData();
					int colType = retmt.getColumnType(1);
					String strcolType = RDDBAgent.getRDColumnType(colType);
					int tmpcolType = Integer.parseInt(strcolType);
					StringBuffer destPath = new StringBuffer();
					CacheSink sink = new CacheSink(this.dbName, query, timeout,
							out);
					bout = sink.getBodyOutputStream(Message
							.get("RDCacheAgent_blobFetch_03"));
					// Type -4: Oracle reads through a binary stream in 10 KB chunks, so the whole
					// value never has to sit in one array; other drivers use getBytes.
					if (tmpcolType == -4) { // Blob(ORACLE -> LONGVARBINARY)

						if (retsblob.next()) {
							if (isOracleDriver) {
								// ORACLEのBLOBFETCH
								byte[] buffer = new byte[1024 * 10];
								BufferedInputStream reader = new BufferedInputStream(
										retsblob.getBinaryStream(1));
								while ((len = reader.read(buffer)) != -1) {
									bout.write(buffer, 0, len);
								}
								reader.close();
							} else {
								fileBytes = retsblob.getBytes(1);
								bout.write(fileBytes);
							}

						}

					} else if (tmpcolType == -1) { // LONGVARCHAR
						if (retsblob.next()) {
							if (isOdbcDriver) {
								fileBytes = retsblob.getBytes(1);
								bout.write(fileBytes);
							} else {
								// ODBC以外はGetCharacterStreamを使用します。
								Reader charStream = null;
								// Non-ODBC LONGVARCHAR values are read as characters in 4096-char
								// blocks and converted with the platform default charset by
								// getBytes().
								charStream = retsblob.getCharacterStream(1);
								if (charStream != null) {
									BufferedReader reader = new BufferedReader(
											retsblob.getCharacterStream(1));
									int rsize = -1;
									char[] buff = new char[4096];
									while ((rsize = reader.read(buff)) != -1) {
										String data = String.copyValueOf(buff,
												0, rsize);
										bout.write(data.getBytes());
										data = null;
									}
									reader.close();
								}
							}
						}
					} else if (tmpcolType == -3 || tmpcolType == -2) { // VARBINARY / BINARY
						if (retsblob.next()) {
							fileBytes = retsblob.getBytes(1);
							bout.write(fileBytes);
						}
					}
				} finally {
					if (bout != null) {
						bout.flush();
						bout.close();
					}
				}
			} catch (Exception se) {
				out.println("0|" + se.getMessage());
			} finally {
				// Closing here ends the response whether the data came from cache, the database,
				// or an error message.
				out.close();
				try {
					if (retsblob != null)
						retsblob.close();
					if (stmt != null)
						stmt.close();
				} catch (Exception ee) {

				}
			}
		} else {
			out.println("0");
			out.close();
		}

	}

	/**
	 * Escapes a column value for the '|'-separated row format: backticks are doubled first, then
	 * each '|' gets a backtick before it, so "a`b|c" becomes "a``b`|c".
	 */
	private String getWriteData(String compData) throws Exception {
		String retstr = null;
		// '`'ダブルをつける
		compData = RDUtil.replace(compData, "`", "``");
		int index = 0;
		// '|'の存在チェック
		if ((index = compData.indexOf("|")) == -1) {
			retstr = compData;
			return retstr;
		}
		// '|'が存在するとき '`'をつける
		compData = RDUtil.replace(compData, "|", "`|");
		retstr = compData;
		return retstr;
	}

	/**
	 * Wraps an Oracle query so the database returns only rows srownum to erownum; the wrapper text
	 * comes from Message entries. Keyword positions are searched in a lower-cased copy.
	 */
	String makeSubfetchQuery(String query, int srownum, int erownum) {
		StringBuffer subfetchQuery = new StringBuffer();
		String paramquery = query;
		paramquery = paramquery.toLowerCase();
		int startinx = 0;
		int nextinx = 0;
		boolean findgroupby = true;
		startinx = paramquery.indexOf("group");
		while (startinx != -1) {
			nextinx = paramquery.indexOf("by", startinx + 5);
			if (nextinx != -1) {
				int i = startinx + 5;
				for (; i < nextinx; i++) {
					if (paramquery.indexOf(' ', i) != -1)
						continue;
					break;
				}
				if (i == nextinx) {
					findgroupby = true;
					break;
				}
			}
			startinx = paramquery.indexOf("group", startinx + 5);
		}
		// サブグループBY
		if (findgroupby) {
			// The group-by form wraps the whole original query between row-number prefix and
			// suffix strings.
			return makeSubfetchGroupbyQuery(query, srownum, erownum);
		}
		startinx = paramquery.indexOf("select");
		if (startinx == -1)
			return null;
		// The non-group-by form keeps everything after the first "select" keyword of the original
		// query and appends the row bounds separated by a Message-supplied operator.
		subfetchQuery.append(Message.get("RDCacheAgent_blobFetch_04"));
		subfetchQuery.append(Message.get("RDCacheAgent_blobFetch_05"));
		subfetchQuery.append(Message.get("RDCacheAgent_blobFetch_06"));
		subfetchQuery.append(query.substring(startinx + 6));
		subfetchQuery.append(Message.get("RDCacheAgent_blobFetch_07"));
		subfetchQuery.append(srownum
				+ Message.get("RDCacheAgent_blobFetch_08") + erownum);
		return subfetchQuery.toString();
	}

	// サブフェッチGROUPBY
	private String makeSubfetchGroupbyQuery(String query, int srownum,
			int erownum) {
		// The prefix is fixed text; the suffix embeds both row bounds, srownum first and erownum
		// second.
		StringBuffer groupbyQuery = new StringBuffer();
		String def_rowNum_s = Message
				.get("RDCacheAgent_makeSubfetchGroupbyQuery_01");
		String def_rowNum_e = Message
				.get("RDCacheAgent_makeSubfetchGroupbyQuery_02")
				+ srownum
				+ Message.get("RDCacheAgent_makeSubfetchGroupbyQuery_03")
				+ erownum;
		// 前後の行番号クエリの追加
		groupbyQuery.append(def_rowNum_s);
		groupbyQuery.append(query);
		groupbyQuery.append(def_rowNum_e);
		return groupbyQuery.toString();
	}

	// FETCHカラム情報の出力
	private boolean printFetchColumnInfo(ResultSet rsFetch, boolean subfetch,
			StringBuffer retColinfo) throws Exception {
		// Builds the query header: the status line, the column count, then one "name|type|length"
		// line per column; the return value tells callers whether any column has a LONGVARCHAR or
		// binary type.
		boolean blob = false;
		int coltype = 0;
		int collength = 0;
		if (rsFetch != null) {
			ResultSetMetaData retmt = rsFetch.getMetaData();
			retColinfo.append("1|" + "1007" + "|" + "0" + "\n");
			int colCount = retmt.getColumnCount();
			int i = 1;
			// In subfetch mode column 1 is left out, so a 5-column result reports 4 and lists
			// columns 2 to 5.
			if (subfetch) {
				i = 2;
				retColinfo.append(String.valueOf(colCount - 1) + "\n");
			} else {
				retColinfo.append(String.valueOf(colCount) + "\n");
			}
			for (; i <= colCount; i++) {
				retColinfo.append(new String(RDUtil.toEncodeBytes(retmt
						.getColumnName(i), rdConmanager.getCharSet(dbName))));
				retColinfo.append('|');
				coltype = Integer.parseInt(RDDBAgent.getRDColumnType(retmt
						.getColumnType(i)));
				if (coltype == -1 || coltype == -2 || coltype == -3
						|| coltype == -4) {
					blob = true;
				}
				retColinfo.append(coltype);
				retColinfo.append('|');
				collength = retmt.getColumnDisplaySize(i);
				// RD types 9, 10 and 11 get 20 extra display width; a display size of 19 is
				// reported as 39.
				if (coltype == 9 || coltype == 10 || coltype == 11) {
					collength += 20;
				}
				retColinfo.append(collength);
				collength = 0;
				coltype = 0;
				retColinfo.append("\n");
			}
			return blob;
		}
		return blob;
	}

	// FETCHカラム情報の出力
	private boolean printFetchColumnInfo(ResultSet rsFetch, RDOutputStream out,
			boolean subfetch) throws Exception {
		// Same header layout as the StringBuffer overload, but each line goes straight to out; the
		// buffer holds one column line at a time and is cleared after each write.
		StringBuffer retColinfo = new StringBuffer();
		boolean blob = false;
		int coltype = 0;
		int collength = 0;
		if (rsFetch != null) {
			ResultSetMetaData retmt = rsFetch.getMetaData();
			out.write("1|" + "1007" + "|" + "0" + "\n");
			int colCount = retmt.getColumnCount();
			int i = 1;
			if (subfetch) {
				i = 2;
				out.write(String.valueOf(colCount - 1) + "\n");
			} else {
				out.write(String.valueOf(colCount) + "\n");
			}
			for (; i <= colCount; i++) {
				retColinfo.append(new String(RDUtil.toEncodeBytes(retmt.getColumnName(i),
						rdConmanager.getCharSet(dbName))));
				retColinfo.append('|');
				coltype = Integer.parseInt(RDDBAgent.getRDColumnType(retmt
						.getColumnType(i)));
				if (coltype == -1 || coltype == -2 || coltype == -3
						|| coltype == -4) {
					blob = true;
				}
				retColinfo.append(coltype);
				retColinfo.append('|');
				collength = retmt.getColumnDisplaySize(i);
				if (coltype == 9 || coltype == 10 || coltype == 11) {
					collength += 20;
				}
				retColinfo.append(collength);
				collength = 0;
				coltype = 0;
				out.write(retColinfo.toString() + "\n");
				retColinfo.delete(0, retColinfo.length());
			}
			return blob;
		}
		return blob;
	}
}
