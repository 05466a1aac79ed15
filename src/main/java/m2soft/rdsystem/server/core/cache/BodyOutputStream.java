/*
 * Tees a raw byte stream into the cache, sending every byte both to the client stream and to the
 * serial's .rcd data file. The .rci index file holds only a version-2 marker and the content type.
 * CacheSink builds it from its own state. Closing it ends the data file, then records the entry in
 * the cache database through a pooled connection.
 */
package m2soft.rdsystem.server.core.cache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;

import m2soft.rdsystem.server.core.install.Message;

public class BodyOutputStream extends java.io.OutputStream {

		BodyOutputStream(CacheSink _sink,OutputStream _cout,String _contentType) throws java.io.IOException{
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
			contentType=_contentType;

			open(1);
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
	   OutputStream 	 cout  = null;
	   RandomAccessFile out_i = null;
	   RandomAccessFile out_d = null;

	   String contentType=null;


		/**
		 * The byte goes to the client first, then to the data file. The data file gets no header
		 * or length framing, so CacheAgent replays a version-2 entry whole.
		 */
		public  void write(int b) throws java.io.IOException{
			cout.write(b);
			out_d.write(b);
		}



		/**
		 * The start number is stored, but version 2 does not use it. The index file is written and
		 * closed here, so only the data file stays open until close.
		 */
		void open(long _startNumber) throws java.io.IOException{

			startNumber = _startNumber;
			out_i = new RandomAccessFile(CacheSink.getCacheDir()+File.separatorChar+serial+".rci","rw");
			out_d = new RandomAccessFile(CacheSink.getCacheDir()+File.separatorChar+serial+".rcd","rw");


			out_i.writeShort(2);
			out_i.writeUTF(contentType);
			out_i.close();
			out_i=null;
	    }


		public void flush() throws java.io.IOException{
			if(cout!=null) cout.flush();
		}


		 /**
		  * The data file is closed before the database row is written. Any failure is rethrown as
		  * an IOException that carries only the original message. The client stream is left open.
		  */
		 public void close() throws java.io.IOException{

				try {
					if(out_d!=null) {out_d.close(); out_d=null;}

					registerSql();

				}
				catch(Exception e) {
					throw new IOException(e.getMessage());
				}


		}


		/**
		 * The serial and both timestamp strings are spliced into the message-supplied statement
		 * text, while only the SQL text and service name are bound parameters.
		 */
		void registerSql() throws Exception{

			Connection con=CacheAgent.getConnection();

			PreparedStatement stmt=null;
			try{

				stmt = con.prepareStatement(Message.get("BodyOutputStream_registerSql_01")+sink.getSerial()+", ?, ?,'"+sink.getTimestampString()+"','"+sink.getTimeoutString()+"')");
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
