/*
 * A daemon thread that sweeps once at construction and again after each interval in milliseconds.
 * The static thisThread marks the one sweeper allowed to keep looping. A newer sweeper replaces
 * it, and sweeperStop clears it and interrupts it.
 */
package m2soft.rdsystem.server.logger;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Every interval, keeps the newest log.maxfilenum files of each daily log series
 * (name_yyyyMMdd.log) in the log directory and deletes the older ones.
 */
public class RdLogSweeper extends Thread {
	private static Thread thisThread = null;
	private String dir;
	private int maxFileNum;
	private long interval;

	public RdLogSweeper(String dir, int maxFileNum, long interval) {
		super("RDServer RdLogSweeper");
		this.dir = dir;
		this.maxFileNum = maxFileNum;
		this.interval = interval;
		setDaemon(true);
		thisThread = this;
		start();
	}

	public void run() {
		// An older sweeper stops at its next wake once thisThread no longer points to it.
		while (thisThread == this) {
			sweep();
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	void sweep() {
		String[] names = new File(dir).list();
		if (names == null) return;
		Arrays.sort(names);
		Map kept = new HashMap();
		// The names are sorted ascending and walked from the end, so within each series the newest
		// date comes first.
		for (int i = names.length - 1; i >= 0; i--) {
			if (!names[i].matches(".*_\\d{8}\\.log")) continue;
			// Dropping the 13 characters of "_yyyyMMdd.log" leaves the series name. With
			// maxFileNum 3, a series of five files loses its two oldest.
			String series = names[i].substring(0, names[i].length() - 13);
			Integer n = (Integer) kept.get(series);
			n = Integer.valueOf(n == null ? 1 : n.intValue() + 1);
			kept.put(series, n);
			if (n.intValue() > maxFileNum) new File(dir, names[i]).delete();
		}
	}

	public static void sweeperStop() {
		Thread t = thisThread;
		thisThread = null;
		if (t != null) t.interrupt();
	}
}
