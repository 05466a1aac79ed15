/*
 * Reports the input parameters of one stored procedure to the client, one line per parameter. The
 * constructor reads and decrypts the procedure name and the refresh flag, so a bad request fails
 * before any connection is opened. process() ends the response header, opens a connection, writes
 * the reply and always frees the connection in finally. Metadata comes from SpMetaInfoCacheManager
 * unless a refresh is requested; otherwise it comes from SpListPath or a driver lookup, and is
 * cached once the column lookup succeeds. While the helper queries the driver, the output stream
 * is registered with DummyDataManager under rdid.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCCallableStatementHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpColInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpListPath;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpMetaInfoCacheManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

public class ServiceSpParamInfo extends AbstractConnectedService {
	public static boolean debug = false;
	private String spname = null;
	private String updatemetainfo = null;
	private DummyDataManager dummy = null;
	
	public ServiceSpParamInfo(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding,boolean compress)
	throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		dummy = DummyDataManager.getInstance();
		getParameter();
	}

	public void process() throws Exception {
		try {
			response.endHeader();
			conn = getConnection();
			spParamInfo(out);
		} catch (Exception e) {
			throw e;
		} finally {
			freeConnection();
		}
	}

	private void getParameter()
	throws Exception {
		// SP名
		spname = request.getParameter("spname");
		if (spname == null || spname.equals("")) {
			throw new Exception("Not found request parameter [spname]");
		}
		spname = blockDecrypt(spname);
		
		updatemetainfo = request.getParameter("updatemetainfo");
		// Only the value "1" forces the metadata to be reloaded; a missing or empty flag becomes
		// "0", which lets a cached entry be used.
		if (updatemetainfo == null || updatemetainfo.equals("") ) updatemetainfo = "0";
	}

	/**
	 * Display SP formal parameter contents
	 * 
	 * @param out
	 *            書き込み先の出力ストリーム
	 * @exception Exception
	 */
	private void spParamInfo(RDOutputStreamWriter out)
	throws Exception
	{
		Vector procList = null;
		Vector procColList = null;
		SpInfo proc = null;
		SpColInfo colinfo = null;
		Enumeration e;
		// ストアドプロシージャ名の取得
		String userName = null;
		String procedureName = null;
		String driverName = conn.getMetaData().getDriverName().toLowerCase();
		int inx = spname.lastIndexOf(".");
		// On AS/400 drivers a dotted name is split at the last dot, so "LIB.MYPROC" gives userName
		// "LIB" and procedureName "MYPROC". Otherwise the whole name is the procedure, and only
		// Oracle without search-all uses the connection's upper-cased user name as owner.
		if( (driverName.indexOf("as/400") ==-1 && driverName.indexOf("as400") ==-1) || inx ==-1 ){
			//Oracleの場合、ユーザーを取得しSPのパラメータ情報とオーソライズをとる
			//作成したSPも考慮しないとパラメータ情報が取得できいない.
			if( driverName.indexOf("oracle") !=-1 && !connManager.isSearchAllSpMetaInfo(service) ){
				userName = conn.getMetaData().getUserName().toUpperCase();
				procedureName = spname;
			}else{
				userName = null;
				procedureName = spname;
			}
		}else{
			userName = spname.substring(0,inx);
			procedureName = spname.substring(inx+1);
		}		
		
		// RDJDBCCallableStatementHelper() タイプの生成
		sphelper = new RDJDBCCallableStatementHelper(conn);
		
		try {
			// The cache key is a plain concatenation, so a null userName appears as the text
			// "null", e.g. service "svc" and procedure "P" give "svcnullP".
			proc = SpMetaInfoCacheManager.getMetaInfo(service + userName + procedureName);
			boolean ret = false;
			// On a cache hit the status line is written and no driver lookup is done.
			if( proc !=null && !updatemetainfo.equals("1") ) {
				out.println("1|1008|0");
				ret = true;
			} else {
				String spType = null;
				//SpList あるかどうかチェック
				SpListPath spListPathInstance = SpListPath.getInstance(service, true);
				spType = spListPathInstance.getSpType(procedureName);
				if (debug) System.out.println("spType is >>>>"+spType);
				// A type found in the SpList skips the database procedure search; only the name
				// and type are set here, and the parameter columns are filled by
				// getProcedureColumns below.
				if (spType != null && !spType.equals("")) {
					proc = new SpInfo();
					proc.setSpName(procedureName);
					proc.setSpType(Short.parseShort(spType));
				}
				else{
				//ストアドプロシージャー存在確認
					if ( sphelper != null ) {
						dummy.addOutputStram(rdid, out);					
						procList = sphelper.getStoredProcedures(userName, procedureName);			
						dummy.removeOutputStram(rdid);
					}
					// When no procedure matches, only an error line starting with "0|" is written,
					// with no status line. When several match, the first one is used.
					if (procList.size() == 0) {
						out.println("0|" + ErrorMessage.get("00027"));
						return;
					}
					e = procList.elements();			
					proc = (SpInfo)e.nextElement();
				}	
				// The status line precedes the column lookup, so a failed lookup is reported by
				// the count line "0" in the else branch below.
				out.println("1|1008|0");
				dummy.addOutputStram(rdid, out);
				ret = sphelper.getProcedureColumns(proc, userName);
				dummy.removeOutputStram(rdid);
				if (ret) {
					// Cache the procedure meta info
					SpMetaInfoCacheManager.addMetaInfo(service + userName + procedureName
,proc);
				}			
			}
			if (ret) {
				
				procColList = proc.getSpParamInfo();
				Vector inColumnList = new Vector(10);
				Iterator iterator = procColList.iterator();
				while(iterator.hasNext()){
					SpColInfo tmpColInfo = (SpColInfo)iterator.next();
					// Type -10 columns are skipped; column types 1 and 2 are the JDBC
					// procedureColumnIn and procedureColumnInOut kinds, the ones the client must
					// supply.
					if(tmpColInfo.getType() != -10){ // oracle cursor type
                        if( tmpColInfo.getProcedureColumnType() == 1 || tmpColInfo.getProcedureColumnType() == 2 ){
							inColumnList.add(tmpColInfo);
						}	
					}
				}			
				StringBuffer buffer = new StringBuffer();
				// After the count, each line reads name|RD type|length|column type|nullable, e.g.
				// "P_ID|<RD type>|10|1|0" for a non-null IN column.
				out.println(inColumnList.size());			
				iterator = inColumnList.iterator();
				while(iterator.hasNext()){
					colinfo = (SpColInfo) iterator.next();
					buffer.append(colinfo.getColName());
					buffer.append("|");
					buffer.append(getRDColumnType(colinfo.getDataType()));
					buffer.append("|");
					buffer.append(colinfo.getLength());
					buffer.append("|");
					buffer.append(colinfo.getProcedureColumnType());
					buffer.append("|");
					if (colinfo.getNullAllow()) {
						buffer.append("1");
					}
					else {
						buffer.append("0");
					}
					out.println(buffer);
					// The buffer is cleared so that each parameter line starts empty.
					buffer.delete(0, buffer.length());
				}
			} else {
				out.println(0);
			}		
		}catch(Exception e1){
			// Removes the stream registration if a driver call failed between add and remove.
			dummy.removeOutputStram(rdid);
			throw e1;	
		}
	}

	
}
