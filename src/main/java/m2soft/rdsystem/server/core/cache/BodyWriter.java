/*
 * Records a text response into the cache as numbered records while passing each string on to the
 * client writer. Each string becomes a length-prefixed record in the serial's .rcd file and a
 * 20-byte entry in the .rci file. Both files start with the same version-1 header. Its stop and
 * count fields are patched on close, and then the entry is registered in the cache database.
 * CacheAgent reads this layout back to replay all records or a range of them.
 */
package m2soft.rdsystem.server.core.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;

import m2soft.rdsystem.server.core.install.Message;

public class BodyWriter extends Writer {

		BodyWriter(CacheSink _sink,Writer _cout,long _startNumber) throws IOException{
			sink=_sink;
			cout=_cout;
			sql =sink.getSql();
			dbname=sink.getServiceName();
			startNumber = sink.getStartNumber();
			serial=sink.getSerial();
			timeout_string = sink.getTimeoutString();
			timeout = sink.getTimeout();
			current = sink.getTimestamp();
			date    = sink.getTimestampString();

			open(_startNumber);
		}

	   String	date=null;
	   long	current=0;
	   long 	index = 0;
	   long 	timeout = 0;
	   String	timeout_string = null;
	   long 	serial  = 0;
	   String 	sql		=null;
	   String 	dbname  =null;

	   long 	startNumber = 0;
	   CacheSink sink  = null;
	   Writer 	 cout  = null;
	   RandomAccessFile out_i = null;
	   RandomAccessFile out_d = null;


		 public void  write(String s)	throws IOException{

			print(s,true);
		}


		public  void write(String s,boolean sendok) throws IOException{
			print(s,sendok);
		}


		/**
		 * The index entry stores the data-file offset taken before the length prefix, so a later
		 * seek lands on the int that CacheAgent.getNextData reads first. Bytes use the platform
		 * charset. With sendok false the string is cached but not sent, and a null client writer
		 * is only reported in debug mode.
		 */
		public void print(String s,boolean sendok) throws IOException {

			byte [] buf = s.getBytes();
			long index_local = index++;
			long fp = out_d.getFilePointer();

			out_i.writeLong(index_local);
			out_i.writeLong(fp);
			out_i.writeInt(buf.length);

			out_d.writeInt(buf.length);

			out_d.write(buf);

		  if(sendok){
		    if (cout != null) {
				cout.write(s);
		    } else {
				if(CacheSink.debug)
					System.out.println(Message.get("BodyWriter_print_01"));
		    	}
		    }

		}


		  public void println(String s) throws IOException{

			print(s+"\r\n",true);

		}


		 /**
		  * j is a count, not an end index, because String(char[], offset, count) reads it that
		  * way.
		  */
		 public void write(char[] cs,int i, int j) throws IOException{
			print(new String(cs,i,j),true);
		}


		/**
		 * With both strings 14 characters long (yyyyMMddHHmmss), the header is 70 bytes. It holds
		 * version (2 bytes), timeout (8), timeout string (14), timestamp (8), timestamp string
		 * (14) and start number (8). Then come stop and count placeholders (8+8), which begin at
		 * offset 54.
		 */
		void open(long _startNumber) throws IOException{

			startNumber = _startNumber;
			out_i = new RandomAccessFile(CacheSink.getCacheDir()+File.separatorChar+serial+".rci","rw");
			out_d = new RandomAccessFile(CacheSink.getCacheDir()+File.separatorChar+serial+".rcd","rw");


			out_i.writeShort(1);
			out_i.writeLong(timeout);
			out_i.write(timeout_string.getBytes());
			out_i.writeLong(current);
			out_i.write(date.getBytes());
			out_i.writeLong(_startNumber);
			out_i.writeLong(0);
			out_i.writeLong(0);


			out_d.writeShort(1);
			out_d.writeLong(timeout);
			out_d.write(timeout_string.getBytes());
			out_d.writeLong(current);
			out_d.write(date.getBytes());
			out_d.writeLong(_startNumber);
			out_d.writeLong(0);
			out_d.writeLong(0);



		}


		public void flush() throws IOException{
			if(cout!=null) cout.flush();
		}


		 /**
		  * Offset 54 is the stop field from open. Example: start number 1 and five print calls
		  * leave index at 5, so stop is 1+5-1 = 5 and count is 5, written identically to both
		  * files.
		  */
		 public void close() throws IOException{

				try {
					if(out_i!=null) {

						out_i.seek(54);
						out_i.writeLong(startNumber+index-1);//stop count
						out_i.writeLong(index);//count
						out_i.close();

					}
					if(out_d!=null) {

						out_d.seek(54);
						out_d.writeLong(startNumber+index-1);
						out_d.writeLong(index);
						out_d.close();
					}

					registerSql();

				}
				catch(Exception e) {
					System.out.println(e);
					throw new IOException(e.getMessage());
				}


		}


		void registerSql() throws Exception{

			Connection con=CacheAgent.getConnection();

			PreparedStatement stmt=null;
			try{

				stmt = con.prepareStatement(Message.get("BodyWriter_registerSql_01")+sink.getSerial()+", ?, ?,'"+sink.getTimestampString()+"','"+sink.getTimeoutString()+"')");
				stmt.setString(1,sql);
				stmt.setString(2,dbname);
				stmt.executeUpdate();
				stmt.close();


			}
			catch(Exception e){

				System.out.println(e.getMessage());
				throw e;
			}
			finally {
				if(con!=null) CacheAgent.freeConnection(con);
			}

		}


}
