/*
 * Keeps a bounded, time-limited cache of StreamInfo keyed by room id plus stream type. Entries sit
 * in a list in insertion order: adding drops any entry with the same key, evicts the oldest when
 * the list is full and appends the new one. Lookups check age lazily and delete a stale entry when
 * they meet it. Every public method touches the list only while holding Lock, and findExistItems
 * relies on its caller already holding it.
 */
package com.zaltatro.fanxing.common.streamservice;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 流地址缓存
 *
 */
public enum StreamAddrCacheHelper {
    INSTANCE;

    private static final String TAG = "StreamAddrCacheHelper";
    /**
     * Guards cacheEntities; the iterators and removeAll calls below would fail or skip items if
     * two threads changed the list at once.
     */
    private final Object Lock = new Object(); // 同步锁
    private static final int MAX_CACHE_SIZE = 200; // 缓存最大值

    /**
     * Config value is in seconds, so the default 1800 becomes 1,800,000 ms, which is thirty
     * minutes; updateConfig can replace it later.
     */
    private long CACHE_TIME_OUT = ConfigHelper.getLong("stream_cache_time_out_duation", 1800L) * 1000; // 缓存有效时间（ms）
    /**
     * Oldest first, because adds append at the end and eviction takes index 0.
     */
    private ArrayList<StreamCacheEntity> cacheEntities = new ArrayList<>(); // 流信息缓存列表

    /**
     * 添加新的流信息至缓存
     */
    public void addNewStreamInfo(long roomId, int streamType, StreamInfo info) {
        if (cacheEntities == null || info == null) {
            return;
        }
        synchronized (Lock) {
            // 先移除相同的
            ArrayList<StreamCacheEntity> list = findExistItems(roomId, streamType);
            // Clearing the old entry first keeps at most one entry per key and moves a refreshed
            // key to the end of the list.
            if (list.size() > 0) {
                cacheEntities.removeAll(list);
                FxLogger.debug(TAG, "待移除的同样的流信息size->%d", list.size());
            }

            // 检测缓存列表长度
            if (cacheEntities.size() >= MAX_CACHE_SIZE) {
                StreamCacheEntity entity = cacheEntities.remove(0);
                FxLogger.debug(TAG, "列表已满，移除第一条，updateTimes->%s,addr->%s", entity.getUpdateTimes(), entity.getStreamInfo().getStream());
            }
            // The entity stamps itself with the current time, so the timeout counts from this add.
            StreamCacheEntity entity = new StreamCacheEntity(roomId, streamType, info);
            cacheEntities.add(entity);
            FxLogger.debug(TAG, "添加成功，updateTimes->%s，addr->%s,缓存列表size->%d", entity.getUpdateTimes(), entity.getStreamInfo().getStream(), cacheEntities.size());
        }
    }

    /**
     * 根据房间id及房间类型，获取对应流信息
     */
    public StreamInfo getCacheStreamInfo(long roomId, int streamType) {
        StreamInfo res = null;
        if (cacheEntities != null) {
            synchronized (Lock) {
                Iterator<StreamCacheEntity> it = cacheEntities.iterator();
                while (it.hasNext()) {
                    StreamCacheEntity entity = it.next();
                    if (entity.isSameEntity(roomId, streamType)) {
                        // With the default timeout, an entry added at time t is still returned at
                        // t + 1,800,000 ms, but at t + 1,800,001 ms it is removed and null is
                        // returned.
                        if (System.currentTimeMillis() - entity.getUpdateTimes() > CACHE_TIME_OUT) {
                            // 已超时
                            it.remove();
                            FxLogger.debug(TAG, "缓存存在，但已超时，updateTimes->%s", entity.getUpdateTimes());
                        } else {
                            // 缓存有效
                            res = entity.getStreamInfo();
                            FxLogger.debug(TAG, "缓存存在，并可使用，updateTimes->%s，addr->%s", entity.getUpdateTimes(), entity.getStreamInfo().getStream());
                        }
                        // Stopping at the first match is enough because addNewStreamInfo leaves
                        // only one entry per key.
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * 移除缓存
     */
    public void removeCacheStreamInfo(long roomId, int streamType) {
        if (cacheEntities != null) {
            synchronized (Lock) {
                Iterator<StreamCacheEntity> it = cacheEntities.iterator();
                while (it.hasNext()) {
                    StreamCacheEntity entity = it.next();
                    if (entity.isSameEntity(roomId, streamType)) {
                        it.remove();
                        FxLogger.debug(TAG, "移除成功，updateTimes->%s，addr->%s,缓存列表size->%d", entity.getUpdateTimes(), entity.getStreamInfo().getStream(), cacheEntities.size());
                        // Returning here means the warning below is logged only when no entry
                        // matched.
                        return;
                    }
                }
                FxLogger.warn(TAG, "移除失败，未找到对应流信息");
            }
        }
    }

    /**
     * 寻找指定房间id和房间类型的缓存对象
     */
    private ArrayList<StreamCacheEntity> findExistItems(long roomId, int streamType) {
        ArrayList<StreamCacheEntity> list = new ArrayList<>();
        if (cacheEntities != null) {
            for (StreamCacheEntity entity : cacheEntities) {
                if (entity.isSameEntity(roomId, streamType)) {
                    list.add(entity);
                }
            }
        }
        return list;
    }


    /**
     * 更新配置
     */
    public void updateConfig(long seconds) {
        // Negative values are ignored; zero makes every entry stale once a millisecond has passed
        // since its add.
        if (seconds >= 0) {
            CACHE_TIME_OUT = seconds * 1000;
        }
    }
}
