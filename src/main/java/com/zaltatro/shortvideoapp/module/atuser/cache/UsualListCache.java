/*
 * Keeps a per-account tally of how often each user entity has been passed to recordUsage, and
 * returns the entities with a count of at least two. The tally is a JSON list of HistoryCacheItem
 * in a private SharedPreferences file, under a key built from the account id, so each account has
 * its own list. recordUsage does its read, merge, sort and write inside AsyncLoader. getUsualList
 * reads on the caller's thread. Both open the preferences lazily through initPrefs, so either may
 * be called first.
 */
package com.zaltatro.shortvideoapp.module.atuser.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.shortvideo.async.AsyncLoader;
import com.zaltatro.fanxing.shortvideo.async.ResultCallback;
import com.zaltatro.fanxing.shortvideo.async.Supplier;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.HistoryCacheItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsualListCache {

    /**
     * volatile, so that the double-checked locking in getInstance never hands out a reference
     * before the object is fully constructed.
     */
    private volatile static UsualListCache instance;

    /**
     * Stays null until the first getUsualList or recordUsage call opens it through initPrefs.
     */
    private SharedPreferences prefs;

    private UsualListCache() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static UsualListCache getInstance() {
        if (instance == null) {
            synchronized (UsualListCache.class) {
                if (instance == null) {
                    instance = new UsualListCache();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the preferences file through the application context on first use; after that it
     * returns at once.
     */
    private void initPrefs() {
        if (prefs == null) {
            synchronized (RecordSessionManager.class) {
                prefs = AppManager.getApplication().getSharedPreferences("usual_list_cache", Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * 获取常用列表缓存
     */
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getUsualList(long userId) {
        initPrefs();
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        // For example, account 42 reads and writes the key "42key_cache_json".
        String key = userId + "key_cache_json";
        String json = prefs.getString(key, null);
        if (!TextUtils.isEmpty(json)) {
            // The stored list was sorted by descending count when it was written, so the returned
            // users come most-used first.
            List<HistoryCacheItem> cacheItems = JsonUtils2.fromJson(json, new TypeToken<List<HistoryCacheItem>>() {
            }.getType());
            for (int i = 0; i < cacheItems.size(); i++) {
                // 只返回使用次数不少于两次的用户
                if (cacheItems.get(i).count >= 2) {
                    list.add(cacheItems.get(i).entity);
                }
            }
        }
        return list;
    }

    /**
     * 记录常用列表使用次数
     */
    public void recordUsage(final long userId, final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> entities) {
        // A null or empty list returns before any background work is scheduled.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        AsyncLoader.load(new Supplier() {
            @Override
            public Void get() {
                initPrefs();
                List<HistoryCacheItem> cacheItems = new ArrayList<>();
                String key = userId + "key_cache_json";
                String json = prefs.getString(key, null);
                if (!TextUtils.isEmpty(json)) {
                    cacheItems = JsonUtils2.fromJson(json, new TypeToken<List<HistoryCacheItem>>() {
                    }.getType());
                }
                // Merging depends on how the entity class defines equals and hashCode: entries for
                // the same user only combine if they compare equal.
                Map<SVMineFansFollowListEntity.SVMineFansFollowEntity, Integer> map = new HashMap<>();
                for (int i = 0; i < cacheItems.size(); i++) {
                    map.put(cacheItems.get(i).entity, cacheItems.get(i).count);
                }

                // Each occurrence adds one, so an entity that appears twice in one call gains two.
                // Example: stored {A:1} and entities [A, B] give {A:2, B:1}, and the next
                // getUsualList returns only A.
                for (int i = 0; i < entities.size(); i++) {
                    if (map.containsKey(entities.get(i))) {
                        int count = map.remove(entities.get(i));
                        map.put(entities.get(i), ++count);
                    } else {
                        map.put(entities.get(i), 1);
                    }
                }

                // HashMap iteration order is arbitrary, so the sort below is what fixes the stored
                // order.
                Set<SVMineFansFollowListEntity.SVMineFansFollowEntity> keySet = map.keySet();
                List<HistoryCacheItem> nowCache = new ArrayList<>();
                for (SVMineFansFollowListEntity.SVMineFansFollowEntity next : keySet) {
                    HistoryCacheItem item = new HistoryCacheItem();
                    item.count = map.get(next);
                    item.entity = next;
                    item.kugouId = userId;
                    nowCache.add(item);
                }
                // Sorts by descending count. Ties compare as 0, and Collections.sort is stable, so
                // tied items keep the map's iteration order.
                Collections.sort(nowCache, new Comparator<HistoryCacheItem>() {
                    @Override
                    public int compare(HistoryCacheItem o1, HistoryCacheItem o2) {
                        return compareItems(o1, o2);
                    }

                    public int compareItems(HistoryCacheItem o1, HistoryCacheItem o2) {
                        if (o1.count < o2.count)
                            return 1;
                        else if (o1.count == o2.count)
                            return 0;
                        else
                            return -1;

                    }
                });
                String listJson = JsonUtils2.toJson(nowCache);
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // following getUsualList already sees the new counts.
                prefs.edit().putString(key, listJson).apply();
                return null;
            }

        }, new ResultCallback<Void>() {
            @Override
            public void onResult(Void aVoid) {
            }

            @Override
            public void onEmpty() {
            }

        });
    }
}
