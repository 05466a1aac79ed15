/*
 * Starts a cache recording session. It takes the next serial from the cache database, stamps the
 * session with the current time and an expiry, and hands out writers that store the response under
 * that serial. getBodyWriter pairs with the Writer constructor and getBodyOutputStream with the
 * OutputStream one, because each constructor fills only one of out and out2. The header goes to a
 * separate .rch file. The cache directory is static state set once, when the class loads.
 */
package m2soft.rdsystem.server.core.cache;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;

public class CacheSink {

    public static boolean debug = false;
    static String cache_dir  = null;

    /**
     * Only the first call takes effect, and later calls keep the existing directory. mkdir creates
     * just the last level, so the parent directory must already exist.
     */
    public static void setCacheDir(String dir){
		if(cache_dir==null) {
	    	cache_dir = dir+File.separatorChar+"cache";
	    	File f = new File(cache_dir);
	    	if(!f.exists()) f.mkdir();
		}
    }

    OutputStream out2 = null;

    public static String getCacheDir(){
		return cache_dir;
    }

    String sql = null;

    long serial = 0;

    public long getSerial(){ return serial;}
    public String getSql(){ return sql;}
    public long getTimeout(){ return timeout;}


    protected long timeout;

    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

    long startNumber = 0;

    String  timeout_string = "";
    public long getStartNumber(){return startNumber;}
    public String   getTimeoutString(){return timeout_string;}
    public String   getTimestampString(){return date;}
    public long     getTimestamp(){return current;}


    Writer out = null;
    String  dbname=null;
	long	current=0;
    String  date="";

    static {

       // Reads servercaching_dir, defaulting to "/", and the cache directory becomes "cache"
       // beneath it.
       DbPropertyManager dp = DbPropertyManager.getInstance();
	   setCacheDir(dp.getProperty("servercaching_dir","/"));

    }

    public String   getServiceName(){ return dbname;}



    /**
     * The timeout is treated as epoch milliseconds and formatted into the same 14-digit form as
     * the timestamp. CacheAgent compares that form with the current time.
     */
    public CacheSink(String _dbname, String _sql, long _timeout, OutputStream _out) throws SQLException,NumberFormatException,ClassNotFoundException{

	current = System.currentTimeMillis();
	date = format.format(new Date(current));
	dbname=_dbname;
	out2 = _out;
	sql = _sql;
	timeout =_timeout;
	timeout_string = format.format(new Date(timeout));
	serial = getNextSerial();

    }

    public CacheSink(String _dbname, String _sql, long _timeout, Writer _out) throws SQLException,NumberFormatException,ClassNotFoundException{

	current = System.currentTimeMillis();
	date = format.format(new Date(current));
	dbname=_dbname;
	out = _out;
	sql = _sql;

	timeout =_timeout;
	timeout_string = format.format(new Date(timeout));

	serial = getNextSerial();

    }



    /**
     * In debug mode a direct MySQL connection is opened and closed here; otherwise one is borrowed
     * from the cache pool and returned. The serial is the query's first column plus one. When that
     * column is SQL NULL, getObject returns null and the caught NullPointerException gives serial
     * 0.
     */
    private long getNextSerial() throws  SQLException,NumberFormatException,ClassNotFoundException{

	Connection con =null;
	if(debug) {
	    Class.forName("org.gjt.mm.mysql.Driver");
	    String url="jdbc:mysql://localhost/cache";
	    con = DriverManager.getConnection(url, "cache","<db-password>");

	}
	else con = CacheAgent.getConnection();
		Statement stmt = null;
		try {
			stmt = con.createStatement();

	    	ResultSet rs = stmt.executeQuery(Message.get("CacheSink_getNextSerial_01"));

	    	rs.next();

			try {
				serial = Long.parseLong(rs.getObject(1).toString())+1;
			}
			catch(NullPointerException e){
				serial = 0;
			}

			rs.close();
		}
		catch(SQLException e) {
			throw e;
		}
		catch(NumberFormatException e) {
			throw e;
		}
		finally {
			if(stmt!=null) {
				try {
					stmt.close();
				}
				catch(Exception e) {
					System.out.println(e);
				}
			}
			if(con!=null) {
				if(debug) {
			    	try {
						con.close();
					}
					catch(Exception e) {
						System.out.println(e);
					}
				}
				else CacheAgent.freeConnection(con);
			}

		}

		return serial;

    }

    /**
     * The start number is stored before BodyWriter is built, because its constructor reads it back
     * from this sink.
     */
    public Writer getBodyWriter(long startNumber) throws IOException{
	this.startNumber = startNumber;
	return new BodyWriter(this, out,startNumber);
    }

    public BodyOutputStream getBodyOutputStream(String _contentType) throws IOException{
	return new BodyOutputStream(this,out2,_contentType);
    }

    /**
     * Writes the header, using the default charset, to the file that CacheAgent.getHeader reads
     * back whole.
     */
    public void setHeaderFile(String header) throws IOException{

		try {
       	 	FileWriter hout = new FileWriter(cache_dir+File.separatorChar+serial+".rch");
        	hout.write(header);
        	hout.flush();
        	hout.close();
		}
		catch(IOException e) {
			throw e;
		}
	}

    public Writer getHeaderWriter(){

		return new HeaderWriter(out,this);
    }

}
