/*
 * Lists the tables and views reachable through the service's connection, one name per line after a
 * status line. process() ends the header, opens a connection and runs tableList, then frees the
 * connection in a finally block. tableList picks its source in this order: a schema list
 * configured for the service if one exists, otherwise a configured query when the driver is
 * Oracle, otherwise JDBC metadata with no schema filter.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.DBSchemaList;

public class ServiceTable extends AbstractConnectedService
{
	public static boolean debug = false;

	public ServiceTable (RDOutputStream _outputStream,
		RDOutputStreamWriter _out,
		RDHttpResponse _response,
		RDHttpRequest _request,
		boolean _iencoding, boolean _oencoding, boolean _compress) throws Exception
	{
		super(_outputStream, _out, _response, _request, _iencoding, _oencoding, _compress);
	}

	public void process () throws Exception
	{
		try
		{
			response.endHeader();
			conn = getConnection();
			tableList (out);
		}
		catch (Exception e)
		{
			throw e;
		}finally
		{
			freeConnection();
		}
	}


	/**
	 * 테이블이나 뷰에 대한 정보를 리턴
	 *
	 * @param out RD System Stream
	 *
	 * @throws Exception
	 */
	void tableList (RDOutputStreamWriter out) throws Exception
	{
		DatabaseMetaData dbinfo = null;
		// Restricts the metadata lookups to these two JDBC table types, so synonyms, system tables
		// and other types are left out.
		String[] tableType = { "TABLE", "VIEW" };
		ResultSet tbls = null;
		try
		{
			dbinfo = conn.getMetaData ();
			// The status line is written before any lookup, so if a lookup fails it still heads
			// the partial output.
			out.println ("1|1008|0");
			// Lowercased so the Oracle check below matches however the driver capitalises its
			// name.
			String driverName = conn.getMetaData().getDriverName().toLowerCase();

			ArrayList schemaList = DBSchemaList.getInstance().getSchemaList(service);
			if(schemaList != null)
			{
				Iterator iter = schemaList.iterator();
				while (iter.hasNext())
				{
					String schema = (String)iter.next();
					// A "*" entry becomes a null schema pattern, which JDBC getTables treats as no
					// schema filter; for example, the list ["*"] returns tables from every schema.
					if(schema.equals("*")) schema = null;
					tbls = dbinfo.getTables (null, schema, null, tableType);
					while (tbls.next ())
					{
						String table_schema = tbls.getString ("TABLE_SCHEM");
						String table_name = tbls.getString ("TABLE_NAME");
						// Names are schema-qualified when the driver reports a schema, for example
						// SALES.ORDERS, and bare when it reports null or empty.
						if(table_schema == null || table_schema.equals(""))	out.println(table_name);
						else 	out.println(table_schema + "." + table_name);
					}
				}
			}
			else
			{
				// Matched by substring on the driver name; the configured query's first column is
				// printed as it comes.
				if (driverName.indexOf ("oracle") != -1)	//Oracle Driver
				{
					makePreparedStatement (Message.get("RDDBAgent_01"));
					tbls = pstmt.executeQuery ();
					while (tbls.next ())
						out.println (tbls.getString (1));
				}
				else
				{
					String connectingUser = null;
					// Always null here, so this lookup is not narrowed by schema and prints bare
					// table names.
					tbls = dbinfo.getTables (null, connectingUser, null, tableType);
					while (tbls.next ())
						out.println (tbls.getString ("TABLE_NAME"));
				}
			}
		}catch (Exception e)
		{
			throw e;
		}finally
		{
			if (tbls != null)
			{
				try
				{
					tbls.close ();
				}catch (Exception ignore) { }
			}
		}
	}
}
