/*
 * Stores and revises documents in repository tables through a prepared-statement helper. addObj
 * writes a main row into rdtbl_repository_doc01 and a first history row into
 * rdtbl_repository_his00, each in two steps: an insert with a placeholder filecontents value, then
 * an update that puts in the file bytes. updateObj checks in a new file. When a checkout row
 * exists in rdtbl_repository_act00, it copies the current contents to history through
 * insertHistoryTable, overwrites the main row with status 1 and deletes the checkout row; without
 * a checkout it overwrites only for rollbacks. Success is judged by counting affected rows, and
 * failures are reported through the inherited lastErrMsg field.
 */
package m2soft.rdsystem.server.repository.doc.db;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCPrepareStatementHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.repository.doc.MrdDesc;

/**
 * Access-backed variant of the repository store; agent, helper, dbName, logger, lastErrMsg,
 * indexKey and timeFormat are fields it inherits rather than declares.
 */
class RepositoryAccess extends RepositorySybase {


	/**
	 * Static and shared by every instance; when true, progress lines and stack traces go to
	 * standard output, and insertHistoryTable also reads filecontents.length for its log line.
	 */
	public static boolean debug = true;

	/**
	 * The agent passed here is kept by the superclass, but addObj and updateObj replace the agent
	 * field with a fresh connection on dbName before using it.
	 */
	RepositoryAccess(RdmrdDBAgent agent, String dbName) {
		super(agent, dbName);

	}

	/**
	 * AddObject in database
	 * 
	 * @param mrd
	 *            MrdDesc
	 * @return String
	 */

