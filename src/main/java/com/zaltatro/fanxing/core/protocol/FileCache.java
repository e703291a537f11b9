/*
 * Stores string values as files in one directory, one file per key named key.version, so changing
 * the version number makes older files invisible to get. get returns the file contents along with
 * the file's last-modified time as the cache time. It returns null when the file is absent or
 * cannot be opened. put replaces the file. Both methods hold the same lock, so within one instance
 * a read does not overlap a write.
 */
package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.shortvideo.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
    public static FileCache open(File dir, int version, int maxSize) {
        dir.mkdirs();
        return new FileCache(dir, version, maxSize);
    }

    public static class CacheEntry {
        public String value;//返回的数据
        public long timestamp;//数据缓存时间
    }

    private File dir;
    private int version;
    private int maxSize;
    private final Object lock = new Integer(0);

    private FileCache(File dir, int version, int maxSize) {
        this.dir = dir;
        this.version = version;
        this.maxSize = maxSize;
    }

    private File fileFor(String key) {
        // Example: key "feed" with version 3 maps to the file dir/feed.3.
        return new File(dir, key + "." + version);
    }

    /**
     * 从缓存目录用key读取出value
     */
    public CacheEntry get(String key) {
        synchronized (lock) {
            File file = fileFor(key);
            if (!file.exists()) {
                return null;
            }
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                String value = IoUtils.readToString(in);
                CacheEntry entry = new CacheEntry();
                entry.value = value;
                entry.timestamp = file.lastModified();
                return entry;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(in);
            }
            return null;
        }
    }

    /**
     * 添加缓存至文件
     */
    public void put(String key, String value) {
        synchronized (lock) {
            File file = fileFor(key);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                // getBytes with no argument uses the platform default charset.
                os.write(value.getBytes());
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(os);
            }
        }
    }
}
