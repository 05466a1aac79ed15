/*
 * Answers a column-metadata request. The constructor reads and checks the tablename and columnname
 * parameters. process() ends the response header, takes an inherited connection, writes one
 * column's description and frees the connection even on error. Output is pipe-separated: a status
 * line, then the column name, its type from getRDColumnType and metadata field 7.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;

public class ServiceColumnInfo extends AbstractConnectedService {
	public static boolean debug = false;

	private String tablename  = null;
	private String columnname = null;

	public ServiceColumnInfo(
			RDOutputStream outputStream,
			RDOutputStreamWriter out,
			RDHttpResponse response,
			RDHttpRequest request,
			boolean iencoding,
			boolean oencoding,
			boolean compress) throws Exception {

		super(outputStream, out, response, request, iencoding, oencoding, compress);

		// This runs during construction, so a missing or empty parameter makes the constructor
		// throw before process() can be called.
		getParameter();
	}

	/**
	 * 커넥션을 가져와 tablename의 colummname 정보를 가져옴
	 * @throws Exception
	 */
	public void process() throws Exception {
		try {
			response.endHeader();
			conn = getConnection();
			columnInfo(out);
		} catch(Exception e) {
			throw e;

		} finally {
			freeConnection();
		}
	}

	/**
	 * 매개변수값을 읽어 필드에 저장하는 메소드  
	 * @throws Exception
	 */
	private void getParameter() throws Exception {
		tablename = request.getParameter("tablename");
		if(tablename == null || tablename.equals("")) throw new Exception("Not found request parameter [tablename]");

		columnname = request.getParameter("columnname");
		if(columnname == null || columnname.equals("")) throw new Exception("Not found request parameter [columnname]");
	}


	/**
	 * dbinfo.getColumns 에서 컬럼정보를 가져오는 방법
	 * 컬럼명에 'a %' 와 같이 입력하였을때, SQL, JDBC 드라이버마다 metacharacter 차이가 있음.
	 * @param out
	 * @throws Exception
	 */
	private void columnInfo(RDOutputStreamWriter out) throws Exception {
		ResultSet tbls = null;
		try {
			String schema = null;
			// A dotted name is split at its first dot, so "EIS.BS_TRANS_MASTER" gives schema EIS
			// and table BS_TRANS_MASTER. The field itself is overwritten, so the name check below
			// compares only the table part.
			int inx = tablename.indexOf(".");
			// if schema name exist in table name, check schema name. ( ex. EIS.BS_TRANS_MASTER )
			if (inx != -1) {
				schema = tablename.substring(0, inx);
				tablename = tablename.substring(inx + 1);
			}

			DatabaseMetaData dbinfo = null;

			dbinfo = conn.getMetaData();
			if(dbinfo == null) {
				out.println("0|");
				return;
			}

			boolean found = false;

			tbls = dbinfo.getColumns(null,
								 schema,
								 tablename,
								 columnname);

			while (tbls.next()) {
				// The success line is written on the first returned row, before any name check, so
				// it appears even when no row matches exactly.
				if(!found) {
					out.println("1|1008|0");
					found = true;
				}

				String tmpstr1 = tablename.toLowerCase();
				String tmpstr2 = columnname.toLowerCase();
				if(tbls.getString(3).toLowerCase().equals(tmpstr1) &&
				   tbls.getString(4).toLowerCase().equals(tmpstr2)) {
					out.println(tbls.getString(4) + "|" + getRDColumnType(tbls.getShort(5)) + "|" + tbls.getString(7));
					break;
				}
			}
			// This is reached only when getColumns returned no rows at all.
			if(!found) {
				out.println("0| not found");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (tbls != null) {
				try {
					tbls.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
