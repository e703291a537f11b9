/*
 * Keeps the app's key-value configuration in memory. It is filled first from defaults bundled as a
 * raw JSON resource, then overlaid by the server copy cached in a config file. initAsync loads
 * both on a background thread and then starts ConfigSync, which later writes the file through
 * getConfigFile and getTempFile and calls reloadCache; ensurePrepared instead loads synchronously
 * from a worker thread. getString and getInt return an empty string or 0 for missing keys. The
 * cached file is discarded when its stored lastId is below the default one or its channel id
 * differs from the current one.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 配置管理：默认值来自 raw 资源，服务端配置缓存在 cache 目录下的 config 文件
 */
public class FxConfigManager {
    private static volatile FxConfigManager instance;

    public static FxConfigManager getInstance() {
        if (instance == null) {
            synchronized (FxConfigManager.class) {
                if (instance == null) {
                    instance = new FxConfigManager();
                }
            }
        }
        return instance;
    }

    private FxConfigManager() {
    }

    public void initAsync() {
        // This only skips once loading has finished. Two calls made before then both start
        // background work: the lock in loadConfig keeps the second from loading again, but both
        // start a sync.
        if (loaded) {
            return;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadConfig();//加载配置文件
                ConfigSync.fetchConfig();//同步配置文件
            }
        });

    }

    /**
     * Guards loading so configFile, tempFile and the defaults are set up once. loaded is volatile
     * so other threads see the finished flag without taking the lock.
     */
    private final byte[] lock = new byte[0];
    private volatile boolean loaded = false;
    private HashMap<FxConfigKey, ConfigValue> configs = new HashMap<>();
    private File configFile = null;
    private File tempFile = null;

    private void loadConfig() {
        synchronized (lock) {
            if (!loaded) {
                FxLogger.info("FxConfigManager","FxConfigKeyManager init");
                File cacheFir = AppManager.getApplication().getCacheDir();
                // Fallback path used when the application reports no cache directory.
                if (cacheFir == null) {
                    cacheFir = new File("/data/data/com.zaltatro.coolchild/cache");
                }
                if (!cacheFir.exists()) {
                    cacheFir.mkdirs();
                }
                configFile = new File(cacheFir, "config");
                tempFile = new File(cacheFir, "config.tmp");
                // Defaults load before the cache so that cached server values overwrite them, and
                // so that loadCache can compare the cached lastId with the default one.
                loadDefaults();
                loadCache();
                loaded = true;
            }
        }
    }

    public void ensurePrepared() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Loading reads files and resources, so it is refused on the main thread.
            throw new IllegalStateException("cannot call checkPrepared in UI thread ");
        }
        if (!loaded) {
            loadConfig();
        }
    }

    private void loadDefaults() {
        try {
            InputStream in = AppManager.getApplication().getResources().openRawResource(R.raw.f);
            JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            // Only a top-level JSON object is read, and every value is read as a string. A nested
            // object, array, boolean or null value throws and ends reading, and the entries
            // already put are kept.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    String value = reader.nextString();
                    putValue(name, value);
                }
                reader.endObject();
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCache() {
        try {
            if (configFile != null && configFile.exists()) {
                FileInputStream in = new FileInputStream(configFile);
                JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();
                    // Entries go into a temporary map first, so a rejected file leaves the
                    // defaults in configs untouched.
                    HashMap<FxConfigKey, ConfigValue> tempConfigs = new HashMap<>();

                    // 1 可以用，0 需要重新同步
                    int validState = 1;
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        String value = reader.nextString();
                        if (!TextUtils.isEmpty(name)) {
                            // When the cached lastid is below the default one (for example, 5 in
                            // the cache against 7 in the defaults), the file is deleted and
                            // nothing from it is applied.
                            if (name.equals(FxEndpointKeys.lastId.toString())) {
                                // A non-numeric lastId throws NumberFormatException, which is
                                // caught below, so no cached value is applied.
                                int lastid = Integer.parseInt(value);
                                int sinceid = getInt(FxEndpointKeys.lastId);
                                if (lastid < sinceid) {
                                    FxLogger.warn("FxConfigManager",
                                            "delete old config cache file lastid:" + lastid + " defaultSinceid:" + sinceid);
                                    FileUtils2.delete(configFile.getPath());
                                    validState = 0;
                                    break;
                                }
                            } else if (name.equals(FxEndpointKeys.channelId.toString())) {
                                // The stored channelId is compared with the current one as a
                                // string; a mismatch removes the cache.
                                String curChannelid = String.valueOf(AppManager.getDelegateChannelId());
                                if (!curChannelid.equals(value)) {
                                    FxLogger.warn("FxConfigManager",
                                            "delete old config cache file channelid:" + value + " curChannelid:" + curChannelid);
                                    FileUtils2.delete(configFile.getPath());
                                    validState = 0;
                                    break;
                                }
                            }
                            // Once the lastId and channelId entries pass their checks, they are
                            // stored like any other key.
                            tempConfigs.put(new FxConfigKey(name), new ConfigValue(value));
                        }
                    }

                    if (validState != 0) {
                        // A file with no channelId entry is deleted and not applied.
                        if (tempConfigs.containsKey(FxEndpointKeys.channelId)) {
                            // putAll overlays the cached values onto the defaults; keys that exist
                            // only in the defaults remain.
                            configs.putAll(tempConfigs);
                        } else {
                            FxLogger.warn("FxConfigManager", "delete old config cache file not channelid");
                            FileUtils2.delete(configFile.getPath());
                        }
                    }
                    reader.endObject();
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void putValue(String key, String value) {
        // Empty keys are skipped. A null or empty value is stored as a ConfigValue that reads as
        // an empty string.
        if (configs != null && !TextUtils.isEmpty(key)) {
            configs.put(new FxConfigKey(key), new ConfigValue(value));
        }
    }

    File getConfigFile() {
        return configFile;
    }

    File getTempFile() {
        return tempFile;
    }

    /**
     * 获取服务端配置的字符串
     */
    public String getString(FxConfigKey key) {
        String result = "";
        if (key != null) {
            // getValue returns only the first pipe-separated segment of the stored value.
            ConfigValue value = configs.get(key);
            if (value != null) {
                result = value.getValue();
            }
        }
        return result;
    }

    /**
     * 获取服务端配置的整型值
     */
    public int getInt(FxConfigKey key) {
        int result = 0;
        try {
            String value = getString(key);
            // Missing keys, empty values and non-numeric text all give 0. A value of "12|30"
            // yields 12, since only the first segment is parsed.
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 手动保存完缓存放内存缓存
     */
    public void reloadCache() {
        // Reloads from the file on top of the current map without clearing it, so keys removed
        // from the file keep their old values.
        loadCache();
        FxLogger.debug("FxConfigManager", "更新内存缓存");
    }
}
