/*
 * Checks CacheTime: the 14-digit clock stamp, the reading of each part of a cache file name, and
 * the expiry test for past and future end stamps. It also checks that removeExpired deletes an
 * expired memory-cache file and gives its memory back. The last test replaces CacheManager's
 * static store, properties and memory, and puts the saved values back in finally so later tests
 * see the originals.
 */
package m2soft.rdsystem.server.core.cache3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.master.properties.CacheTable;

class CacheTimeTest {

	@Test
	void backupFolderNameIsNowIn14Digits() throws Exception {
		// Truncated to whole seconds because the stamp carries no milliseconds; otherwise a stamp
		// taken in the same second could read as earlier than before.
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
		// Relies on the end stamp 20240511090000 being in the past.
		assertFalse(CacheTime.checkCacheTime(name));
		String week = CacheTime.bringDayFromWeek("03", "09");
		String month = CacheTime.bringDayFromMonth("31", "09");
		// The weekly stamp has ten digits, so "0000" completes it to 14; week 3 is the next
		// Tuesday at 09.
		assertTrue(CacheTime.checkCacheTime("x-2-0309-" + week + "0000.cache"));
		assertTrue(CacheTime.checkCacheTime("x-3-3109-" + month + ".cache"));
		// Characters 6 to 8 of the monthly stamp are its day, which must be 31.
		assertTrue(week.endsWith("09") && month.substring(6, 8).equals("31"), week + " " + month);
	}

	@Test
	void anExpiredMemoryCacheGivesItsMemoryBack() throws Exception {
		File dir = new File(TestHome.create(), "cache/2000011");
		dir.mkdirs();
		// The first name's end stamp is long past; next.cache only serves to probe whether the
		// memory cache has room.
		File expired = new File(dir, "20000101000000-1-0100-20000102000000.cache"), next = new File(dir, "next.cache");
		Files.write(expired.toPath(), new byte[1000]);
		Files.write(next.toPath(), new byte[1000]);
		CacheTable t = new CacheTable();
		t.setType(2);
		t.setFolder("2000011");
		t.setCacheFileName(expired.getName());
		Hashtable store = CacheManager.cacheTableStore;
		CacheProperties properties = CacheManager.cacheProperties;
		CacheMemory memory = CacheManager.cacheMemory;
		try {
			CacheManager manager = new CacheManager();
			CacheManager.cacheTableStore = new Hashtable();
			CacheManager.cacheTableStore.put("select 1", t);
			CacheManager.cacheProperties = new CacheProperties();
			CacheManager.cacheMemory = new CacheMemory(manager);
			CacheManager.cacheMemory.setUseMemory(-Long.MAX_VALUE);
			CacheManager.cacheMemory.setUseMemory(Runtime.getRuntime().maxMemory() / 4); // full
			// While the counter is full, next.cache is refused.
			assertFalse(CacheManager.cacheMemory.checkMemory(next.getPath()));
			// The entry is type 2, so removeExpired releases its memory before deleting the file;
			// for the file to be gone, the path it builds must resolve to this test's cache
			// folder.
			new CacheTime(manager).removeExpired();
			assertFalse(expired.exists());
			// The memory freed by the release now lets next.cache in.
			assertTrue(CacheManager.cacheMemory.checkMemory(next.getPath()));
			CacheManager.cacheMemory.setUseMemory(-Long.MAX_VALUE);
		} finally {
			CacheManager.cacheTableStore = store;
			CacheManager.cacheProperties = properties;
			CacheManager.cacheMemory = memory;
		}
	}
}
