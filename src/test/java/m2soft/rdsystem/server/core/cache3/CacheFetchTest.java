/*
 * Calls fetch service 106 in-process with caching on, against a table it creates, and checks three
 * rounds. The first query writes a cache file, and the second is answered from that file. Once the
 * file is renamed to look expired, the next fetch deletes it and writes a new one.
 * CacheManager.cacheResult reports which path each call took.
 */
package m2soft.rdsystem.server.core.cache3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Response;
import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ServiceFactory;
import m2soft.rdsystem.server.master.properties.CacheTable;

/** The fetch service (106) with checkcache=1 answers through CacheManager. */
class CacheFetchTest {
	static final String QUERY = "select id, name from cacheitem order by id";

	/**
	 * Both date checks are 0. The body goes through a UTF-8 writer that must be flushed before the
	 * buffer is read, while the Response's own stream is discarded.
	 */
	static String fetch() throws Exception {
		Parameters p = new Parameters();
		p.put("service", TestHome.serviceName());
		p.put("selectquery", QUERY);
		p.put("checkcache", "1");
		p.put("checkcachedate", "0");
		p.put("cachedate", "0");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		RDOutputStreamWriter out = new RDOutputStreamWriter(body, "UTF-8");
		Response res = new Response(new ByteArrayOutputStream());
		ServiceFactory.getService(106, res.getOutputStream(), out, res, p, false, false, false).process();
		out.flush();
		return body.toString("UTF-8");
	}

	@Test
	void firstFetchWritesTheCacheSecondReadsItExpiredIsRewritten() throws Exception {
		File home = TestHome.create();
		// Sets the static connection manager by reflection, so the service finds one without a
		// started server.
		Field f = AgentProcess.class.getDeclaredField("rdConManager");
		f.setAccessible(true);
		f.set(null, RDDBConManager.getInstance());
		try (Connection con = TestHome.db(); Statement st = con.createStatement()) {
			st.execute("drop table if exists cacheitem");
			st.execute("create table cacheitem (id int, name varchar(10))");
			st.execute("insert into cacheitem values (1, 'a|b'), (2, null)");

			String head = "\n\n1|1007|0\n2\nid|4|10\nname|12|10\n1|1007|0\n";
			// The value a|b comes back as a`|b, its pipe marked so it is not read as a field end,
			// and NULL comes back as an empty field.
			assertEquals(head + "1|a`|b|2||", fetch());
			assertEquals(3, CacheManager.cacheResult);
			CacheTable t = (CacheTable) CacheManager.getCacheTableStore().get(QUERY);
			File file = new File(home, "cache/" + t.getFolder() + "/" + t.getCacheFileName());
			assertTrue(file.isFile() && t.getFolder().equals(CacheTime.getYear() + CacheTime.getMonth() + "1"), file.toString());

			st.execute("insert into cacheitem values (3, 'c')");
			// Row 3 is missing from the answer, which shows it came from the cache file and not
			// the table.
			assertEquals(head + "1|a`|b|2||", fetch());
			assertEquals(1, CacheManager.cacheResult);

			String expired = "20000101000000-1-0100-20000102000000.cache";
			// Renames the file to a name whose times CacheTime treats as past and records that
			// name in the CacheTable, so the next fetch finds an expired entry.
			assertTrue(file.renameTo(new File(file.getParentFile(), expired)));
			t.setCacheFileName(expired);
			assertEquals(head + "1|a`|b|2||3|c|", fetch());
			assertEquals(3, CacheManager.cacheResult); // removed (2), then written anew (3)
			assertFalse(new File(file.getParentFile(), expired).exists());
			t = (CacheTable) CacheManager.getCacheTableStore().get(QUERY);
			assertTrue(CacheTime.checkCacheTime(t.getCacheFileName()) && new File(file.getParentFile(), t.getCacheFileName()).isFile());
		}
	}
}
