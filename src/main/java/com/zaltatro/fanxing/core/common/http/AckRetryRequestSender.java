/*
 * Sends a GET or POST through the shared HttpClientRouter, first swapping the request URL for the
 * first retry candidate that AckManager returns for it. On failure it walks down that candidate
 * list, reissuing the same request at each next URL. The request, caller handler, method,
 * candidate list and current index live in fields, so one instance serves one request and its
 * retries, and get or post must run first to fill them before retry can be used. Each attempt gets
 * a fresh AckResponseHandler that reports timing and outcome to the candidate in use and lets the
 * caller's onFinish through only once the last attempt has ended.
 */
package com.zaltatro.fanxing.core.common.http;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.ack.retry.AckManager;
import com.zaltatro.fanxing.core.ack.retry.RetryMode;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;

public class AckRetryRequestSender implements HttpRequestSender {
    private AsyncHttpResponseHandler handler;
    private HttpRequestSender delegate;
    private HttpRequest request;
    private List<RetryMode> ackCandidates;
    private boolean isPost;
    /**
     * Index into ackCandidates of the candidate whose URL is in use. It starts at 0 to match the
     * URL applyAckUrl installs, and each failure that enters the retry logic moves it up by one.
     */
    private int ackIndex = 0;

    public AckRetryRequestSender() {
        delegate = HttpClientRouter.getInstance();
    }

    @Override
    public void get(HttpRequest request, AsyncHttpResponseHandler handler) {
        prepare(request, handler);
        AckResponseHandler ackResponseHandler = new AckResponseHandler(handler);
        delegate.get(request, ackResponseHandler);
    }

    @Override
    public void post(HttpRequest request, AsyncHttpResponseHandler handler) {
        // Only post sets this, so retry reissues the request with the same method; a GET leaves it
        // false.
        isPost = true;
        prepare(request, handler);
        AckResponseHandler ackResponseHandler = new AckResponseHandler(handler);
        delegate.post(request, ackResponseHandler);
    }

    private void prepare(HttpRequest request, AsyncHttpResponseHandler handler) {
        this.request = request;
        this.handler = handler;
        applyAckUrl(request);
    }


    private void applyAckUrl(HttpRequest request) {
        ackCandidates = AckManager.getInstance().getRetryModes(request.url);
        if (ackCandidates != null && !ackCandidates.isEmpty()) {
            RetryMode retryMode = ackCandidates.get(0);
            // Overwrites the caller's HttpRequest in place, so later layers and
            // VerifyCodeRequestSender see the candidate URL. With no candidates the URL is left as
            // given.
            request.url = retryMode.getExtraParam().url;
        }
    }

    private void retry() {
        FxLogger.debug("VerifyCodeTest", "AckHttpClient doRetry Thread:" + Thread.currentThread().getName());
        AckResponseHandler ackResponseHandler = new AckResponseHandler(handler);
        if (isPost) {
            delegate.post(request, ackResponseHandler);
        } else {
            delegate.get(request, ackResponseHandler);
        }
    }

    private class AckResponseHandler extends ResponseHandlerWrapper {
        /**
         * Stays false while a retry is pending, which makes onFinish drop the library's finish
         * callback for that attempt.
         */
        private boolean finished;

        public AckResponseHandler(AsyncHttpResponseHandler handler) {
            super(handler);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            RetryMode retryMode = null;
            if (ackCandidates != null && !ackCandidates.isEmpty()) {
                // ackIndex names the candidate this attempt was sent to, so that candidate gets
                // its elapsed time since startTime and its success recorded.
                retryMode = ackCandidates.get(ackIndex);
            }
            if (retryMode != null) {
                retryMode.getExtraParam().costTime = SystemClock.elapsedRealtime() - retryMode.getExtraParam().startTime;
                retryMode.handleSuccess();
            }
            finished = true;
            super.onSuccess(statusCode, headers, body);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            // Only an Exception with a non-empty candidate list enters the retry path. Other
            // throwables, or no candidates, go straight to the caller.
            if (ackCandidates != null && !ackCandidates.isEmpty() && error instanceof Exception) {
                FxLogger.debug("VerifyCodeTest", "AckHttpClient sendFailureMessage process ack logic, current url: " + request.url);
                int size = ackCandidates.size();
                ackIndex++;
                // Example with three candidates: the first failure moves ackIndex to 1 and picks
                // candidate 1 for the retry, and that candidate's getNext() receives the
                // exception. Once ackIndex reaches 3 nothing is left to retry, so the last
                // candidate receives the exception instead.
                RetryMode retryMode = ackIndex < size ? ackCandidates.get(ackIndex) : null;
                RetryMode nextRetryMode = retryMode != null ? retryMode.getNext() : ackCandidates.get(size - 1);
                Exception e = (Exception) error;
                if (nextRetryMode != null) {
                    nextRetryMode.getExtraParam().costTime = SystemClock.elapsedRealtime() - nextRetryMode.getExtraParam().startTime;
                    nextRetryMode.handleException(e);

                    // For a POST that timed out, the path of the URL of the mode receiving the
                    // exception is checked, and if ConfigHelper lists it the retry is dropped. An
                    // unparsable URL leaves the retry in place.
                    boolean needCutOffRequest = isPost && e instanceof SocketTimeoutException;
                    if (needCutOffRequest) {
                        try {
                            //名单内的接口在 POST 超时后不再重试
                            URI uri = new URI(nextRetryMode.getExtraParam().url);
                            String path = uri.getPath();
                            if (ConfigHelper.isWhiteListed(path)) {
                                retryMode = null;
                            }
                        } catch (URISyntaxException uriException) {
                            uriException.printStackTrace();
                        }
                    }
                }
                // The new URL is written into the shared request before retry, which builds a new
                // wrapper around the same caller handler.
                if (retryMode != null) {
                    FxLogger.debug("VerifyCodeTest", "AckHttpClient sendFailureMessage retryMode not null, will do retry");
                    request.url = retryMode.getExtraParam().url;
                    retry();
                } else {
                    FxLogger.debug("VerifyCodeTest", "AckHttpClient sendFailureMessage retryMode is null, do fail");
                    // Failure is delivered before finished is set, and the library's following
                    // onFinish then reaches the caller.
                    super.onFailure(statusCode, headers, body, error);
                    finished = true;
                }
                return;
            }
            super.onFailure(statusCode, headers, body, error);
            finished = true;
        }

        @Override
        public void onFinish() {
            if (!finished) {
                return;
            }
            super.onFinish();
        }
    }
}
