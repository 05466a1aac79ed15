/*
 * Checks a SQL string against a pattern file under the server directory, using a single lazily
 * created instance. compareSqlStatement rereads the file on every call, under the instance lock.
 * It reports whether the SQL contains any of the file's lines.
 */
package m2soft.rdsystem.server.core.rddbagent.ibk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.logger.RdLogManager;

public class SqlStatementCheck {

    public static boolean debug = false;

	private static SqlStatementCheck instance = null;
	private  String rdSecureFileName = RDUtil.getRDSERVER_DIR() + "/sqlFilter/" + "rd_secure.dat";
	private static final int lineSize=3;

	private SqlStatementCheck(){

	}
	public static SqlStatementCheck getInstance(){
		if(instance==null){
			synchronized(SqlStatementCheck.class){
				if(instance==null){
					instance = new SqlStatementCheck();
				}
			}
		}

		return instance;
	}
	public synchronized boolean compareSqlStatement(String sql){

		boolean ret=false;

		BufferedReader in=null;

		File rdSecureFile = new File(this.rdSecureFileName);

		// A missing or unreadable file counts as no match.
		if(!rdSecureFile.exists() || !rdSecureFile.canRead()) return false;

		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(rdSecureFileName),"EUC_KR"));

			String line;

			while((line = in.readLine()) != null) {//파일 한줄씩 읽음.
				int tt= line.length();
				// The length test runs before the comment is cut off, so "ab # x" is still
				// compared as "ab".
				if(tt < lineSize) continue;//3자보다 작은 문장은 비교안함.

				//주석(#)이 시작되는 부분부터 문장끝까지 삭제
				if(line.indexOf("#")!=-1){
					int index=line.indexOf("#");
					line = line.substring(0,index).trim();
				}
				//주석만 있는 줄은 비교안함.
				if(line.length() == 0) continue;

				// Both sides are upper-cased, so the line "drop table" matches "select 1; DROP
				// TABLE t".
				if(sql.toUpperCase().indexOf(line.toUpperCase())!=-1){
					ret=true;
					break;
				}
			}
			return ret;
		} catch (Exception e) {
			/* log 처리 */
            RdLogManager.getInstance().getErrorLog().log(getClass().getName(), "compareSqlStatement",e, 2);
		}
		finally {
			try {
                if (in != null) {
                    in.close();
                }
			} catch (Exception e) {}
		}

		// This is reached only after a read error has been logged, and ret is then still false.
		return ret;
	}
}
