/*
 * Fetches the resource config, keeps a copy in SharedPreferences for offline use, and downloads
 * only resources that are missing or older than the config says. load sends the request, and both
 * the success and failure paths call parseItems, which fills itemMap and runs startDownloads.
 * downloadCallback receives downloader events, stores installed versions and relays the events to
 * listeners. release cancels the downloads and drops the shared instance.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.StorageConfig;
import com.zaltatro.shortvideo.common.wrapper.ResultCallback;
import com.zaltatro.shortvideoapp.module.dynamicres.DynamicResRequest;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDynamicResItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态资源管理器,1.负责远程加载动态资源的最新配置信息 2.负责独播中动态资源的下载 3.判断动态资源是否就绪
 */
public class DynamicResManager {

    private static volatile DynamicResManager instance;

    public static DynamicResManager getInstance() {
        if (instance == null) {
            synchronized (DynamicResManager.class) {
                if (instance == null) {
                    instance = new DynamicResManager();
                }
            }
        }
        return instance;
    }

    private Map<String, SvDynamicResItem> itemMap;
    private DynamicResRequest loader;
    /**
     * Set on the first load and cleared only when the fetch fails. A later load then either
     * returns early or restarts downloads from the items already parsed.
     */
    private boolean requested = false;
    private volatile boolean destroyed = false;
    private volatile boolean ready = false;

    private List<ResultCallback> listeners = new ArrayList<>();
    private DynamicResDownloader downloader;
    private SharedPreferences preferences;

    private ResultCallback<SvDynamicResItem> downloadCallback = new ResultCallback<SvDynamicResItem>() {
        @Override
        public void onProgress(SvDynamicResItem item, int progress) {
            for (ResultCallback resultCallback : listeners) {
                if (resultCallback != null) {
                    resultCallback.onProgress(item, progress);
                }
            }
        }

        @Override
        public void onStarted() {
            // Reached once the downloader's task map is empty. After that, ready stays true.
            if (!ready) {
                ready = true;
                preferences.edit().commit();
            }
            for (ResultCallback resultCallback : listeners) {
                if (resultCallback != null) {
                    resultCallback.onStarted();
                }
            }
        }

        @Override
        public void onFinished(SvDynamicResItem item, int code, String tag, int progress) {
            // Code 5 marks success. The version is stored under "<resName>.ver" so that
            // startDownloads can compare against it on the next run.
            if (code == 5) {
                saveValue(item.resName + ".ver", item.version);
            }
            for (ResultCallback resultCallback : listeners) {
                if (resultCallback != null) {
                    resultCallback.onFinished(item, code, tag, progress);
                }
            }
        }
    };

    private DynamicResManager() {
        downloader = DynamicResDownloader.getInstance();
        // Points the shared downloader's events at this manager. cancelAll in release clears this
        // link again.
        downloader.setCallback(downloadCallback);

        preferences = AppManager.getApplication().getSharedPreferences("svdyres", Context.MODE_PRIVATE);
    }

    public void load(Context context) {
        if (requested) {
            if (isReady()) {
                return;
            }
            if (hasItems()) {
                startDownloads();
            }
            return;
        }
        requested = true;
        if (loader == null) {
            loader = new DynamicResRequest(context);
        }
        loader.fetchConfig(new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(final String responseJson) {
                requested = true;

                // The raw JSON is cached under "svdyres" so that a later failed fetch can fall
                // back to it.
                saveValue("svdyres", responseJson);
                if (!destroyed) {
                    parseItems(responseJson);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error takes the same cached-config path as any other failure.
                onFail(600001, "当前没有网络,请检查网络设置");
            }

            @Override
            public void onFail(Integer errCode, String message) {
                // Cleared so that the next load call sends the request again.
                requested = false;
                String responseJson = loadValue("svdyres", "");
                if (!destroyed) {
                    parseItems(responseJson);
                }
            }
        });
    }

    /**
     * destroyed makes pending responses skip parsing. After instance is set to null, getInstance
     * builds a new manager, which registers itself on the same downloader.
     */
    public void release() {
        destroyed = true;

        downloader.cancelAll();

        if (itemMap != null) {
            itemMap.clear();
        }
        instance = null;
    }

    public boolean isResourceReady(String resName) {
        String path = StorageConfig.rootDir + "svdyres" + File.separator + resName;
        // True only once verifyAndInstall has written the .ver file, which happens after
        // extraction.
        return FileUtils2.exists(path + File.separator + ".ver");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only String and Integer values are stored; any other type is ignored. apply writes
     * asynchronously.
     */
    private <T> void saveValue(String key, T value) {
        if (value instanceof String) {
            preferences.edit().putString(key, (String) value).apply();
            return;
        } else if (value instanceof Integer) {
            preferences.edit().putInt(key, (Integer) value).apply();
            return;
        }
    }

    /**
     * Returns null for any other default type.
     */
    private <T> T loadValue(String key, T defValue) {
        if (defValue instanceof String) {
            return (T) preferences.getString(key, ((String) defValue));
        } else if (defValue instanceof Integer) {
            return (T) Integer.valueOf(preferences.getInt(key, ((Integer) defValue).intValue()));
        }
        return null;
    }

    private void parseItems(String json) {
        // Expects a JSON object whose keys are resource names and whose values are items.
        itemMap = (Map) JsonUtils.fromJson(json,
                new TypeToken<Map<String, SvDynamicResItem>>() {
                }.getType());

        startDownloads();
    }

    /**
     * json中是否有数据
     */
    private boolean hasItems() {
        return itemMap != null && !itemMap.isEmpty();
    }

    private void startDownloads() {
        if (!hasItems()) {
            return;
        }
        List<SvDynamicResItem> items = null;
        for (String resName : itemMap.keySet()) {
            SvDynamicResItem item = itemMap.get(resName);
            if (item != null) {
                // The key becomes resName, and localPath is derived from it, replacing whatever
                // the JSON held.
                item.resName = resName;
                item.localPath = StorageConfig.rootDir + "svdyres" + File.separator + resName;
                boolean fileExist = FileUtils2.exists(item.localPath + File.separator + ".ver");
                int local = loadValue(resName + ".ver", -1);
                // With config version 3 and a stored 2, the item is fetched. With a stored 3 but
                // no .ver file, it is also fetched. A version never stored reads as -1.
                if (item.version > local || !fileExist) {// 文件不存在，或者版本过期，都需要下载
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    items.add(item);
                }
            }
        }
        // When nothing needs fetching, the manager is ready at once and notifies listeners
        // directly, bypassing the downloader.
        if (items == null || items.isEmpty()) {
            ready = true;
            // 直接通知已经就绪
            for (ResultCallback resultCallback : listeners) {
                if (resultCallback != null) {
                    resultCallback.onStarted();
                }
            }
            return;
        }
        downloader.startDownload(items);
    }
}
