/*
 * Turns reported events and crashes into cache items through two factories and saves them through
 * the shared CacheManager. Only sendEvent also queues flush, which runs uploadEvents on
 * TaskExecutor. uploadEvents reads every cached item of type "1", wraps each as a CsccEntity,
 * packs them with Base62Codec and posts the result through ReportUploader.post. Because
 * uploadEvents is synchronized on the single instance, queued flushes run one at a time, and each
 * one loads whatever is still cached when it starts.
 */
package com.zaltatro.datacollect.base.report;

import com.zaltatro.datacollect.SdkConfig;
import com.zaltatro.datacollect.base.CacheItemFactory;
import com.zaltatro.datacollect.base.cache.CacheItem;
import com.zaltatro.datacollect.base.cache.CacheManager;
import com.zaltatro.datacollect.bi.ReportEntryFactory;
import com.zaltatro.datacollect.bi.senter.Base62Codec;
import com.zaltatro.datacollect.bi.senter.CsccEntity;
import com.zaltatro.datacollect.crash.CrashCacheItemFactory;
import com.zaltatro.datacollect.util.DebugLog;
import com.zaltatro.datacollect.util.TaskExecutor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saves each reported event ("1") or crash ("3") in the cache at once; flush posts the cached BI
 * events as one batch and drops them once the server has kept them. An event is sent as it is
 * reported, with those still cached; a crash is sent by the next start's flush.
 */
public class ReportManager {
    /**
     * Created eagerly, so every caller shares the same factories and the same upload lock.
     */
    private static final ReportManager instance = new ReportManager();
    private final CacheItemFactory eventFactory = new ReportEntryFactory();
    private final CacheItemFactory crashFactory = new CrashCacheItemFactory();

    public static ReportManager getInstance() {
        return instance;
    }

    public void sendEvent(String saveKey, String type, Map<String, String> params) {
        // Saving comes before flush is queued, so the new event is already in the cache when
        // uploadEvents loads it.
        CacheManager.getInstance().save(eventFactory.createCacheItem(type, params));
        flush();
    }

    public void sendCrash(String saveKey, String type, Map<String, String> params) {
        // No upload is queued here, so the crash stays in the cache until something later sends
        // it.
        CacheManager.getInstance().save(crashFactory.createCacheItem(type, params));
    }

    public void flush() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uploadEvents();
            }
        });
    }

    /**
     * Returns false without posting when nothing of type "1" is cached. Null item data becomes an
     * empty byte array, and the item's type string is parsed into the entity's int type. Records
     * are removed only when post reports success, so after a failed post they stay cached and go
     * out again with the next flush.
     */
    synchronized boolean uploadEvents() {
        List<CacheItem> records = CacheManager.getInstance().load("1", "");
        if (records.isEmpty()) {
            return false;
        }
        ArrayList<CsccEntity> entities = new ArrayList<CsccEntity>();
        for (CacheItem record : records) {
            String data = record.getData() == null ? "" : record.getData();
            entities.add(new CsccEntity(Integer.parseInt(record.getType()), data.getBytes(StandardCharsets.UTF_8), 0));
        }
        boolean sent = ReportUploader.post(SdkConfig.eventUrl, Base62Codec.packEntities(entities));
        if (sent) {
            CacheManager.getInstance().remove(records);
        }
        DebugLog.debug("bisdk", "events sent " + sent + ": " + records.size());
        return sent;
    }
}
