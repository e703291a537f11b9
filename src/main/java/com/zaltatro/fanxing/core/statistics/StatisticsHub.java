/*
 * Queues each report on one background thread, so reports are sent in submission order and never
 * on the caller's thread. Sending encodes the entity and posts the bytes to the statistics address
 * with the category as cfg_id. Only on HTTP 200 does it call the entity's report with CryptMgr's
 * device id.
 */
package com.zaltatro.fanxing.core.statistics;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.statistics.cscc.CryptMgr;
import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends CSCC reports, one at a time on a background thread, as the encoded entity posted to the
 * statistics server (AppConfig.getMasUrl) with the report category in the query.
 */
public class StatisticsHub {
    private static final StatisticsHub instance = new StatisticsHub();
    /**
     * One thread that is never shut down here; it lasts as long as the static instance does.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StatisticsHub getInstance() {
        return instance;
    }

    public void report(final CsccEntity entity, final boolean mergeTraffic) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(entity);
            }
        });
    }

    private void send(CsccEntity entity) {
        HttpURLConnection conn = null;
        try {
            byte[] body = entity.encode();
            conn = (HttpURLConnection) new URL(AppConfig.getMasUrl() + "?cfg_id=" + entity.getCategory()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any other status, or any exception, drops the report without a retry, and the error
            // is only printed.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                entity.report(CryptMgr.getInstance().deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
