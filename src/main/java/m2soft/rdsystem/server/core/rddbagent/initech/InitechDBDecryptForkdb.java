/*
 * Holds a single lazily built decryptor and a column-to-table map. The private constructor reads
 * keyData and propPath from a key file and loads "table,column" lines into prop. It then builds a
 * KeyFixManager from the two key values. getTableName looks a column up in prop, and decrypt hands
 * bytes to the KeyFixManager. Errors while reading either file or building the manager are printed
 * or logged rather than thrown.
 */
package m2soft.rdsystem.server.core.rddbagent.initech;

import com.initech.inisafenet.KeyFixManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import m2soft.rdsystem.server.core.install.OrderProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

public class InitechDBDecryptForkdb {

    public static boolean debug = false;

	private String inisafePropPath=null;

	private String tableColumnInfo=RDUtil.getRDSERVER_DIR()+"/initechDBDecrypt/"+"initechDBDecrypt_kdb.dat";
	private String keyInfo=RDUtil.getRDSERVER_DIR()+"/initechDBDecrypt/keyData.dat";

	private static InitechDBDecryptForkdb instance=null;
	private static final int lineSize=3;

	private OrderProperties prop=new OrderProperties();

	private KeyFixManager keyMgr=null;
	private String keyData=null;

	private InitechDBDecryptForkdb(){
		//Key파일 정보를 읽어들임...
		File keyFile = new File(this.keyInfo);
		if(keyFile.exists() && keyFile.canRead()){
			BufferedReader in=null;
			try{
				in = new BufferedReader(new InputStreamReader(new FileInputStream(this.keyInfo),"EUC_KR"));
				String line;

				while((line = in.readLine()) != null){
					int tt= line.length();

					if(tt<lineSize) continue;
					// Any line containing "//" anywhere is skipped, not only lines that start with
					// it.
					if(line.indexOf("//")!=-1) continue;
					if(line.indexOf("keyData")!=-1 && line.indexOf("=")!=-1){
						int index=line.indexOf("=");
						// The value is everything after the first "=" and is not trimmed, so
						// "keyData = abc" yields " abc".
						keyData=line.substring(index+1);
					}
					if(line.indexOf("propPath")!=-1 && line.indexOf("=")!=-1){
						int index=line.indexOf("=");
						inisafePropPath=line.substring(index+1);
					}

					if(debug){
						// ***** 디버깅 *****
						System.out.println("the keyData is >>>>"+(keyData!=null ? "****" : null));
						System.out.println("the inisafePropPath is >>>>"+inisafePropPath);
						// ***************
					}

					// Reading stops once both values are set. Before that point, a later line for
					// the same key overwrites the earlier value.
					if(keyData!=null && inisafePropPath!=null) break;

				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				try {
                    if (in != null) {
                        in.close();
                    }
				} catch (Exception e) {}
			}
		}

		//Column 정보를 읽어들임
		File rdSecureFile = new File(this.tableColumnInfo);
		if(rdSecureFile.exists() && rdSecureFile.canRead()){
			BufferedReader in=null;
			try{
				in = new BufferedReader(new InputStreamReader(new FileInputStream(this.tableColumnInfo),"EUC_KR"));
				String line;

				while((line = in.readLine()) != null){
					int tt= line.length();

					if(tt<lineSize) continue;
					if(line.indexOf("//")!=-1) continue;

					// A line without a comma gives -1 here, so substring throws and the catch
					// below ends reading of the rest of the file.
					int index=line.indexOf(",");

					String tableName=line.substring(0,index);
					String columnName=line.substring(index+1).trim();

					if(debug){
						// ***** 디버깅 *****
						System.out.println("The tableName is >>>>>"+tableName);
						System.out.println("The columnName is >>>>"+columnName);
						// ***************
					}

					// The map is keyed by column, so if two lines name the same column, only the
					// table from the later line is kept. The column name is trimmed but the table
					// name is not.
					this.prop.put(columnName,tableName);

				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				try {
                    if (in != null) {
                        in.close();
                    }
				} catch (Exception e) {}
			}
		}
		try {
			// If either file was absent, a null value is passed here. If construction throws,
			// keyMgr stays null.
			this.keyMgr=new KeyFixManager(this.keyData,this.inisafePropPath);
		}
		catch (Exception e) {
			if(debug) e.printStackTrace();
            RdLog.Log(getClass().getName(), "InitechDBDecryptForkdb", e, 2);
		}



	}
	public static InitechDBDecryptForkdb getInstance(){
		if(instance==null){
			synchronized(InitechDBDecryptForkdb.class){
				if(instance==null){
					instance = new InitechDBDecryptForkdb();
				}
			}
		}

		return instance;
	}

	public String getTableName(String columnName){
		return this.prop.get(columnName);
	}

    public byte[] decrypt(byte[] encryptedData)throws Exception{
    	// decrypt depends on keyMgr having been built in the constructor.
    	return this.keyMgr.decrypt("1011",encryptedData);
    }

}
