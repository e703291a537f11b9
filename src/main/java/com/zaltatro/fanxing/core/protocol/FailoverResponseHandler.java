/*
 * Wraps an async-http text handler so that a failed request is re-sent to the next host in a list
 * before the subclass sees a failure. onFailure walks the list set by setRetryHosts using
 * retryIndex: it times the host that failed, reports its exception, and calls the matching retry
 * hook with the next host's URL, or calls handleFailure when none is left. onSuccess times and
 * reports the host in use, then calls handleSuccess. The success flag is set on either final
 * outcome and gates onFinishedSuccess.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.ack.retry.RetryMode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 请求失败时按主机列表依次重试，没有可重试的主机时再回调失败
 */
public abstract class FailoverResponseHandler extends TextHttpResponseHandler {
    /**
     * Index into hosts of the attempt in flight. It starts at 0 and advances once per failure.
     */
    private int retryIndex;
    private boolean success;
    private List<RetryMode> hosts;
    private RequestParams params;
    private HttpEntity entity;

    /**
     * The hosts to try in turn (AckManager.getRetryModes of the URL, the first being the one first
     * sent to) and the params or entity that a retry sends again.
     */
    public void setRetryHosts(List<RetryMode> hosts, RequestParams params, HttpEntity entity) {
        this.hosts = hosts;
        this.params = params;
        this.entity = entity;
    }

    protected abstract void handleSuccess(int statusCode, Header[] headers, String responseString);

    protected abstract void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    /**
     * The retry hooks do nothing by default. If the hook matching how the request was sent is not
     * overridden, no further request goes out and handleFailure is not called for that failure.
     */
    protected void retryWithUrl(String url) {
    }

    protected void retryWithParams(String url, RequestParams params) {
    }

    protected void retryWithEntity(String url, HttpEntity entity) {
    }

    /**
     * Returning true makes a socket timeout on a white-listed URL path end the retries at once.
     */
    protected boolean shouldRetryOnTimeout() {
        return false;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Without hosts there is nothing to retry, so the failure is final.
        if (hosts == null || hosts.isEmpty()) {
            handleFailure(statusCode, headers, responseString, throwable);
            success = true;
            return;
        }
        int size = hosts.size();
        // Example with hosts [A,B]: the first failure moves retryIndex to 1, picks B, and takes
        // B.getNext() as the host that failed. The second failure moves retryIndex to 2, past the
        // end, so there is no retry and the last host, B, is charged with the failure.
        RetryMode retry = ++retryIndex < size ? hosts.get(retryIndex) : null;
        RetryMode failed = retry != null ? retry.getNext() : hosts.get(size - 1);
        Exception exception = (Exception) throwable;
        if (failed != null) {
            failed.getExtraParam().costTime = SystemClock.elapsedRealtime() - failed.getExtraParam().startTime;
            failed.handleException(exception);

            if (shouldRetryOnTimeout() && exception instanceof SocketTimeoutException) {
                try {
                    URI uri = new URI(failed.getExtraParam().url);
                    boolean whiteList = ConfigHelper.isWhiteListed(uri.getPath());
                    // A timeout on a white-listed path drops the pending retry, so the failure
                    // goes straight to handleFailure. A malformed URL leaves the retry in place.
                    retry = whiteList ? null : retry;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        if (retry != null) {
            // Params take precedence over an entity; with neither set, only the URL is retried.
            if (params != null) {
                retryWithParams(retry.getExtraParam().url, params);
            } else if (entity != null) {
                retryWithEntity(retry.getExtraParam().url, entity);
            } else {
                retryWithUrl(retry.getExtraParam().url);
            }
        } else {
            handleFailure(statusCode, headers, responseString, throwable);
            success = true;
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        // retryIndex picks the host that answered, which is the first one when no retry happened.
        RetryMode penetrate = hosts != null && !hosts.isEmpty() ? hosts.get(retryIndex) : null;
        if (penetrate != null) {
            penetrate.getExtraParam().costTime = SystemClock.elapsedRealtime() - penetrate.getExtraParam().startTime;
            penetrate.handleSuccess();
        }
        handleSuccess(statusCode, headers, responseString);
        success = true;
    }

    @Override
    public final void onFinish() {
        if (success) {
            onFinishedSuccess();
        }
    }

    /**
     * 请求处理完成（成功或最终失败）后回调
     */
    protected void onFinishedSuccess() {
    }
}
