/*
 * Replays a cached response to a client stream from the files a CacheSink session wrote. A lookup
 * by service name and SQL text finds the serial and its expiry, and an expired or unreadable entry
 * is cleared. init then parses the .rci header into an IndexInfo. Callers send the .rch header,
 * call open to position the .rcd file and emit the protocol line, then use sendAll or send for the
 * body before close. The connection pool and protocol version are shared static state, and loading
 * the class starts a background Sweeper thread.
 */
package m2soft.rdsystem.server.core.cache;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;

public class CacheAgent {

	/**
	 * Must be set through setConnectionPool before getConnection is used. Every cache query
	 * borrows from the "cache" pool.
	 */
	static ConnectionManager  cm=null;
	File index_file = null;
	File data_file  = null;
	static int protocolVersion=0;
	public static void setProtocolVersion(int version) {
	protocolVersion=version;
	}

	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

	long serial;

	public static void setConnectionPool(ConnectionManager _cm){

		cm = _cm;
	}

	/**
	 * Values under 1024 are raised to 1024 before Sweeper gets them, so 500 becomes 1024.
	 */
	public static void setMaxSize(long size){
		if(size<1024) size=1024;
		Sweeper.setMaxSize(size);
	}

	public static Connection getConnection(){
		return cm.getConnection("cache");
	}


	public static void freeConnection(Connection con){
		cm.freeConnection("cache",con);
	}


	static { //cache file sweeper

		try {

			// A failure to start the Sweeper thread is only printed. 1004 then becomes the default
			// protocol version, which setProtocolVersion can replace later.
			Sweeper run = new Sweeper(1000*60*30);
			Thread t = new Thread(run);
			t.start();

		}
		catch(Exception e){
			System.out.println("sweeper: "+e);
		}
		protocolVersion=1004;
	  }

	RandomAccessFile db = null;
	IndexInfo info = null;
	OutputStream out = null;


	/**
	 * Takes num and timeout from the first matching row. If no row matches, it throws
	 * FileNotFoundException before any file is touched.
	 */
	public CacheAgent(String dbname, String sql, OutputStream out) throws SQLException,FileNotFoundException,IOException{

		this.out = out;
		Connection con = getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(Message.get("CacheAgent_CacheAgent_01"));

			stmt.setString(1,sql);
			stmt.setString(2,dbname);

			ResultSet rs = stmt.executeQuery();

			long number=-1;
			String timeout=null;

			if(rs.next()){

				number = rs.getLong("num");
				timeout= rs.getString("timeout");
			}
			else { rs.close(); stmt.close(); throw new FileNotFoundException(Message.get("CacheAgent_CacheAgent_04")) ; }

			rs.close();
			stmt.close();


			//Check cache expired
			serial = number;
			try {
				long current = System.currentTimeMillis();
				String current_date = format.format(new Date(current));

				try {
					// Both sides are 14-digit yyyyMMddHHmmss values, so numeric order is time
					// order, and a timeout earlier than now means the entry has expired. A null or
					// malformed timeout throws NumberFormatException, which goes through the same
					// cleanup below.
					if(Long.parseLong(timeout)<Long.parseLong(current_date)){
						Sweeper.clearFiles(number);
						throw new IOException(Message.get("CacheAgent_CacheAgent_02")) ;
					}
				}
				catch(NumberFormatException e1){
					throw e1;
				}

				init();

			}
			catch(Exception e){

				// Any failure after the lookup (expiry, a missing index file or a bad version)
				// runs the message-supplied statement for this serial before rethrowing.
				// IOExceptions keep their type; other exceptions are wrapped.
				rs.close();
				stmt.close();
				Statement st = null;
				try{
					st = con.createStatement();
					st.executeUpdate(Message.get("CacheAgent_CacheAgent_03")+number);
				}
				catch(SQLException e2){
					throw e2;
				}
				finally {
					if(st!=null) try{st.close();}catch(Exception e3){}
				}
				if(e instanceof IOException) throw (IOException)e;
				throw new IOException(e.toString());

			}

		}

