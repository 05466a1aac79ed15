/*
 * Exposes the CacheManager's table store to the master console. The list method returns detached
 * copies without field or data arrays. Removal drops an entry from the store and from the query
 * list, returns its memory usage when it was held in memory, and deletes its file. clearCacheTable
 * runs the removal over a snapshot of the list.
 */
package m2soft.rdsystem.server.core.cache3;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import m2soft.rdsystem.server.master.manager.CacheTableManager;
import m2soft.rdsystem.server.master.properties.CacheTable;

/** 마스터 콘솔에서 보는 CacheManager 의 캐쉬 테이블 : 목록, 삭제, 전체 삭제 */
public class CacheTableManagerImpl implements CacheTableManager {

	public CacheTableManagerImpl() {
	}

	/** 캐쉬 항목 목록 (메모리 데이터는 빼고) */
	public CacheTable[] getCacheTableList() {
		Hashtable store = CacheManager.getCacheTableStore();
		if (store == null) return new CacheTable[0];
		ArrayList list = new ArrayList(store.values());
		CacheTable[] rows = new CacheTable[list.size()];
		for (int i = 0; i < rows.length; i++) {
			CacheTable t = (CacheTable) list.get(i);
			// Fresh objects with only the descriptive fields copied, so callers never receive the
			// in-memory field names or data.
			rows[i] = new CacheTable();
			rows[i].setType(t.getType());
			rows[i].setFolder(t.getFolder());
			rows[i].setCacheFileName(t.getCacheFileName());
			rows[i].setQuery(t.getQuery());
			rows[i].setStartDate(t.getStartDate());
			rows[i].setUpdateOption(t.getUpdateOption());
			rows[i].setUpdateCycle(t.getUpdateCycle());
			rows[i].setEndDate(t.getEndDate());
		}
		return rows;
	}

	/** query 의 캐쉬 파일과 항목을 지운다. 없으면 false */
	public boolean removeCacheTable(String query) {
		Hashtable store = CacheManager.getCacheTableStore();
		// Removing from the store first means a second call for the same query returns false.
		CacheTable t = store == null ? null : (CacheTable) store.remove(query);
		if (t == null) return false;
		if (CacheManager.getAllQuery() != null) CacheManager.getAllQuery().remove(query);
		if (t.getType() == 2 && CacheManager.cacheMemory != null) CacheManager.cacheMemory.release(t);
		// Falls back to reading cache.properties anew when the manager has not loaded its
		// properties.
		CacheProperties p = CacheManager.getCacheProperties() != null ? CacheManager.getCacheProperties() : new CacheProperties();
		new File(p.getCachefiledir() + "/" + t.getFolder() + "/" + t.getCacheFileName()).delete();
		return true;
	}

	/** 모든 캐쉬를 지운다. 지운 수를 돌려준다. */
	public int clearCacheTable() {
		CacheTable[] rows = getCacheTableList();
		int count = 0;
		for (int i = 0; i < rows.length; i++) {
			// Works over a snapshot, so entries removed meanwhile, for example by the expiry
			// timer, return false and are not counted.
			if (removeCacheTable(rows[i].getQuery())) count++;
		}
		return count;
	}
}
