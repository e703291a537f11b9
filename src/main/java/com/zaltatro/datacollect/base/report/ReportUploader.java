/*
 * Sends cached crash reports and provides the signed post that ReportManager also uses. upload
 * queues uploadCrashes on TaskExecutor. uploadCrashes loads cached items of type "3" filtered by
 * the given type, converts them to CrashRecords and wraps each record's map in a ReportPayload. It
 * then encodes the batch, compresses it and hands it to post. post adds the channel and signed
 * parameters to a Hashtable, sends the body and reads the JSON reply.
 */
package com.zaltatro.datacollect.base.report;

import com.zaltatro.apmlib.common.SignUtils;
import com.zaltatro.datacollect.SdkConfig;
import com.zaltatro.datacollect.base.cache.CacheItem;
import com.zaltatro.datacollect.base.cache.CacheManager;
import com.zaltatro.datacollect.crash.CrashRecordConverter;
import com.zaltatro.datacollect.crash.entity.CrashRecord;
import com.zaltatro.datacollect.report.ReportBatchEncoder;
import com.zaltatro.datacollect.report.ReportPayload;
import com.zaltatro.datacollect.util.DebugLog;
import com.zaltatro.datacollect.util.HttpUtil;
import com.zaltatro.datacollect.util.TaskExecutor;
import com.zaltatro.datacollect.util.ZlibCompressor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Posts the cached crash reports as one zlib-compressed V10 batch and drops them once the server
 * has kept them.
 */
public class ReportUploader {
    private static final ReportUploader instance = new ReportUploader();

    public static ReportUploader getInstance() {
        return instance;
    }

    /**
     * @param type the crash type to send; "" sends every cached crash
     */
    public void upload(final String type) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uploadCrashes(type);
            }
        });
    }

    @SuppressWarnings("unchecked")
    synchronized boolean uploadCrashes(String type) {
        // Returns false without any request when no crash of that kind is cached.
        List<CacheItem> items = CacheManager.getInstance().load("3", type);
        if (items.isEmpty()) {
            return false;
        }
        // convert's result is cast to List<CrashRecord> without a check, which is what the
        // @SuppressWarnings on the method covers.
        List<CrashRecord> records = (List<CrashRecord>) new CrashRecordConverter().convert(items);
        List<ReportPayload> payloads = new ArrayList<ReportPayload>();
        for (CrashRecord record : records) {
            payloads.add(new ReportPayload(record.toMap()));
        }
        boolean sent = post(SdkConfig.crashUrl, ZlibCompressor.compress(ReportBatchEncoder.encodeBatch(payloads), -1));
        if (sent) {
            // The original cache items are removed, not the converted records. After a failed post
            // they stay cached for the next upload.
            CacheManager.getInstance().remove(items);
        }
        DebugLog.debug("bisdk", "crashes sent " + sent + ": " + items.size());
        return sent;
    }

    /**
     * Posts the body with the signed app id and time; true when the server answers status 1.
     */
    static boolean post(String url, byte[] body) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("channel", SdkConfig.channel);
        // The time passed for signing is whole seconds since the epoch. For example,
        // 1,700,000,000,123 ms becomes 1,700,000,000.
        SignUtils.addSignedParamsWithBody(params, SdkConfig.appId, SdkConfig.appKey, System.currentTimeMillis() / 1000, body, true);
        String result = HttpUtil.postData(url, params, body);
        try {
            // A reply that can't be parsed counts as not sent, and so does a reply with no status
            // field, because optInt then gives 0.
            return new JSONObject(result).optInt("status") == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
