/*
 * Builds a crash cache entry from the "data" parameter, stamped with the current wall-clock time
 * and a fixed "3" first field.
 */
package com.zaltatro.datacollect.crash;

import com.zaltatro.datacollect.base.CacheItemFactory;
import com.zaltatro.datacollect.base.cache.CacheItem;

import java.util.Map;

public class CrashCacheItemFactory implements CacheItemFactory {

	@Override
	public CacheItem createCacheItem(String type, Map<String, String> params) {
		// A missing "data" key gives null data.
		String data = params.get("data");
		long time = System.currentTimeMillis();
		return new CacheItem("3", type, data, time);
	}

}
