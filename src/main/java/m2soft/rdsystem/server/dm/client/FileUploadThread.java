package m2soft.rdsystem.server.dm.client;

import java.util.ArrayList;

import m2soft.rdsystem.server.dm.schedulesync.ScheduleSyncSocket;

/**
 * Uploads the waiting DM items to the companion, in order; an item leaves the list once uploaded.
 * Stops at the first failure, keeping the rest for the next time.
 */
public class FileUploadThread implements Runnable {

	ArrayList list;
	ScheduleSyncSocket socket;

	public FileUploadThread(ArrayList list, ScheduleSyncSocket socket) {
		this.list = list;
		this.socket = socket;
	}

	public void run() {
		synchronized (list) {
			while (!list.isEmpty()) {
				try {
					if (!socket.upload((DMItem) list.get(0)))
						break;
				} catch (Exception e) {
					System.out.println("FileUploadThread: " + e);
					break;
				}
				list.remove(0);
			}
		}
	}
}
