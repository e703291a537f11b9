/*
 * Keeps one lazily created, process-wide instance that groups HttpProtocol listeners under string
 * keys. Each key gets its own copy-on-write list the first time a listener is added for it.
 * Removing a listener only takes it out of an existing list, and empty lists stay in the map.
 */
package com.zaltatro.fanxing.core.protocol;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {
    private static ListenerRegistry instance;
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<HttpProtocol>> listenersByKey = new ConcurrentHashMap<>();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    public void addListener(HttpProtocol httpProtocol, String key) {
        // A null or empty key is ignored silently, so no list is created and the listener is not
        // stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        CopyOnWriteArrayList<HttpProtocol> list = listenersByKey.get(key);
        if (list == null) {
            // The second lookup inside the lock means that when two threads add the first listener
            // for the same key at once, they end up sharing one list.
            synchronized (listenersByKey) {
                list = listenersByKey.get(key);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    listenersByKey.put(key, list);
                }
            }
        }
        // Duplicates are kept: the same listener added twice appears twice, and removeListener's
        // List.remove(Object) drops only the first occurrence.
        list.add(httpProtocol);
    }

    public void removeListener(HttpProtocol httpProtocol, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        CopyOnWriteArrayList<HttpProtocol> list = listenersByKey.get(key);
        if (list != null) {
            list.remove(httpProtocol);
        }
    }
}
