/*
 * Sends a comment report through ReportCommentRequest and retries each failure after one second,
 * for at most three attempts. execute counts the attempt and issues the call; a failure before the
 * third attempt posts message 1 to RetryHandler, which calls execute again. Success, or the third
 * failure, removes pending messages, drops the handler and passes the outcome to the caller's
 * callback. That callback is held only weakly, so a caller that lets it go gets nothing.
 */
package com.zaltatro.shortvideoapp.module.player.helper;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.player.protocol.ReportCommentRequest;

import java.lang.ref.WeakReference;

/**
 * Description:请求失败时延迟1秒重试，最多请求3次
 */

public class RetryingRequest {
    private String url, token;
    private long timestamp;
    private int mode;
    private WeakReference<HttpProtocol.ResponseCallback> callback;
    private int attemptCount = 0;
    private ReportCommentRequest request;
    private RetryHandler retryHandler;

    /**
     * Must run on a thread with a Looper, because RetryHandler uses the no-argument Handler
     * constructor, which binds to the current thread's Looper.
     */
    public RetryingRequest(String url, String token, int mode, long timestamp, HttpProtocol.ResponseCallback callback) {
        this.url = url;
        this.token = token;
        this.mode = mode;
        this.timestamp = timestamp;
        this.callback = new WeakReference<>(callback);
        retryHandler = new RetryHandler(this);
    }

    private static class RetryHandler extends Handler {
        /**
         * Held weakly so a pending retry does not keep the request alive; once it is collected,
         * the message is ignored.
         */
        WeakReference<RetryingRequest> owner;

        public RetryHandler(RetryingRequest weak) {
            owner = new WeakReference<RetryingRequest>(weak);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RetryingRequest weak = owner.get();
            if (weak == null)
                return;
            if (msg.what == 1) {
                weak.execute();
            }
        }
    }

    private void clearHandler() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }
    }

    public void execute() {
        // The request object is built once and reused for every attempt.
        if (request == null) {
            request = new ReportCommentRequest(AppManager.getApplication());
        }
        attemptCount++;
        request.reportComment(url, token, mode, timestamp, new HttpProtocol.ResponseCallback() {

            @Override
            public void onSuccess(String data) {
                clearHandler();
                if (callback == null) {
                    return;
                }
                HttpProtocol.ResponseCallback c = callback.get();
                if (c != null) {
                    c.onSuccess(data);
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors count as failures with code -1.
                onFail(-1, "");
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                // Example: attempt 1 fails and is retried after 1 s, then attempt 2 fails and is
                // retried after 1 s. When attempt 3 fails, the caller gets onFail(-1, "") whatever
                // the real code was.
                if (attemptCount >= 3) {
                    clearHandler();
                    if (callback == null) {
                        return;
                    }
                    HttpProtocol.ResponseCallback c = callback.get();
                    if (c != null) {
                        c.onFail(-1, "");
                    }
                    return;
                }
                // Removing message 1 first keeps at most one retry pending.
                retryHandler.removeMessages(1);
                retryHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }
}
