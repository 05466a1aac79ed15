/*
 * Runs one query taken from the request on a pooled connection and streams every row back as
 * pipe-separated text. The constructor reads and decodes the parameters. process then sends the
 * header, takes a connection and calls fetch, which runs an update, hands the whole job to
 * CacheManager, or executes the query and writes the rows. The connection is freed in every case.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.cache3.CacheManager;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.dec.ColumnDecryptManager;
import m2soft.rdsystem.server.core.rddbagent.dec.ColumnDecrypter;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * 쿼리 결과 전체를 가져오기 (opcode 106).
 * queryinfo=1 이면 컬럼 정보를 먼저 보내고, 이어서 값마다 "`"/"|" 를 escape 하여 "값|" 로 보낸다.
 * 서비스에 컬럼 복호화가 설정되어 있으면 (dec/ColumnDecryptManager) 값을 복호화해 보낸다.
 * "{call ...}" 쿼리는 CallableStatement 로 실행한다.
 */
public class ServiceFetch extends AbstractConnectedService implements LimitedService
{
	public static boolean debug = false;
//Request Parameter
	private boolean queryinfo = false;
	private String selectquery = null;
	private String charset = null;
	private DummyDataManager dummy = null;

	public ServiceFetch (RDOutputStream _outputStream,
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
			dummy = DummyDataManager.getInstance();
			fetch();
		}
		finally
		{
			// Runs even when the query fails, and frees whichever connection conn holds at that
			// point, including one swapped in by CacheManager.
			freeConnection();
		}
	}

	private void getParameter () throws Exception
	{
		charset = request.getParameter ("charset");
		if(charset == null || charset.equals(""))	charset = Message.get("RDUtil_CharSet");
		selectquery = request.getParameter ("selectquery");
		if (selectquery == null || selectquery.equals (""))
			throw new Exception ("Not found request parameter [selectquery]");
		// The three decoding steps run in this order, each on the output of the one before.
		selectquery = seedDecrypt(selectquery);
		selectquery = blockDecrypt (selectquery);
		selectquery = encodingQuery (selectquery);
		queryinfo = isFetchColumnInfo();
	}

	private String param (String name)
	{
		String value = request.getParameter (name);
		// Missing or empty cache parameters become "0" before they reach CacheManager.
		return (value == null || value.equals ("")) ? "0" : value;
	}

	private void fetch () throws Exception
	{
		ResultSet retsQuery = null;
		try
		{
			// Update statements send no row data here and return at once.
			if (isUpdateQuery (selectquery))
			{
				processUpdateQuery (selectquery);
				return;
			}
			setModName(selectquery);
			if ("1".equals(request.getParameter("checkcache")))
			{	// 캐쉬 사용 : 캐쉬 파일에서 보내거나, 실행하여 보내며 캐쉬 파일에 기록한다.
				CacheManager cm = new CacheManager(param("cachedate"), param("checkcachedate"), selectquery, conn, out, null, connManager, service);
				cm.startCache();
				// CacheManager may end up holding a different connection, so conn is replaced to
				// let process free the right one.
				conn = cm.getCon();
				return;
			}
			// The output stream stays registered with DummyDataManager under rdid only while the
			// statement executes. It is removed again on both the normal and the error path.
			dummy.addOutputStram(rdid, out);
			if (selectquery.trim().startsWith("{"))
			{
				// A query starting with { is a procedure call and goes through a
				// CallableStatement.
				cstmt = conn.prepareCall (getSpnameFromCatalog (selectquery.trim()));
				retsQuery = cstmt.executeQuery ();
			}
			else
			{
				makePreparedStatement(selectquery);
				retsQuery = pstmt.executeQuery ();
			}
			dummy.removeOutputStram(rdid);
			if (queryinfo && printFetchColumnInfo (retsQuery, false))
				return;		// BLOB 컬럼은 따로 가져간다.

			ResultSetMetaData retmt = retsQuery.getMetaData ();
			int colCount = retmt.getColumnCount ();
			ColumnDecrypter decrypter = ColumnDecryptManager.getColumnDecrypter(service);
			out.println ("1|1008|0");
			StringBuffer row = new StringBuffer();
			while (retsQuery.next ())
			{
				for (int i = 1; i <= colCount; i++)
				{
					String data = retsQuery.getString(i);
					// A null value adds nothing before the separator, so it reads the same as an
					// empty string.
					if (data != null)
					{
						if (decrypter != null)	data = decrypter.decrypt(data, retmt.getColumnName(i));
						// Backquotes are doubled before pipes are escaped, so the escape marks are
						// not doubled themselves: a|b`c becomes a`|b``c and then gets its trailing
						// |.
						row.append(RDUtil.replace(RDUtil.replace(data, "`", "``"), "|", "`|"));
					}
					row.append('|');
				}
				writeBufferData(row.toString(), service, charset);
				// The buffer is reused for every row and cleared after each write.
				row.setLength(0);
			}
			out.flush();
		}
		catch (Exception e)
		{
			dummy.removeOutputStram(rdid);
			throw e;
		}
		finally
		{
			if (retsQuery != null)
			{
				try { retsQuery.close (); } catch (Exception ignore) { }
			}
		}
	}
}