	String addObj(MrdDesc mrd, String indexKey, String timeFormat) throws Exception {

		// indexKey becomes the row key for both tables, and timeFormat is used verbatim as the
		// creation and last-access time. The result is indexKey on success, "0" when the file
		// cannot be opened, and "0|" plus lastErrMsg for any other failure.
		this.indexKey = indexKey;
		this.timeFormat = timeFormat;

		boolean ret = false;
		ResultSet rs = null;

		int ksize = 0;
		FileInputStream instream = null;
		int fileLength = 0;
		// mrd.getObject() must be a File; this cast sits outside the try, so any other type throws
		// to the caller.
		File file = (File) mrd.getObject();
		String currentTimeStr = timeFormat;
		boolean isFileLoading = false;
		try {
			instream = new FileInputStream(file);
			// The blob buffer is sized from available(), while ksize below comes from
			// file.length().
			fileLength = instream.available();
			isFileLoading = true;
			// Integer division in kilobytes: a 2500-byte file gives 2, and anything under 1024
			// bytes gives 0.
			ksize = (int) (file.length() / 1024);
		} catch (Exception ex) {
			if (logger != null) {
				logger.log(ex, "DocumentDBManager Insert failed. (" + mrd.getName() + "," + mrd.getUserID() + "," + "," + mrd.getUploadIP());
			}
			if (debug)
				ex.printStackTrace();
		}

		// Nothing has touched the database yet, so the caller gets a bare "0" and lastErrMsg is
		// not updated.
		if (!isFileLoading)
			return "0";

		String repositoryinx = indexKey;

		long ts1 = System.currentTimeMillis();
		// The new connection replaces the agent field and is disconnected in the finally below;
		// isConnection guards every statement.
		agent = new RdmrdDBAgent(dbName);
		if (agent.isConnection()) {
			helper = (RDJDBCPrepareStatementHelper) agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
			// With auto-commit on, each of the four statements commits as it runs, so a failure in
			// a later step leaves the earlier rows in the tables.
			helper.setAutoCommit(true);
			// main repository data save
			helper.select("insert into rdtbl_repository_doc01 " + "(repositoryinx,filename,filesizek,path,owngroup,ownuser,creationtime," + "lastaccesstime,description,status,uploadip,filecontents) values " + "(?,?,?,?,?,?,?,?,?,?,?,0x00 )");

			// The main row is inserted with status 0 and a 0x00 placeholder in filecontents; step
			// 2 then overwrites it with the file bytes, matched by repositoryinx.
			try {
				int res = 0;
				int rcount = 0;

				helper.setString(1, repositoryinx);
				helper.setString(2, mrd.getName());
				helper.setInt(3, ksize);
				helper.setString(4, mrd.getRelativePath());
				helper.setString(5, DocumentDBManager.getGroup(mrd.getUserID()));
				helper.setString(6, mrd.getUserID());
				helper.setString(7, currentTimeStr);
				helper.setString(8, currentTimeStr);
				helper.setString(9, mrd.getDescription());
				helper.setInt(10, 0);
				helper.setString(11, mrd.getUploadIP());
				res = helper.executeUpdate();
				rcount += res;
				if (debug)
					System.out.println("addObjforAccess - main data insert >> STEP 1 OK");

				// save the blob data
				byte[] buffer = new byte[fileLength];
				instream.read(buffer, 0, fileLength);
				// The update matches on repositoryinx alone; if indexKey already exists in the
				// table, more than one row is updated, rcount exceeds 4 and the call reports
				// failure.
				helper.select("update rdtbl_repository_doc01 set filecontents = ? where " + "repositoryinx = ?");
				helper.setObject(1, buffer);
				helper.setString(2, repositoryinx);
				res = helper.executeUpdate();
				rcount += res;
				if (debug)
					System.out.println("addObjforAccess - main blob data insert >> STEP 2 OK, real insert blob size: " + buffer.length);

				// save the history data (action number is 0 on create)
				int no = 0;
				// For a new repositoryinx no history rows exist and max(no) is NULL, which getInt
				// reads as 0 in JDBC, so the first entry gets no 0; with rows 0 and 1 present it
				// would get 2.
				helper.select("select max(no)+1 from " + "rdtbl_repository_his00 where repositoryinx = ?");

				helper.setString(1, repositoryinx);
				helper.execute();
				if (helper.next()) {
					no = helper.getInt(1);
				}

				// The history row records the creation with checkin_path "Created" and checkin_act
				// 0, again with a placeholder blob filled in afterwards.
				StringBuffer historyquery = new StringBuffer("insert into rdtbl_repository_his00(");
				historyquery.append("no");
				historyquery.append(",");
				historyquery.append("repositoryinx");
				historyquery.append(",");
				historyquery.append("checkin_user");
				historyquery.append(",");
				historyquery.append("checkin_date");
				historyquery.append(",");
				historyquery.append("description");
				historyquery.append(",");
				historyquery.append("checkin_path");
				historyquery.append(",");
				historyquery.append("checkin_act");
				historyquery.append(",");
				historyquery.append("filecontents");
				historyquery.append(") ");

				historyquery.append("values(?,?,?,?,?,?,?,0x00)");
				helper.select(historyquery.toString());
				// no
				helper.setInt(1, no);
				// repositoryinx
				helper.setString(2, repositoryinx);
				// checkin_user
				helper.setString(3, mrd.getUserID());
				// checkin_date
				helper.setString(4, currentTimeStr);
				// description
				helper.setString(5, mrd.getDescription());
				// checkin_path
				helper.setString(6, "Created");
				// checkin_act
				helper.setInt(7, 0);

				res = helper.executeUpdate();
				rcount += res;
				if (debug)
					System.out.println("addObjforAccess - history main data insert >> STEP 3 OK");

				// Matching on both no and repositoryinx limits the blob write to the history row
				// just inserted.
				helper.select("update rdtbl_repository_his00 set filecontents = ?" + " where no = ? and " + "repositoryinx = ?");
				helper.setObject(1, buffer);
				helper.setInt(2, no);
				helper.setString(3, repositoryinx);
				res = helper.executeUpdate();
				rcount += res;
				if (debug)
					System.out.println("addObjforAccess - history blob data insert >> STEP 4 OK, real insert blob size: " + buffer.length);

				// all four steps must have updated one row each
				if (rcount == 4) {
					ret = true;
				}
				long ts2 = System.currentTimeMillis();
				if (debug)
					System.out.println("addObjforAccess - Create(Insert) Done. (" + (ts2 - ts1) + " ms), repositoryinx=" + repositoryinx);

			} catch (SQLException e) {
				// Any exception from the four steps leaves ret false, so the caller receives "0|"
				// followed by this message with the SQL error code.
				e.printStackTrace();
				lastErrMsg = "DocumentDBManager -- addObjforAccess SQLExcepton, ErrorCode= " + e.getErrorCode() + "," + e.toString();
				if (debug)
					System.out.println(lastErrMsg);
				if (logger != null)
					logger.log(e, "DocumentDBManager Insert failed. (" + mrd.getName() + "," + mrd.getUserID() + "," + "," + mrd.getUploadIP() + ">> SQLException Error Code "
							+ e.getErrorCode() + "," + e.toString());
			} catch (Throwable ex) {
				// Throwable also catches failures outside SQL, such as the file read.
				if (debug)
					System.out.println("DocumentDBManager -- addObjforAccess() - Exception :" + ex.toString());
				if (logger != null)
					logger.log(ex, "DocumentDBManager Insert failed. (" + mrd.getName() + "," + mrd.getUserID() + "," + "," + mrd.getUploadIP() + ">> Error ," + ex.toString());
				lastErrMsg = "Exception: " + ex.toString();
			} finally {
				// close the old connect object
				if (rs != null) {
					rs.close();
				}
				// The file stream is closed here only on the connected path.
				if (instream != null)
					instream.close();
				if (helper != null)
					helper.close();
				// Passing true to disconnect releases the connection that was opened for this
				// call.
				if (agent != null)
					agent.disconnect(true);
			}

		} else {
			// No statement runs; the caller gets "0|" plus this message.
			lastErrMsg = "Database connection failed (" + this.dbName + ") Please check your config and log file";
		}

		if (ret)
			return repositoryinx;
		return "0|" + lastErrMsg;
	}