		catch(SQLException e){
			throw e;
		}
		finally {
			freeConnection(con);
		}

	}


	 /**
	  * Opens an entry by serial directly, skipping both the database lookup and the expiry check.
	  */
	 public CacheAgent(long _serial, OutputStream out) throws FileNotFoundException,IOException{

			this.out = out;
			this.serial=_serial;

			init();

	  }

	  void init() throws FileNotFoundException,IOException{

			index_file = new File(CacheSink.cache_dir+File.separatorChar+serial+".rci");
			if(!index_file.exists()) throw new FileNotFoundException("not found : "+index_file.toString());

			DataInputStream in = new DataInputStream(new FileInputStream(index_file));

			short version=in.readShort();
			long timeout_long=0;
			String timeout_string=null;
			String date_string=null;
			long date_long=0;
			long start_long=0;
			long stop_long=0;
			long count=0;
			// Default content type, kept when the index is version 1.
			String content_type=Message.get("CacheAgent_init_01");

			try {
				if(version==1){

					timeout_long=in.readLong();
					// 14 bytes match the yyyyMMddHHmmss strings BodyWriter writes, and the same
					// buffer is reused for the timestamp string.
					byte [] buf = new byte[14];
					in.read(buf);
					timeout_string = new String(buf);

					date_long=in.readLong();
					in.read(buf);
					date_string = new String(buf);


					start_long = in.readLong();
					stop_long = in.readLong();
					count = in.readLong();



				}
				else if(version==2){
					// Version 2 carries only the content type, so the other IndexInfo fields stay
					// zero or null.
					content_type=in.readUTF();

				}
				else throw new IOException(Message.get("CacheAgent_init_02")+version);
			}
			catch(IOException e){
				throw e;
			}
			finally {
				if(in!=null) in.close();
			}



			info = new IndexInfo(version,timeout_long,timeout_string, date_long,date_string,start_long,stop_long,count);

			if(version==2){
					info.setContentType(content_type);
			}


	  }


	  public String getHeader() throws IOException {

		try {
			File file = new File(CacheSink.cache_dir+File.separatorChar+serial+".rch");
			int s=(int)file.length();
			byte [] buf = new byte[s];
			FileInputStream in = new FileInputStream(file);
			in.read(buf);
			in.close();
			return new String(buf);
	  	   }
	  	   catch(IOException e){
	  		   throw e;
	  	   }
	  }


		/**
		 * A missing or unreadable .rch file sends an empty header instead of failing.
		 */
		public void sendHeader() throws IOException {

			String h=null;
			try {
				h=getHeader();
			}
			catch(Exception e){
				h="";
			}

			if(out != null) {
				out.write(h.getBytes());
				out.flush();
			}
		}


		public IndexInfo getIndexInfo() throws Exception {
			return info;
		}

		/**
		 * Must follow init. A version-1 data file starts with the same 70-byte header as the
		 * index, so reading begins at the first record. Version 2 is raw bytes from offset 0. The
		 * status line is "1|" plus the protocol version, for example "1|1004\n".
		 */
		public void open() throws IOException{
			data_file = new File(CacheSink.cache_dir+File.separatorChar+serial+".rcd");
			db = new RandomAccessFile(data_file,"r");

			int version=info.getVersion();
			if(version==1){
				// skip the version 1 header
				db.seek(70);
			}

			if(out != null){
				String ok="1|"+protocolVersion+"\n";
				out.write(ok.getBytes());
				out.flush();
			}

		}


		/**
		 * Version 1 replays length-prefixed records until EOFException ends the loop, and any
		 * other IOException also stops it quietly. Version 2 sends the whole file in a single
		 * read.
		 */
		public void sendAll() throws IOException{

			int version=info.getVersion();

			if(version==1){
				try {
					while(true){
					  byte[] buf = getNextData();
					  if(out != null) out.write(buf);
	        	   }
	       		}
	       		catch(EOFException e){

	           }
				catch(IOException e2){
				}
			} else if (version == 2) {

				int size = (int)data_file.length();
				byte [] buf = new byte[size];
				db.read(buf);
				out.write(buf);

			}
			else throw new IOException(Message.get("CacheAgent_sendAll_01")+version);

			if(out != null) out.flush();

		}




	  	/**
	  	 * _stop is exclusive. Example: with start count 1, send(1,5) gives self_index 0, so
	  	 * reading continues from open's seek to offset 70. size is 3, so four records (1 to 4) are
	  	 * sent. A start past the stop count sends nothing, and the loop ends early at the first
	  	 * record that fails to read.
	  	 */
	  	public void send(long _start, long _stop) throws Exception{

	  		System.out.println(_start+"~"+_stop);

	  		if(info.getVersion()==2) throw new IOException(Message.get("CacheAgent_send_01"));

	  		long start = _start;
	  		long stop  = _stop-1;
	  		long startCount = info.getStartCount();
	  		long stopCount  = info.getStopCount();

	  		if(startCount>start) throw new IllegalArgumentException(start+Message.get("CacheAgent_send_02")+startCount);
	  		long self_index = start-startCount;

	  		if(self_index<0) return;
	  		if(stopCount<start) return;



	  		if(self_index>0){

	  				// file pointer of the record within the index entries
	  				RandomAccessFile raf = new RandomAccessFile(index_file,"r");
	  				// Index entries are 20 bytes (index, offset, length) after the 70-byte header.
	  				// 54+24 = 78 = 70+8 is the offset field of entry 0, and each further entry
	  				// adds 20.
	  				raf.seek(54+24+self_index*20);
	  				long fp = raf.readLong();
	  				raf.close();
	  				db.seek(fp);

	  		}

	  		long size = stop-start;
		    for(long i=0;i<=size;i++){


	       	    try {
	        	   byte[] buf = getNextData();
					  if(out != null) out.write(buf);


	       	   	}
	       	   	catch(Exception e) {
	       	   		break;
	       	   	}
	       }//end for;


		  if(out != null) out.flush();
	   }


	   /**
	    * Reads one record as BodyWriter.print wrote it: an int length, then that many bytes. At
	    * end of file readInt throws EOFException, which callers use to stop.
	    */
	   public byte[] getNextData() throws IOException{
	       int size = db.readInt();

	   	   byte [] buf = new byte[size];
	   	   db.read(buf);

	   	   return buf;
	   }


	  public void close() throws IOException{


			if(db!=null) db.close();

	  }



	/**
	 * Loads a serialized Hashtable from a file, or creates an empty one if the file is missing. It
	 * then looks up one fixed key, prints the result and writes the table back.
	 */
	static public void main(String [] arg) throws Exception {
		Hashtable h = null;
		String filename = "C:/H1";
		ObjectInputStream inFile = null;

		try {

		inFile =
		new ObjectInputStream(
		new FileInputStream(filename));

		h = (Hashtable) inFile.readObject();

        }

        catch (Exception e) {
        	System.out.println("Bad file.");
            e.printStackTrace();
		if(e instanceof FileNotFoundException){

			h = new Hashtable(10000);
			System.out.println("Created Hash file ("+filename+")");
		}




        }


	   System.out.println(h.size());

	   String ret = (String)h.get(
	   "/* 7  //CacheAgent ca = new CacheAgent(\"mysql\",\"select * from test\", System.out);"+
	   "      CacheAgent ca = new CacheAgent(2, System.out);"+
	   "      ca.sendHeader();"+
	   "      IndexInfo info = ca.getIndexInfo();"+
	   "      System.out.println(info);"+
	   "      ca.open();"+
	   "      //ca.sendAll();"+
	   "      ca.send(1,5);"+
	   "      ca.close();"+
	   "      System.out.println(\".\");"+
	   "      *//*"+
	   "    RandomAccessFile rf = new RandomAccessFile(\"0.rcd\",\"r\");"+
	   "/*   //CacheAgent ca = new CacheAgent(\"mysql\",\"select * from test\", System.out);"+
	   "      CacheAgent ca = new CacheAgent(2, System.out);"+
	   "      ca.sendHeader();"+
	   "      IndexInfo info = ca.getIndexInfo();"+
	   "      System.out.println(info);"+
	   "      ca.open();"+
	   "      //ca.sendAll();"+
	   "      ca.send(1,5);"+
	   "      ca.close();"+
	   "      System.out.println(\".\");"+
	   "      *//*"+
	   "    RandomAccessFile rf = new RandomAccessFile(\"0.rcd\",\"r\");"+
	   "   7");

	      if(ret != null) {
	      	System.out.println(ret);
	      }
	      else System.out.println("is null");


      ObjectOutputStream outFile = null;

      try {
		outFile =
		new ObjectOutputStream(
		new FileOutputStream(filename));

		outFile.writeObject(h);
       	outFile.close();

		}
	   catch (Exception e) {
       	System.out.println("Bad file");
           e.printStackTrace();
	   }



	if(inFile!=null) inFile.close();
	      if(outFile!=null) outFile.close();
	   }


public class MyInfo {

	String name="ttt";
	long time = System.currentTimeMillis();
}

}
