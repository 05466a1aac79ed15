/*
 * Connects a report server to WebT remote services: it turns report data requests into service
 * calls and writes the replies back as pipe-delimited text. init loads state shared by all
 * instances: a parser gives a table of meta info keyed by service name and an array of every
 * entry. It also registers a field key table for each entry that has an FDL path. The lookup
 * methods read the service list, unit names and parameter and return layouts from that state.
 * service checks the arguments, borrows a pooled connection, packs the typed arguments into a
 * field buffer, calls the unit, and writes a header plus data rows before it returns the
 * connection.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfoSource;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.plugin.Plugin;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.meta.DesignInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.meta.WebTMetaInfo;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

import tmax.webt.WebtBuffer;
import tmax.webt.WebtConnection;
import tmax.webt.WebtConnectionPool;
import tmax.webt.WebtException;
import tmax.webt.WebtField;
import tmax.webt.WebtFieldSet;
import tmax.webt.WebtRemoteService;
import tmax.webt.WebtSystem;

/**
 * WebT Plugin class
 *
 * */
public class WebTPlugin extends Plugin implements DesignMetaInfoSource
{
	/**
	 * Static and set by init, so every plugin instance shares the same parser, meta array and
	 * name-keyed table.
	 */
	static TextFileParamParser webTparser = null;
	static WebTMetaInfo[] webtinfos = null;
	static Hashtable pools = null;

	/**
	 * When true, stack traces and the reply buffer type are printed to the console.
	 */
	public static boolean debug = true;


	/**
	 * Constructor
	 *
	 * */
	public WebTPlugin() throws Exception
	{
		// Only the first construction loads the shared tables, because init assigns the parser
		// before anything else.
		if(webTparser == null)
			init();
	}


	/**
	 * Initialize WebT meta information and field key tables
	 *
	 * */
	public void init() throws Exception
	{
		webTparser = new TextFileParamParser();
		pools = webTparser.getWebTMetaInfo();
		webtinfos = webTparser.getMetaInfos();

		String fdlPath = null;
		if(webtinfos != null)
		{
			for(int i=0; i<webtinfos.length; i++)
			{
				try
				{
					fdlPath = webtinfos[i].getFDLpath();

					// Entries with a null or empty FDL path are skipped, so no field key table is
					// created for them.
					if(fdlPath != null && !fdlPath.equals(""))
					{
						WebtSystem.createDefaultFieldKeyTable(fdlPath);
					}
				}
				catch(Exception ex)
				{
					if(debug)
						ex.printStackTrace();

					// A failure on one entry is logged and the loop goes on to the next entry, so
					// one bad path does not stop the others from being registered.
					RdLog.Log(getClass().getName(), "init()", ex, 0);
				}
			}
		}
	}

	/**
	 * Get a WebT pool connection, creating the pool group if the first attempt fails
	 *
	 * */
	private WebtConnection getConnection(String poolName)
	{
		WebtConnection conn = null;

		try
		{
			// The first attempt assumes a pool group named after the service already exists.
			conn = WebtConnectionPool.getConnection(poolName, 3000L);
		}
		catch(Exception ex)
		{
			// Any exception is taken to mean the group is missing. The group is built from the
			// entry's Tmax host and port, and the port string must parse as an int. Then one retry
			// is made.
			WebTMetaInfo info = (WebTMetaInfo)pools.get(poolName);

			WebtConnectionPool.createGroup(poolName, info.getTmaxIP(), Integer.parseInt(info.getTmaxPort()), 2, 10, 2);

			conn = WebtConnectionPool.getConnection(poolName, 3000L);
		}

		return conn;
	}

	/**
	 * Return a connection to the WebT pool
	 *
	 * */
	private void putConnection(WebtConnection conn)
	{
		if(conn != null)
			WebtConnectionPool.putConnection(conn);
	}

	/**
	 * Return all Service List
	 *
	 * */
	public String[] getServiceList() throws Exception
	{
		String[] serviceList = null;

		// Returns null rather than an empty array when init found no meta entries.
		if(webtinfos != null)
		{
			serviceList = new String[webtinfos.length];

			for(int i=0; i<webtinfos.length ; i++)
				serviceList[i] = webtinfos[i].getName();
		}

		return serviceList;
	}

