package com.zaltatro.datacollect.base;

import com.zaltatro.datacollect.base.cache.CacheItem;

import java.util.Map;

/**
 * Turns the params of a report into the item kept in the cache until it is sent.
 */
public interface CacheItemFactory {
    CacheItem createCacheItem(String type, Map<String, String> params);
}
