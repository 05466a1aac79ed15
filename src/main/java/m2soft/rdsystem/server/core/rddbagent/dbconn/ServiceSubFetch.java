/*
 * Serves a ranged fetch of a SQL query's result. The constructor reads and decodes the request
 * parameters. process() ends the response header, opens a connection and runs subFetch, and a
 * finally block releases the connection whatever the outcome. subFetch either hands modifying
 * statements to processUpdateQuery, or wraps the query so the start and end row numbers bind as
 * its first two parameters, then streams column values as pipe-terminated text. The writer is
 * registered with the shared DummyDataManager under rdid only while the query executes.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;

public class ServiceSubFetch extends AbstractConnectedService implements LimitedService
{
	public static boolean debug = false;
//Request Parameter
	private boolean queryinfo = false;
	/**
	 * Start and end row numbers kept as raw strings; subFetch converts them with Integer.parseInt,
	 * so a non-numeric value fails only at execution time with NumberFormatException.
	 */
	private String srownum = null;
	private String erownum = null;
	private String selectquery = null;
	private String charset = null;
	/**
	 * Assigned in process() before subFetch runs; subFetch's catch block dereferences it, so
	 * subFetch must not run before this assignment.
	 */
	private DummyDataManager dummy = null;

	public ServiceSubFetch (RDOutputStream _outputStream,
		RDOutputStreamWriter _out,
		RDHttpResponse _response,
		RDHttpRequest _request,
		boolean _iencoding, boolean _oencoding, boolean _compress) throws Exception
	{
		super(_outputStream, _out, _response, _request, _iencoding, _oencoding, _compress);
		// Parsing here means a missing required parameter throws from the constructor, so
		// process() never runs and no connection is taken.
		getParameter();
	}

	public void process () throws Exception
	{
		try
		{
			response.endHeader();
			conn = getConnection();
			dummy = DummyDataManager.getInstance();
			subFetch();
		}catch ( Exception e)
		{
			throw e;
		}
		finally
		{
			// Runs on success and failure alike, including when getConnection itself throws.
			freeConnection();
		}
	}

	private void getParameter () throws Exception
	{
		srownum = request.getParameter ("srownum");
		if (srownum == null || srownum.equals (""))
			throw new Exception("Not found request parameter [srownum]");
		erownum = request.getParameter ("erownum");
		if (erownum == null || erownum.equals (""))
			throw new Exception("Not found request parameter [erownum]");
		charset = request.getParameter ("charset");
		//charset 설정이 없으면 기본 설정값을 사용
		if(charset == null || charset.equals(""))	charset = Message.get("RDUtil_CharSet");	
		// Reached only when the configured default is also missing or empty.
		if (charset == null || charset.equals (""))
			throw new Exception("Not found request parameter [charset]");
		selectquery = request.getParameter ("selectquery");
		if (selectquery == null || selectquery.equals (""))
			throw new Exception ("Not found request parameter [selectquery]");
		// Each decoding step takes the previous step's output, so reordering them changes the text
		// that reaches the database.
		selectquery = seedDecrypt(selectquery);
		selectquery = blockDecrypt (selectquery);
		selectquery = encodingQuery (selectquery);
		queryinfo = isFetchColumnInfo();
	}

	private void subFetch () throws Exception
	{
		boolean blob = false;
		ResultSet retsQuery = null;
		try
		{
			// Modifying statements go to processUpdateQuery and return before any row wrapping or
			// parameter binding happens.
			if (isUpdateQuery (selectquery))		// Modify
			{
				processUpdateQuery (selectquery);
				return;
			}
			setModName(selectquery);

			selectquery = makeSubfetchQuery (selectquery);
			if (selectquery == null)
				throw new Exception("Subfetch query is null");
			makePreparedStatement(selectquery);
			// Parameters 1 and 2 take the start and end rows; for example, srownum=11 and
			// erownum=20 bind 11 and 20. The wrapped query must therefore put those two
			// placeholders first.
			pstmt.setInt (1, Integer.parseInt (srownum));
			pstmt.setInt (2, Integer.parseInt (erownum));
			// The writer stays registered under rdid only while executeQuery runs; if execution
			// throws, the catch below removes it instead.
			dummy.addOutputStram(rdid, out);
			retsQuery = pstmt.executeQuery ();
			dummy.removeOutputStram(rdid);
			if (queryinfo)
			{
				// When printFetchColumnInfo returns true, the plain row output below is skipped
				// entirely.
				blob = printFetchColumnInfo (retsQuery, true);
			}

			if (!blob)
			{
				ResultSetMetaData retmt = retsQuery.getMetaData ();
				int colCount = retmt.getColumnCount ();
				out.println ("1|1008|0");
				String tmpdata = null;
				while (retsQuery.next ())
				{
					// Starts at column 2, so the first result column is never written. Every
					// value, null included, is followed by a '|' and rows get no separator of
					// their own; for example, two rows (1,a,b) and (2,c,d) give "a|b|c|d|".
					for (int i = 2; i <= colCount; i++)
					{
						tmpdata = retsQuery.getString(i);
						if(tmpdata != null)		writeData (tmpdata, service, charset);
						out.write ("|");
					}
				}
			}
		}catch (Exception e)
		{
			// Keeps the writer from staying in the shared manager when executeQuery or anything
			// after registration throws.
			dummy.removeOutputStram(rdid);
			throw e;
		}finally
		{
			if (retsQuery != null)
			{
				try
				{
					retsQuery.close ();
				}catch (Exception ignore) { }
			}
		}
	}

	/**
	 * 부분가져오기 Query작성
	 *
	 * @param query 원본 쿼리
	 * @return subfetch query
	 */
	private String makeSubfetchQuery (String query)
	{
		StringBuffer subfetchQuery = new StringBuffer ();
		String paramquery = query;
		paramquery = paramquery.toLowerCase ();
		boolean findgroupby = true;
		int inx = -1;
		int startinx = paramquery.indexOf ("group");
		while (startinx != -1)
		{
			int nextinx = paramquery.indexOf ("by", startinx + "group".length ());
			if (nextinx != -1)
			{
				inx = startinx + "group".length ();
				while (inx < nextinx && paramquery.indexOf (' ', inx) != -1)
					inx++;
				if (inx == nextinx)
				{
					findgroupby = true;
					break;   //where절에 groupby로 같은 절이 아닌경우
				}
			}
			startinx = paramquery.indexOf ("group", startinx + "group".length ());
		}
		if (findgroupby)					//분석한 결과 group by가 존재
			return makeSubfetchGroupbyQuery (query);
		startinx = paramquery.indexOf ("select");
		if (startinx == -1)
			return null;
		subfetchQuery.append (Message.get("RDDBAgent_makeSubfetchQuery_01"));
		subfetchQuery.append (Message.get("RDDBAgent_makeSubfetchQuery_02"));
		subfetchQuery.append (Message.get("RDDBAgent_makeSubfetchQuery_03"));
		subfetchQuery.append (query.substring (startinx + "select".length ()));
		subfetchQuery.append (Message.get("RDDBAgent_makeSubfetchQuery_04"));
		subfetchQuery.append (Message.get("RDDBAgent_makeSubfetchQuery_05"));
		return subfetchQuery.toString ();
	}

	/**
	 * 부분가져오기 Query작성
	 *
	 * @param query 원본 쿼리
	 * @return subfetch query
	 */
	private String makeSubfetchGroupbyQuery (String query)
	{
		// Keeps the original query text untouched between the two configured fragments; this is
		// the statement subFetch binds the start and end rows against.
		StringBuffer groupbyQuery = new StringBuffer ();
		String def_rowNum_s = Message.get("RDDBAgent_makeSubfetchGroupbyQuery_01");
		String def_rowNum_e = Message.get("RDDBAgent_makeSubfetchGroupbyQuery_02");
		groupbyQuery.append (def_rowNum_s);
		groupbyQuery.append (query);
		groupbyQuery.append (def_rowNum_e);
		return groupbyQuery.toString ();
	}
}
