/*
 * Runs one modifying SQL statement and reports the number of rows it affected. The constructor
 * takes the statement either from a SqlVector entry named by sqlid or from a decoded selectquery
 * parameter. process() ends the header, opens a connection and runs update, then frees the
 * connection in a finally block.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SqlVector;

/**
 * Update문 처리
 */
public class ServiceUpdate extends AbstractConnectedService
{
	public static boolean debug = false;
//Request Parameter
	private String sqlid = null;
	private String selectquery = null;
	private String charset = null;
	private boolean queryinfo = false;

	public ServiceUpdate (RDOutputStream _outputStream,
		RDOutputStreamWriter _out,
		RDHttpResponse _response,
		RDHttpRequest _request,
		boolean _iencoding, boolean _oencoding, boolean _compress) throws Exception
	{
		super(_outputStream, _out, _response, _request, _iencoding, _oencoding, _compress);
		getParameter();
	}

	public void process () throws Exception
	{
		try
		{
			response.endHeader();
			conn = getConnection();
			update (selectquery, queryinfo, out);
		}
		catch (Exception e)
		{
			throw e;
		}finally
		{
			freeConnection();
		}
	}

	private void getParameter () throws Exception
	{
		charset = request.getParameter ("charset");
		//charset 설정이 없으면 기본 설정값을 사용
		if(charset == null || charset.equals(""))	charset = Message.get("RDUtil_CharSet");
		// Reached only when the configured default is also missing or empty.
		if (charset == null || charset.equals (""))
			throw new Exception ("Not found request parameter [charset]");
		sqlid = request.getParameter ("sqlid");
		// sqlid takes precedence: when it is present, the selectquery parameter is never read.
		if (sqlid == null || sqlid.equals (""))
		{
			selectquery = request.getParameter ("selectquery");
			if (selectquery == null || selectquery.equals (""))
			{
				throw new Exception ("Not found request parameter [selectquery]");
			}
			// Each decoding step takes the previous step's output, so the order determines the
			// text that gets executed.
			selectquery = seedDecrypt(selectquery);
			selectquery = blockDecrypt (selectquery);
			selectquery = encodingQuery (selectquery);
		}
		else
		{
			selectquery = SqlVector.getInstance().getSql (sqlid);			//selectquery를 sqlvector에서 가져옴.
			// The entry is removed at parse time, before execution, so it is gone even if the
			// statement later fails.
			SqlVector.getInstance().deleteSql (sqlid);					//사용 후 삭제함.
		}
		queryinfo = isFetchColumnInfo();
	}

	/**
	 * update문 처리.
	 *
	 * @param query 처리할 쿼리
	 * @param out Stream
	 *
	 * @throws Exception
	 */
	private void update (String query, boolean queryinfo, RDOutputStreamWriter out) throws Exception
	{
		try
		{
			// Reads the selectquery field rather than the query argument; process() passes that
			// same field, so both hold the same text.
			setModName(selectquery);
			makePreparedStatement(query);
			// executeUpdate returns the affected row count, printed after the status line; for
			// example, an UPDATE that changed three rows prints 3. A failure throws before
			// anything is written.
			int process_count = pstmt.executeUpdate ();
			out.println ("1|1008|0");
			out.println (process_count);
			return;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
