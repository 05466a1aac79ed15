/*
 * Checks CacheTime's timestamp helpers: the 14-digit name for the current second, and the
 * dash-separated fields of a cache file name (start date, update option, update cycle, end date),
 * together with whether such a name passes checkCacheTime.
 */
package m2soft.rdsystem.server.core.cache3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class CacheTimeTest {

	@Test
	void backupFolderNameIsNowIn14Digits() throws Exception {
		// The time is cut to whole seconds because the 14-digit name carries no milliseconds;
		// without this, a name made in the same second could parse to a value below before.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String name = CacheTime.getFileNameDateString();
		assertTrue(name.matches("\\d{14}"), name);
		long at = new SimpleDateFormat("yyyyMMddHHmmss").parse(name).getTime();
		assertTrue(at >= before && at <= System.currentTimeMillis(), name);
	}

	@Test
	void cacheFileNamesAreReadAndExpire() {
		String name = "20240510123045-1-0109-20240511090000.cache";
		assertEquals("20240510123045", CacheTime.bringTheStartdate(name));
		assertEquals("1", CacheTime.bringTheUpdateoption(name));
		assertEquals("0109", CacheTime.bringTheUpdatecycle(name));
		assertEquals("20240511090000", CacheTime.bringTheEnddate(name));
		// The end date here lies long in the past, so the check fails; the two names below use
		// dates built from now for weekday 03 and month day 31 and pass it.
		assertFalse(CacheTime.checkCacheTime(name));
		String week = CacheTime.bringDayFromWeek("03", "09");
		String month = CacheTime.bringDayFromMonth("31", "09");
		assertTrue(CacheTime.checkCacheTime("x-2-0309-" + week + "0000.cache"));
		assertTrue(CacheTime.checkCacheTime("x-3-3109-" + month + ".cache"));
		assertTrue(week.endsWith("09") && month.substring(6, 8).equals("31"), week + " " + month);
	}
}
