/*
 * Keeps a lazily created singleton whose daemon thread flushes every registered writer each
 * interval. Writers are keyed by RDID, so callers add one before a slow step and remove it
 * afterwards. stop ends the loop and drops the singleton, so the next getInstance starts a fresh
 * thread.
 */
package m2soft.rdsystem.server.core.rddbagent;

import java.util.Enumeration;
import java.util.Hashtable;

import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * 오래 걸리는 쿼리 동안 RDID 별 출력 스트림을 보관하고, 쓰레드가 주기적으로 flush 하여
 * 이미 쓴 데이터(헤더 등)가 클라이언트로 나가도록 한다.
 */
public class DummyDataManager implements Runnable {
	public static boolean debug = false;
	private static DummyDataManager instance = null;
	/**
	 * Flush period in milliseconds.
	 */
	private static long interval = 5000;
	private Hashtable streams = new Hashtable();
	private Thread thread = null;

	private DummyDataManager() {
		thread = new Thread(this, "RDServer DummyDataManager");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized DummyDataManager getInstance() {
		if (instance == null) instance = new DummyDataManager();
		return instance;
	}

	public void addOutputStram(String rdid, RDOutputStreamWriter out) {
		if (rdid != null && out != null) streams.put(rdid, out);
	}

	public void removeOutputStram(String rdid) {
		if (rdid != null) streams.remove(rdid);
	}

	public void stop() {
		synchronized (DummyDataManager.class) {
			thread = null;
			streams.clear();
			instance = null;
		}
	}

	public void run() {
		Thread me = Thread.currentThread();
		// stop sets thread to null, so the loop exits after its current sleep. A later instance's
		// thread never matches this one.
		while (thread == me) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
			// Flushes the writers present during this pass, one after another, on this thread.
			for (Enumeration e = streams.elements(); e.hasMoreElements();) {
				((RDOutputStreamWriter) e.nextElement()).flush();
			}
		}
	}
}