	/**
	 * Return all service Unit name
	 *
	 * */
	public String[] getServiceUnit(String serviceName) throws Exception
	{
		String[] serviceUnit = null;

		if(pools != null)
		{
			WebTMetaInfo info = (WebTMetaInfo)pools.get(serviceName);

			if(info != null)
				serviceUnit = info.getServiceNames();
		}

		return serviceUnit;
	}

	/**
	 * Parameter information
	 *
	 * */
	public DesignParamInfo getDesignParamInfo(String serviceName, String unitName) throws Exception
	{
		DesignParamInfo paraminfo = null;

		if(pools != null)
		{
			WebTMetaInfo info = (WebTMetaInfo)pools.get(serviceName);

			if(info != null)
			{
				DesignInfo d_info = info.getDesignInfo(unitName);

				if(d_info != null)
					paraminfo = d_info.getParamInfo();
			}
		}

		return paraminfo;
	}

	/**
	 * Return Information
	 *
	 * */
	public DesignMetaInfo getDesignMetaInfo(String serviceName, String unitName) throws Exception
	{
		DesignMetaInfo returninfo = null;

		if(pools != null)
		{
			WebTMetaInfo info = (WebTMetaInfo)pools.get(serviceName);

			if(info != null)
			{
				DesignInfo d_info = info.getDesignInfo(unitName);

				if(d_info != null)
					returninfo = d_info.getReturnInfo();
			}
		}

		return returninfo;
	}


	/**
	 * Look up a column's type in the parameter information (VARCHAR if not found)
	 *
	 * */
	private int searchColumnType(DesignParamInfo paraminfos, String colName)
	{
		// VARCHAR is the default, so an argument whose name is not in the parameter list is sent
		// as a string.
		int type = Types.VARCHAR;

		// A linear scan by exact name; if a name appears twice, the first match wins.
		for(int i=0; i<paraminfos.getParamCount(); i++)
		{
			if(colName.equals(paraminfos.getParamInfo(i).getParamName()))
			{
				type = paraminfos.getParamInfo(i).getType();
				break;
			}
		}

		return type;
	}


