/*
 * Keeps an in-memory map from file hash to DownloadItem and passes changes on to registered
 * listeners, driven by broadcasts for download changes and task deletion. On creation the
 * singleton asks the service to run its check action and registers its receiver. addListener loads
 * the map from DownloadDao on first use, and removeListener tears everything down when the last
 * listener leaves. Task commands are not run here; they are forwarded to DownloadService as start
 * intents.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManager2 {

    /**
     * Callbacks run where onReceive runs, which is the main thread for a receiver registered
     * without a handler.
     */
    public interface DownloadListener2 {
        void onItemUpdated(DownloadItem item);
        void onItemRemoved(String fileHash);
    }

    private static DownloadManager2 instance;

    private Context appContext;
    private List<DownloadListener2> listeners;
    private HashMap<String, DownloadItem> itemCache;

    private DownloadManager2(Context appContext) {
        // Keeps only the application context, so the long-lived singleton does not hold on to an
        // activity.
        this.appContext = appContext.getApplicationContext();
        checkTasks();
        registerReceiver();
    }

    /**
     * Double-checked creation; the argument matters only on the call that builds the instance, and
     * a new one is built after removeListener resets instance.
     */
    public static DownloadManager2 getInstance(Context appContext) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Lets addListener register again after a failed registration or after removeListener
     * unregistered.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // A delete broadcast drops the hash from the cache before listeners hear of it, so
            // getItem already returns null inside onItemRemoved.
            if ("com.zaltatro.fanxing.ACTION_DELETE_TASK".equals(action)) {
                String fileHash = intent.getStringExtra("hash");
                if (TextUtils.isEmpty(fileHash)) {
                    return;
                }
                if (itemCache != null) {
                    itemCache.remove(fileHash);
                }
                if (listeners != null && listeners.isEmpty() == false) {
                    // Listeners are called on a copy, so one can add or remove itself during the
                    // callback without breaking the loop.
                    List<DownloadListener2> oldListeners = new ArrayList<DownloadListener2>(listeners);
                    for (DownloadListener2 listener : oldListeners) {
                        listener.onItemRemoved(fileHash);
                    }
                }
            } else {
                // Any other registered action, here the download-change broadcast, carries the
                // whole item as a Parcelable. Items without a hash are ignored, and errors while
                // reading or notifying are swallowed.
                try {
                    DownloadItem item = intent.getParcelableExtra("item");
                    if (item != null && item.getHash() != null) {
                        if (itemCache != null) {
                            // The cache is updated before listeners are notified, so getItem
                            // inside onItemUpdated already sees the new item.
                            itemCache.put(item.getHash(), item);
                        }
                        if (listeners != null && listeners.isEmpty() == false) {
                            List<DownloadListener2> oldListeners = new ArrayList<DownloadListener2>(listeners);
                            for (DownloadListener2 listener : oldListeners) {
                                listener.onItemUpdated(item);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHANGE");
        filter.addAction("com.zaltatro.fanxing.ACTION_DELETE_TASK");
        try {
            appContext.registerReceiver(receiver, filter);
            receiverRegistered = true;
        } catch (Exception e) {
            receiverRegistered = false;
        }
    }

    private void unregisterReceiver() {
        try {
            appContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public void release() {
        unregisterReceiver();
    }

    /**
     * Adds a listener once, ignoring null and duplicates, then makes sure the receiver is
     * registered and the cache is filled. The database is read only while the cache is null, that
     * is, on the first call after creation or after the last removeListener.
     */
    public synchronized void addListener(DownloadListener2 listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<DownloadListener2>();
            }
            if (listeners.contains(listener) == false) {
                listeners.add(listener);
            }
        }
        if (receiverRegistered == false) {
            registerReceiver();
        }
        if (itemCache == null) {
            itemCache = new HashMap<String, DownloadItem>();
            DownloadDao helper = new DownloadDao(appContext);
            List<DownloadItem> items = helper.queryAll();
            for (DownloadItem item : items) {
                if (item == null) {
                    continue;
                }
                itemCache.put(item.getHash(), item);
            }
            helper.close();
        }
    }

    public synchronized void removeListener(DownloadListener2 listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
        // When the last listener leaves, the receiver, cache and singleton are dropped so the next
        // getInstance builds a fresh one.
        if (listeners == null || listeners.isEmpty()) {
            unregisterReceiver();
            receiverRegistered = false;
            if (itemCache != null) {
                itemCache.clear();
            }
            itemCache = null;
            listeners = null;
            instance = null;
        }
    }

    /**
     * Returns null until a listener has been added, because the cache is built in addListener.
     */
    public DownloadItem getItem(String fileHash) {
        if (itemCache != null) {
            return itemCache.get(fileHash);
        }
        return null;
    }

    public void addSongTask(String fileHash, String coverUrl, String title, String songId, boolean hidden, int taskType) {
        // Always passes forward as true and the command type "3" to the service.
        DownloadService.startSongTask(appContext, fileHash, coverUrl, title, songId, hidden, true, "3", taskType);
    }

    public void addVideoTask(String url, String fileHash, String savePath, int taskType) {
        DownloadService.startVideoTask(appContext, url, fileHash, savePath, taskType);
    }

    public void removeTask(String fileHash) {
        DownloadService.startRemoveTask(appContext, fileHash);
    }

    /**
     * Only sends the start intent; the call returns before the service does the work.
     */
    public void checkTasks() {
        DownloadService.startCheckTask(appContext);
    }
}
