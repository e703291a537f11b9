/*
 * Fetches one lyric and turns the raw JSON reply into the two-method LyricCallback: the "content"
 * string on success, or a code and message on failure. The lyric text is passed on as received,
 * still Base64-encoded, so decoding is the caller's job. Each of the three JsonObjectCallback
 * outcomes maps to exactly one LyricCallback call.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one lyric candidate (id and access key from KrcSearchProtocol); the lyric comes back
 * Base64-encoded in the "content" field.
 */
public class LyricDownloadProtocol extends HttpProtocol {

    public interface LyricCallback {
        void onLyricSuccess(String lyric);

        void onLyricFail(int code, String msg);
    }

    public LyricDownloadProtocol() {
        super(AppManager.getApplication());
    }

    public void downloadLyric(String id, String accessKey, final LyricCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("accesskey", accessKey);
            params.put("fmt", "krc");
            params.put("charset", "utf8");
            params.put("client", "mobi");
            params.put("ver", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/lyric/download", params, new JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject obj) {
                // A null reply gives null and a reply without "content" gives optString's empty
                // string; both end in onLyricFail(-1, "empty lyric").
                String content = obj == null ? null : obj.optString("content");
                if (TextUtils.isEmpty(content)) {
                    callback.onLyricFail(-1, "empty lyric");
                } else {
                    callback.onLyricSuccess(content);
                }
            }

            @Override
            public void onNetworkError() {
                callback.onLyricFail(-1, "network error");
            }

            @Override
            public void onFail(Integer code, String msg) {
                // A missing server code becomes -1, the same code the empty and network cases use,
                // so -1 alone does not tell them apart; the message does.
                callback.onLyricFail(code == null ? -1 : code, msg);
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.lyric_download");
    }
}