	/**
	 * WebT Service call
	 *
	 * */
	public void service(RDOutputStreamWriter out, String serviceName, String unitName, ArgumentInfo[] argumentInfos) throws Exception
	{
		DesignParamInfo paraminfo = getDesignParamInfo(serviceName, unitName);

		if(paraminfo == null)
		{
			out.println("0|Not found " + serviceName + "(" + unitName + ") parameter information");

			return;
		}

		int paramcount = paraminfo.getParamCount();


		// The argument count must equal the declared parameter count. Arguments are then sent in
		// the caller's order, and each one's type is looked up by its column name.
		if(argumentInfos.length != paramcount)
		{
			out.println("0|Service Error(P) " + serviceName + "(" + unitName + ") invalid parameter count ");

			return;
		}

		WebtConnection conn = getConnection(serviceName);

		if(conn != null)
		{
			try
			{
				WebtRemoteService service = new WebtRemoteService (unitName, conn);

				WebtFieldSet sndFieldset = new WebtFieldSet(service.createFieldBuffer());

				for (int i=0; i<paramcount; i++)
				{
					String columnName = argumentInfos[i].getColumnName();
					String columnValue = argumentInfos[i].getValue();

					// Example: a parameter declared INTEGER with the value "42" goes through
					// Integer.parseInt and is added as the int 42. A value that does not parse
					// throws NumberFormatException, which the finally block below still covers.
					int type = searchColumnType(paraminfo, columnName);

					if(type == Types.CHAR || type == Types.VARCHAR)
					{
						sndFieldset.add(columnName, columnValue);
					}
					else if(type == Types.SMALLINT || type == Types.INTEGER)
					{
						sndFieldset.add(columnName, Integer.parseInt(columnValue));
					}
					else if(type == Types.DOUBLE)
					{
						sndFieldset.add(columnName, Double.parseDouble(columnValue) );
					}
					else if(type == Types.FLOAT)
					{
						sndFieldset.add(columnName, Float.parseFloat(columnValue));
					}
					else if(type == Types.BIGINT)
					{
						sndFieldset.add(columnName, Long.parseLong(columnValue));
					}
					else
						sndFieldset.add(columnName, columnValue);
				}

				// Only a return code of 1 leads to reading the reply. Any other code writes an
				// error line that names the service and unit.
				int cd = service.tpacall(sndFieldset.getFieldBuffer());

				if (cd == 1)
				{
					WebtBuffer rcvbuf = service.tpgetrply(cd);

					if(debug)
					{
						int buff_type = rcvbuf.getBufferType();

						if(buff_type == 2)
							System.out.println("Return Buffer Type = FIELD BUFFER");
						else if(buff_type == 3)
							System.out.println("Return Buffer Type = STRING BUFFER");
						else if(buff_type == 4)
							System.out.println("Return Buffer Type = CARRAY BUFFER");
						else
							System.out.println("Return Buffer Type = NOT SUPPORTED BUFFER");
					}

					// If no return layout is defined, nothing is written after a successful call.
					DesignMetaInfo retInfo = getDesignMetaInfo(serviceName, unitName);

					if(retInfo != null)
					{
						int colcount = retInfo.getColumnCount();

						// The same marker line is written before and after the column
						// descriptions, which are one name|type|length line per column.
						out.println("1|1008|0");

						for(int i=0; i<colcount; i++)
						{
							//result column info
							ColumnInfo cinfo = retInfo.getColumnInfo(i);

							//ex: TITLE|12|50
							out.println(cinfo.getColumnName() + "|" + cinfo.getTypeOfJavaSqlTypes() + "|" + cinfo.getMaxLength());
						}

						out.println("1|1008|0");

						// The buffer type numbers match the debug labels above: 3 is a string
						// buffer, 2 a field buffer and 4 a carray buffer.
						if(rcvbuf.getBufferType() == 3) {
							//string buffer
							Vector v = rcvbuf.getFields();
							for(int i =0; i < v.size() ; i ++) {
								WebtField obj  = ((WebtField)v.get(i));
								if( obj != null ) {
									// Each field's string value is followed by "|", and a null
									// field gives a bare "|".
									out.print(obj.get().stringValue()+ "|");
								} else {
									out.print("|");
								}

							}
						} else if( rcvbuf.getBufferType() == 2 )
						{//FB
							int rcount = 0;
							WebtFieldSet rcvset = new WebtFieldSet(rcvbuf);
							// The row count is taken from how many values the first return column
							// holds.
							rcount = rcvset.count(retInfo.getColumnInfo(0).getColumnName());
							// A single value in a single LONGVARBINARY column is written as raw
							// bytes instead of text.
							if(rcount == 1 && colcount == 1 && retInfo.getColumnInfo(0).getTypeOfJavaSqlTypes() == Types.LONGVARBINARY) {
								out.print(rcvset.getBytes(retInfo.getColumnInfo(0).getColumnName()));
							} else {
								// Example: with 2 rows and 3 columns, six values are written in
								// row order, each followed by "|", all on one line.
								for(int i=0; i<rcount; i++)
								{
									for(int j=0; j<colcount; j++)
									{
										out.print(rcvset.getString(retInfo.getColumnInfo(j).getColumnName(), i) + "|");
									}
								}
							}

						}else if( rcvbuf.getBufferType() == 4 )  {
							  //carray buffer
							  WebtFieldSet b_rcvset = new WebtFieldSet(rcvbuf);
							  // For a carray reply, the bytes are read under the first return
							  // column's name.
							  out.print(b_rcvset.getBytes(retInfo.getColumnInfo(0).getColumnName()));
						  }
						// Ends the data line, even when no rows were written or the buffer type
						// was none of the three handled.
						out.println("");
					}
				}
				else
				{
					out.println("0|Service Request Failed - tpacall() return code is 0 (" + serviceName + ":" + unitName + ")");
				}
			}
			catch(WebtException e)
			{
				RdLog.Log(getClass().getName(), "service()", e, 0);

				throw e;
			}
			finally
			{
				// The connection goes back to the pool on every path: success, an error line, or
				// an exception. A WebtException is logged and rethrown, while other exceptions
				// pass through without logging.
				putConnection(conn);
			}
		}
		else
		{
			out.println("0|Connection error " + serviceName + "is null");
		}
	}
}
