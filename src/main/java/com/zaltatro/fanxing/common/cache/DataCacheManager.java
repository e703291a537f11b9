package com.zaltatro.fanxing.common.cache;

import java.util.HashMap;

/**
 * 数据缓存管理类
 *
 */
public enum DataCacheManager {
    /**
     * 定义为单例模式
     */
    INSTANCE;

    // 缓存容器
    HashMap<String, Object> mCaches = null;

    /**
     * The enum constant is the single instance; the map is created once and is a plain HashMap
     * with no synchronization, so concurrent callers must coordinate themselves.
     */
    DataCacheManager() {
        mCaches = new HashMap<String, Object>();
    }

    /**
     * 清除所有缓存
     */
    public void clear() {
        mCaches.clear();
    }

    /**
     * 存入对象
     *
     * @param key
     * @param object
     */
    public void put(String key, Object object) {
        // Putting under an existing key replaces the old object; null keys and null values are
        // accepted by HashMap.
        mCaches.put(key, object);
    }

    /**
     * 获取存储对象
     *
     * @param key
     */
    public Object get(String key) {
        return mCaches.get(key);
    }

    /**
     * 将此key对应的对象移除
     *
     * @param key
     */
    public void remove(String key) {
        mCaches.remove(key);
    }

}
