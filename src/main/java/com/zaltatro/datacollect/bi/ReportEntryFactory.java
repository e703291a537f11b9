/*
 * Builds a CacheItem from a type and a value map, using only the map's "data" entry and the
 * current time.
 */
package com.zaltatro.datacollect.bi;

import com.zaltatro.datacollect.base.CacheItemFactory;
import com.zaltatro.datacollect.base.cache.CacheItem;

import java.util.Map;

public class ReportEntryFactory implements CacheItemFactory {
	@Override
	public CacheItem createCacheItem(String type, Map<String, String> values) {
		// Every entry gets the same save key "1", whatever its type.
		String saveKey = "1";
		// A map without a "data" entry yields a null payload.
		String data = values.get("data");
		long timestamp = System.currentTimeMillis();
		CacheItem entry = new CacheItem(saveKey, type, data, timestamp);
		return entry;
	}
}