	/**
	 * Insert a row into the history table
	 * 
	 * @param repositoryinx
	 *            String
	 * @param user
	 *            String
	 * @param desc
	 *            String
	 * @param dir
	 *            String
	 * @param act
	 *            int
	 * @param filecontents
	 *            byte[]
	 * @return boolean
	 */
	boolean insertHistoryTable(String repositoryinx, String user, String desc, String dir, int act, byte[] filecontents) {
		// Appends one history row for repositoryinx with the next no, the given act and dir, and a
		// timestamp from getCurrentTimeFormat, then writes filecontents into that row. It returns
		// true only when the two statements together affected exactly 2 rows.
		if (debug)
			System.out.println("insertHistoryTable insert data is repositoryinx=" + repositoryinx + ",user=" + user + ",desc=" + desc + ",dir=" + dir + ",act=" + act + "filecontents(len): "
					+ filecontents.length);
		boolean ret = false;
		int res = 0;
		int rcount = 0;

		ResultSet rs = null;
		int no = 0;
		RdmrdDBAgent bagent = null;
		RDJDBCPrepareStatementHelper bhelper = null;

		StringBuffer historyquery = new StringBuffer("insert into rdtbl_repository_his00(");
		historyquery.append("no");
		historyquery.append(",");
		historyquery.append("repositoryinx");
		historyquery.append(",");
		historyquery.append("checkin_user");
		historyquery.append(",");
		historyquery.append("checkin_date");
		historyquery.append(",");
		historyquery.append("description");
		historyquery.append(",");
		historyquery.append("checkin_path");
		historyquery.append(",");
		historyquery.append("checkin_act");
		historyquery.append(",");
		historyquery.append("filecontents");
		historyquery.append(") ");

		historyquery.append("values(?,?,?,?,?,?,?,0x00)");
		try {
			bagent = new RdmrdDBAgent(dbName);
			// The statement helper comes from the agent field, not from bagent, so the caller's
			// agent must already be connected; updateObj calls this while its own agent is open.
			bhelper = (RDJDBCPrepareStatementHelper) agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
			bhelper.setAutoCommit(true);

			// Uses the same numbering rule as addObj: one more than the highest no for this
			// repositoryinx, or 0 when there are none.
			bhelper.select("select max(rdtbl_repository_his00.no)+1 from rdtbl_repository_his00 where repositoryinx = ?");
			bhelper.setString(1, repositoryinx);
			bhelper.execute();
			if (bhelper.next()) {

				no = bhelper.getInt(1);
				if (debug)
					System.out.println("rdtbl_repository_his00 new sequence number  is: " + no);
			}

			bhelper.select(historyquery.toString());
			// no
			bhelper.setInt(1, no);
			// repositoryinx
			bhelper.setString(2, repositoryinx);
			// checkin_user
			bhelper.setString(3, user);
			// checkin_date
			bhelper.setString(4, getCurrentTimeFormat());
			// description
			bhelper.setString(5, desc);
			// checkin_path
			bhelper.setString(6, dir);
			// checkin_act
			bhelper.setInt(7, act);

			// execute history data insert
			res = bhelper.executeUpdate();
			if (debug)
				System.out.println("rdtbl_repository_his00 new history description : " + desc);
			rcount += res;
			if (debug)
				System.out.println("RepositoryAccess - history main data insert >> STEP 1 OK");

			// save the file contents into the history row
			bhelper.select("update rdtbl_repository_his00 set filecontents = ?" + " where repositoryinx = ? and " + "rdtbl_repository_his00.no =?");
			bhelper.setObject(1, filecontents);
			bhelper.setString(2, repositoryinx);
			bhelper.setInt(3, no);
			res = bhelper.executeUpdate();
			rcount += res;
			// Each statement must affect one row; a duplicated (repositoryinx, no) pair would push
			// rcount past 2 and give false.
			if (rcount == 2)
				ret = true;

		} catch (SQLException sqlex) {
			// Both catch blocks return false after setting lastErrMsg; the finally block still
			// closes bhelper and disconnects bagent.
			lastErrMsg = "RepositoryOracle SQLException, ErrorCode=" + sqlex.getErrorCode() + ": " + sqlex.toString();
			logger.log(sqlex, sqlex.toString());
			return ret;
		} catch (Throwable e) {
			lastErrMsg = "RepositoryOracle Exception, ErrorMessage=" + e.toString();
			logger.log(e, e.toString());
			return ret;
		}

		finally {
			/*
			 * close the old connect object
			 */
			if (rs != null) {
				try {
					rs.close();
				} // try
				catch (Exception e) {
				} // catch
			} // if
			if (bhelper != null) {
				try {
					bhelper.close();
				} // try
				catch (Exception e) {
				} // catch
			} // if

			// bagent is the separate connection opened for this call, distinct from the caller's
			// agent.
			if (bagent != null) {
				bagent.disconnect(true);
			} // if
		}// finally

		return ret;
	}

