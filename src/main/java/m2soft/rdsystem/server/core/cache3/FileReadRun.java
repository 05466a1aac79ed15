/*
 * Replays a cache file to the viewer byte by byte and skips the stored query line. The header line
 * is sent as one block, with each '%' turned into a newline. The row data that follows is sent in
 * chunks of up to 2047 bytes, each cut after the last '|' so that no field is split across writes.
 */
package m2soft.rdsystem.server.core.cache3;

import java.io.FileInputStream;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.log.l.RdLog;

public class FileReadRun {

	private RDOutputStream	viewerOut		= null;
	private char[] realdata = null;
	private long realdatalength = 0;
	private FileInputStream in=null;
	private int memSize = 2048;

	public FileReadRun(RDOutputStream viewerOut, FileInputStream in) {
		this.viewerOut = viewerOut;
		this.in = in;
	}

	public void run() {
		long startTime=0,stopTime=0,pTime=0;
		try {
			int change = 1;
			int temp = 0;
			int count = 0;
			byte[] data;
			data = new byte[memSize];
			byte[] endData = null;
			boolean occurrenceChange = false;

			while((temp=in.read()) != -1) {
				if (change <= 2){
					// The first newline moves the state to the header stage and is itself kept, so
					// the header sent starts with a newline; the newline that ends the header is
					// dropped.
					if ((char) temp == '\n' ) {
						change++;
					}
					if (change == 2) {
						if ((char) temp == '%') {
							data[count] = (byte) '\n';
						}else {
							data[count] = (byte) temp;
						}
						count++;
						if(count >= memSize - 1) {
							endData = new byte[count];
							System.arraycopy(data, 0, endData, 0, count);
							viewerOut.print(endData);
							count = 0;
						}
					}else if (change == 3 && count != 0) {
						endData = new byte[count];
						for (int i=0; i<count; i++) {
							endData[i] = data[i];
						}
						viewerOut.print(endData);
						count = 0;
						endData = null;
						change++;
					}
				} else if (change >= 3) {
					endData = null;
					data[count] = (byte) temp;
					count++;
					if(count >= memSize -1 ){
						// send up to the last complete field and keep the rest
						int lastPipe = count;
						int beforeCount = count;
						// Example: with 2047 bytes buffered and the last '|' at index 2040, bytes
						// 0 to 2040 are sent and the 6 trailing bytes move to the front; a chunk
						// with no '|' is sent whole.
						do {
							lastPipe--;
						} while (lastPipe >= 0 && (char) data[lastPipe] != '|');
						if (lastPipe < 0) {
							lastPipe = count - 1;
						}
						endData = new byte[lastPipe + 1];
						for (int i=0; i <= lastPipe; i++) {
							endData[i] = data[i];
						}
						viewerOut.print(endData);
						count = 0;
						for (int i = lastPipe+1; i<beforeCount; i++) {
							data[count] = data[i];
							count++;
						}
					}
				}
			}
			endData = new byte[count];
			for (int i=0; i<count; i++) {
				endData[i] = data[i];
			}
			viewerOut.print(endData);
			count = 0;
			endData = null;
		} catch (Exception e) {
			e.printStackTrace();
			RdLog.Log("FileReadRun", "start()", e, 0);
		}
	}
}
