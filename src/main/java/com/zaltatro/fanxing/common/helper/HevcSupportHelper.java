/*
 * Decides whether HEVC playback is allowed by combining a server flag with the player library's
 * own support check, caching the result in static fields and shared preferences. checkHevcSupport
 * first applies the stored flag. It then fetches from the server only when the stored request time
 * is more than five days old, and it retries a failed fetch once. parseHevcResponse stores the
 * flag and the timestamp, after which isHevcSupported reports the combined value.
 */
package com.zaltatro.fanxing.common.helper;

import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.hevc.HevcModeProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.svplayer.api.SVPlayerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HevcSupportHelper {

    private static boolean hevcSupported;
    /**
     * Set once no fetch is needed or a response has been parsed; while false, each call re-reads
     * preferences and may fetch again.
     */
    private static boolean hevcChecked;

    public static void checkHevcSupport() {
        if (hevcChecked) {
            return;
        }
        boolean isSupportedLocal;
        Object isSupported = SharedPrefsUtils.getValue(AppManager.getApplication(),
                "KEY_IS_SUPPORT_HEVC", false);
        if (isSupported != null) {
            isSupportedLocal = (Boolean) isSupported;
            hevcSupported = isSupportedLocal && SVPlayerUtils.isHevcSupported();
        }
        boolean needRequest = false;
        Object timeTmp = SharedPrefsUtils.getValue(AppManager.getApplication(),
                "KEY_LAST_TIME_HEVC_REQUESTED", 0l);
        if (timeTmp != null && timeTmp instanceof Long) {
            long lastTime = (Long) timeTmp;
            long now = System.currentTimeMillis();
            // Five days is 432,000,000 ms; the trailing long literal makes the final product a
            // long.
            if ((now - lastTime) > 1000 * 60 * 60 * 24 * 5l) {
                needRequest = true;
            }
        }
        if (!needRequest) {
            hevcChecked = true;
            return;
        }
        final HevcModeProtocol protocol = new HevcModeProtocol(AppManager.getApplication());
        protocol.fetchHevcMode(new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String o) {
                parseHevcResponse(o);
            }

            @Override
            public void onNetworkError() {
                // Both failure paths retry once; failures of the retry are dropped and leave
                // hevcChecked false.
                retryHevcRequest(protocol);
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                retryHevcRequest(protocol);
            }
        });
    }

    private static void retryHevcRequest(HevcModeProtocol protocol) {
        protocol.fetchHevcMode(new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String o) {
                parseHevcResponse(o);
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    private static void parseHevcResponse(String response) {
        final JSONObject json;
        try {
            json = new JSONObject(response);
            // A missing enable key counts as enabled.
            final boolean enable = json.optBoolean("enable", true);
            hevcSupported = enable && SVPlayerUtils.isHevcSupported();
            hevcChecked = true;

            SharedPrefsUtils.putValue(AppManager.getApplication(),
                    "KEY_LAST_TIME_HEVC_REQUESTED", System.currentTimeMillis());
            // Stores the raw server flag rather than the combined value, so the next startup
            // re-applies the library check.
            SharedPrefsUtils.putValue(AppManager.getApplication(),
                    "KEY_IS_SUPPORT_HEVC", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isHevcSupported() {
        return hevcSupported;
    }
}