	boolean updateObj(String objinx, String objname, Object f, String user, String group, String reqip, String description, RDOutputStream o, boolean isRollBack) throws Exception {
		// Checks in file f as the new contents of objinx and returns true only when the main row
		// was rewritten. When the file cannot be opened or has zero length, it writes "0|" plus
		// lastErrMsg to o and returns false; for a readable but empty file, lastErrMsg is not set
		// in this method.
		boolean ret = false;
		ResultSet rset = null;
		FileInputStream instream = null;
		File file = (File) f;
		int fileLength = 0;
		int ksize = 0;
		String repositoryinx = objinx;
		if (debug)
			System.out.println(">>>>>>>>>>>>>>>>>>Request Repository update");
		boolean isFileLoading = false;
		try {
			instream = new FileInputStream(file);
			// The long length is cast to int, and that value sizes the read buffer.
			fileLength = (int) file.length();

			isFileLoading = true;
			ksize = (int) (file.length() / 1024);

		} catch (Exception ex) {
			lastErrMsg = "DocumentDBManager Insert failed. (" + objname + "," + user + "," + group + "," + reqip + ")";
			if (logger != null) {
				logger.log(ex, lastErrMsg);
			}
			if (debug)
				ex.printStackTrace();
		}

		// A zero-length file is treated like a load failure: no connection is opened.
		if (isFileLoading && fileLength > 0) {

			if (debug) {
				System.out.println("FILE PATH:" + file.getAbsolutePath() + ", size=" + fileLength);
			}

			// This single timestamp becomes lastaccesstime; creationtime and path in the main row
			// are never changed here.
			String currentTimeStr = getCurrentTimeFormat();
			long ts1 = System.currentTimeMillis();
			agent = new RdmrdDBAgent(dbName);
			// These statements replace the inherited agent and helper fields, which the finally
			// block closes and disconnects.
			helper = (RDJDBCPrepareStatementHelper) agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
			helper.setAutoCommit(true);

			try {
				int res = 0;
				int rcount = 0;
				// do checkout or not
				helper.select("select repositoryinx from " + "rdtbl_repository_act00 where repositoryinx =?");
				// A row in rdtbl_repository_act00 for this index marks the document as checked
				// out, which selects the normal check-in path.
				helper.setString(1, repositoryinx);

				helper.execute();
				// exist checkout data, but dose not commit thisinx
				if (helper.next()) {

					// The current description, owner and path are captured so the version being
					// replaced is recorded in history under those values.
					helper.select("select description,ownuser,path from " + "rdtbl_repository_doc01 where repositoryinx =?");
					helper.setString(1, repositoryinx);

					helper.execute();
					// get old repositoryinx file to history table
					if (helper.next()) {

						String desc = helper.getString("description");
						String ownuser = helper.getString("ownuser");
						String path = helper.getString("path");
						// get old file blob
						helper.select("select filecontents from " + "rdtbl_repository_doc01 where repositoryinx =?");
						helper.setString(1, repositoryinx);

						// The blob is read through a separate ResultSet, since the helper is
						// reused for the statements that follow.
						ResultSet retsblob = helper.executeQuery();
						if (retsblob != null & retsblob.next()) {
							byte[] fileBytes = retsblob.getBytes(1);
							// If the stored contents are null or empty, nothing is updated: ret
							// stays false and the checkout row remains.
							if (fileBytes != null && fileBytes.length > 0) {
								// save history table
								boolean isSuccessHistoryTable = insertHistoryTable(repositoryinx, ownuser, desc, path, 1, fileBytes);
								// If history fails, this returns before the main row is touched,
								// so the current contents and the checkout stay as they were.
								if (!isSuccessHistoryTable) {
									retsblob.close();
									return ret;
								}
								if (isSuccessHistoryTable && debug) {
									System.out.println("HISTABLE BACKUP OK, repositoryinx=" + repositoryinx);
								}

								// maindata update , the status is after is 1:
								byte[] newfileBytes = new byte[fileLength];
								instream.read(newfileBytes);
								// Rewrites name, size, group, owner, access time, description,
								// upload address and contents, and sets status to 1.
								helper.select("update rdtbl_repository_doc01 set filename = ?" + " , filesizek = ? " + ",owngroup = ?" + ",ownuser = ?" + ",lastaccesstime = ?" + ",description = ?"
										+ " , status = 1" + ",uploadip = ?" + ", filecontents = ?" + " where repositoryinx = ?");

								helper.setString(1, objname);
								helper.setInt(2, ksize);
								helper.setString(3, group);
								helper.setString(4, user);
								helper.setString(5, currentTimeStr);
								helper.setString(6, description);
								helper.setString(7, reqip);
								helper.setObject(8, newfileBytes);
								helper.setString(9, repositoryinx);
								res = helper.executeUpdate();
								rcount += res;

								if (debug)
									System.out.println("MAINDATA UPDATE1 OK " + description + ":" + repositoryinx + ",group=" + group + ",res=" + res + ", rcount=" + rcount);

								// remove the checkout record on check-in
								if (rcount == 1) {
									// The delete runs only if exactly one main row changed, and
									// ret becomes true whatever count the delete returns.
									helper.select("delete from rdtbl_repository_act00 " + "where repositoryinx =?");
									helper.setString(1, repositoryinx);
									res = helper.executeUpdate();
									ret = true;
									if (debug)
										System.out.println("DELETE CHECKOUT(rdtbl_repository_act00) OK :" + repositoryinx + ", res=" + res);
								}

								long ts2 = System.currentTimeMillis();
								if (debug) {
									System.out.println("RepositoryAccess updateObj - Update Done. (" + (ts2 - ts1) + " ms)");
								}

							}
							if (retsblob != null)
								retsblob.close();
						}

					}

				} else {
					/**
					 * no checkout infomation
					 */
					if (debug && !isRollBack)
						System.out.println("RepositoryAccess updateObj - Dose not exist checkout -- " + repositoryinx);

					// Without a checkout, only a rollback rewrites the main row, and it writes no
					// history row; otherwise ret stays false.
					if (isRollBack) {
						byte[] newfileBytes = new byte[fileLength];
						instream.read(newfileBytes);
						helper.select("update rdtbl_repository_doc01 set filename = ?" + " , filesizek = ? " + ",owngroup = ?" + ",ownuser = ?" + ",lastaccesstime = ?" + ",description = ?"
								+ " , status = 1" + ",uploadip = ?" + ", filecontents = ?" + " where repositoryinx = ?");

						helper.setString(1, objname);
						helper.setInt(2, ksize);
						helper.setString(3, group);
						helper.setString(4, user);
						helper.setString(5, currentTimeStr);
						helper.setString(6, description);
						helper.setString(7, reqip);
						helper.setObject(8, newfileBytes);
						helper.setString(9, repositoryinx);
						res = helper.executeUpdate();
						rcount += res;
						if (rcount == 1)
							ret = true;
						if (debug)
							System.out.println("MAINDATA UPDATE OK2 " + description + ":" + repositoryinx + ",group=" + group + ",res=" + res + ", rcount=" + rcount);

						long ts2 = System.currentTimeMillis();
						if (debug) {
							System.out.println("RepositoryAccess updateObj - Update Done. (" + (ts2 - ts1) + " ms)");
						}
					}

				}
			} catch (SQLException e) {
				// SQL failures only set lastErrMsg and return false; the finally block still
				// releases the stream and connection.
				lastErrMsg = "SQLException , ErrorCode=" + e.getErrorCode() + ":" + e.toString();
				if (debug)
					e.printStackTrace();
				return ret;
			} catch (Throwable ex) {
				if (debug)
					ex.printStackTrace();
				logger.log(ex, ex.toString());
				lastErrMsg = "Exception :" + ex.toString();
				return ret;
			} finally {

				if (instream != null)
					instream.close();
				if (rset != null) {
					rset.close();
				}
				if (helper != null) {
					helper.close();
				}
				if (agent != null) {
					agent.disconnect(true);
				}
			}

		} else {

			// o gets the failure line here only; on the database paths, success or failure is
			// reported through the return value alone.
			o.println("0|" + lastErrMsg);

			if (debug)
				System.out.println("RepositoryAccess updateObj - update File size is 0 (" + file.toString() + ")");

		}
		return ret;

	}

}
