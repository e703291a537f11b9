/*
 * Produces text to share for a title and answers on the UI thread with the server's content field
 * on success, or otherwise with the title itself. Each call builds a throwaway protocol on the
 * application context, so callers need neither a Context nor an instance.
 */
package com.zaltatro.fanxing.core.protocol.share;

import com.zaltatro.fanxing.core.protocol.AsyncExecutors;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the text to share for a title; the title itself is the result when the request fails.
 */
public class ShareLinkProtocol extends HttpProtocol {

    public interface ShareCallback {
        void onResult(String content);
    }

    private ShareLinkProtocol() {
        super(AppManager.getApplication());
    }

    public static void fetchShareLink(final String title, final ShareCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShareLinkProtocol protocol = new ShareLinkProtocol();
        protocol.requestGet("/share/link", params, new JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject obj) {
                // A success without a content field also falls back to the title, so an answer of
                // {} gives back the title unchanged.
                deliver(obj.optString("content", title));
            }

            @Override
            public void onNetworkError() {
                deliver(title);
            }

            @Override
            public void onFail(Integer code, String msg) {
                deliver(title);
            }

            // Every outcome goes through this method, so onResult may touch views no matter which
            // thread answered the request.
            private void deliver(final String content) {
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(content);
                    }
                });
            }
        });
    }
}
