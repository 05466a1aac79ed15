/*
 * Makes the time stamps used in cache file names, reads the parts of a name shaped
 * start-option-cycle-end.cache, and purges expired cache entries. startCacheTimeSchedule starts,
 * at most once per instance, a daemon Timer that calls removeExpired every minute. removeExpired
 * walks CacheManager's shared table store. For each entry whose end stamp checkCacheTime finds
 * past, it releases the memory cache for type 2 entries, deletes the file and drops the store and
 * query-list entries.
 */
package m2soft.rdsystem.server.core.cache3;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.properties.CacheTable;

/**
 * 캐쉬 파일 이름의 날짜를 만들고 읽는다. 이름 : <시작 yyyyMMddHHmmss>-<옵션>-<주기>-<만료 yyyyMMddHHmmss>.cache
 * startCacheTimeSchedule() 은 만료된 캐쉬(파일과 테이블)를 1분마다 지우는 daemon 타이머를 띄운다.
 */
public class CacheTime {
	/**
	 * One minute in milliseconds, used both as the first delay and as the repeat interval of the
	 * purge timer.
	 */
	static final long PERIOD = 60 * 1000L;

	private CacheManager manager = null;
	private Timer schedule = null;

	public CacheTime(CacheManager manager) {
		this.manager = manager;
	}

	/**
	 * A fresh SimpleDateFormat per call, since instances of that class are not thread-safe and
	 * none is shared.
	 */
	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	public static String getFileNameDateString() {
		return format(new Date(), "yyyyMMddHHmmss");
	}

	public static String getYear() {
		return format(new Date(), "yyyy");
	}

	public static String getMonth() {
		return format(new Date(), "MM");
	}

	/** 오늘부터 day 일 뒤 (yyyyMMddHH) */
	public static String getDueDate(String day) {
		Calendar c = Calendar.getInstance();
		// Day " 3" is trimmed to 3, so on the 10th at 14:25 the result is the 13th, hour 14;
		// non-numeric text throws NumberFormatException.
		c.add(Calendar.DATE, Integer.parseInt(day.trim()));
		return format(c.getTime(), "yyyyMMddHH");
	}

	/** 다음에 오는 week 요일(1 일요일 ~ 7 토요일) time 시 (yyyyMMddHH) */
	public static String bringDayFromWeek(String week, String time) {
		Calendar c = at(time);
		// The result has ten digits only, so a caller that needs a 14-digit end stamp appends
		// minutes and seconds itself.
		return format(next(c, Calendar.DAY_OF_WEEK, Integer.parseInt(week.trim())), "yyyyMMddHH");
	}

	/** 다음에 오는 매월 day 일 time 시 (yyyyMMddHHmmss). 그 날짜가 없는 달은 건너뛴다. */
	public static String bringDayFromMonth(String day, String time) {
		Calendar c = at(time);
		// Day 31 asked for in April steps past April 30 to May 31, at the given hour.
		return format(next(c, Calendar.DAY_OF_MONTH, Integer.parseInt(day.trim())), "yyyyMMddHHmmss");
	}

	// c 부터 하루씩 넘기며 field 가 value 이고 지금 이후인 첫 시각
	private static Date next(Calendar c, int field, int value) {
		Date now = new Date();
		// 400 one-day steps span more than a year, so any weekday 1-7 and any day 1-31 is found; a
		// value no date has, such as 32, ends in the exception.
		for (int i = 0; i < 400; i++, c.add(Calendar.DATE, 1)) {
			// The after-now test skips today once the hour has passed: asking at 10:30 for today's
			// weekday at hour 09 gives that weekday a week later.
			if (c.get(field) == value && c.getTime().after(now)) return c.getTime();
		}
		throw new IllegalArgumentException("no such day: " + value);
	}

	private static Calendar at(String time) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.trim()));
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static String part(String fileName, int i) {
		// Strips a trailing .cache (six characters) and splits on '-', so the end part of
		// "20240510123045-1-0109-20240511090000.cache" is 20240511090000; an index past the last
		// part gives an empty string instead of throwing.
		String name = fileName.endsWith(".cache") ? fileName.substring(0, fileName.length() - 6) : fileName;
		String[] parts = name.split("-");
		return i < parts.length ? parts[i] : "";
	}

	public static String bringTheStartdate(String fileName) {
		return part(fileName, 0);
	}

	public static String bringTheUpdateoption(String fileName) {
		return part(fileName, 1);
	}

	public static String bringTheUpdatecycle(String fileName) {
		return part(fileName, 2);
	}

	public static String bringTheEnddate(String fileName) {
		return part(fileName, 3);
	}

	/** 만료 시각이 지났으면 false */
	public static boolean checkCacheTime(String fileName) {
		try {
			// A missing or unparseable end part throws and is reported as expired, so
			// removeExpired purges such entries as well.
			Date end = new SimpleDateFormat("yyyyMMddHHmmss").parse(bringTheEnddate(fileName));
			return new Date().before(end);
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized void startCacheTimeSchedule() {
		if (schedule != null) return;
		// The true flag makes it a daemon thread, so the timer does not keep the JVM alive.
		schedule = new Timer("CacheTime", true);
		schedule.schedule(new TimerTask() {
			public void run() {
				removeExpired();
			}
		}, PERIOD, PERIOD);
	}

	public Object getCacheTimeSchedule() {
		return schedule;
	}

	/** 만료된 캐쉬 파일과 캐쉬 테이블 항목을 지운다. */
	void removeExpired() {
		Hashtable store = CacheManager.getCacheTableStore();
		if (store == null) return;
		// A snapshot of the keys lets entries be removed from the Hashtable while this loop runs.
		ArrayList queries = new ArrayList(store.keySet());
		for (int i = 0; i < queries.size(); i++) {
			CacheTable t = (CacheTable) store.get(queries.get(i));
			if (t == null || checkCacheTime(t.getCacheFileName())) continue;
			try {
				if (t.getType() == 2 && manager.getCacheMemory() != null) manager.getCacheMemory().release(t); // measures the file: before it goes
				new File(CacheManager.getCacheProperties().getCachefiledir() + "/" + t.getFolder() + "/"
						+ t.getCacheFileName()).delete();
				// File.delete returns false rather than throwing, so the entry is dropped even if
				// the file stays on disk.
				store.remove(queries.get(i));
				if (CacheManager.getAllQuery() != null) CacheManager.getAllQuery().remove(queries.get(i));
			} catch (Exception e) {
				// Logged per entry, so one failure does not stop the purge of the remaining
				// entries.
				RdLog.Log(getClass().getName(), "removeExpired()", e, 0);
			}
		}
	}
}
