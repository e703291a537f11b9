/*
 * Outermost sender: passes each request to a new AckRetryRequestSender and checks successful
 * responses for a Verify header equal to true, comparing case-insensitively. When the header is
 * present, the success is withheld and VerifyCodeHelper starts verification for the request's URL.
 * By then that URL may be the candidate URL the retry layer wrote into the same HttpRequest. A
 * failed verification reaches the caller as onFailure with status 200, an empty body and a
 * VerifyCodeException, followed by onFinish. The request and caller handler are kept in fields for
 * that later callback.
 */
package com.zaltatro.fanxing.core.common.http;

import android.util.Log;

import com.zaltatro.fanxing.modul.verifycode.helper.VerifyCodeHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class VerifyCodeRequestSender implements HttpRequestSender {
    private AsyncHttpResponseHandler handler;
    /**
     * Built in the constructor, so each instance has its own retry layer with its own state.
     */
    private HttpRequestSender delegate;
    private HttpRequest request;
    private boolean isPost;

    public VerifyCodeRequestSender() {
        delegate = new AckRetryRequestSender();
    }

    @Override
    public void get(HttpRequest request, AsyncHttpResponseHandler handler) {
        prepare(request, handler);
        VerifyCodeResponseHandler delegateHandler = new VerifyCodeResponseHandler(handler);
        delegate.get(request, delegateHandler);
    }

    @Override
    public void post(HttpRequest request, AsyncHttpResponseHandler handler) {
        isPost = true;
        prepare(request, handler);
        VerifyCodeResponseHandler delegateHandler = new VerifyCodeResponseHandler(handler);
        delegate.post(request, delegateHandler);
    }

    private void prepare(HttpRequest request, AsyncHttpResponseHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    private void showVerifyCode(final int statusCode, final Header[] headers) {
        VerifyCodeHelper.getInstance().startVerifyCode(request.url, new VerifyCodeHelper.VerifyCallback() {
            @Override
            public void onVerifyFail(int clickCount, int lastCode) {
                byte[] dataInfo = "".getBytes();
                // Calls the caller's handler directly, not through the wrapper, because the
                // wrapper already dropped the original finish.
                handler.onFailure(200, headers, dataInfo, new VerifyCodeException());
                handler.onFinish();
            }
        });
    }

    private class VerifyCodeResponseHandler extends ResponseHandlerWrapper {
        /**
         * False while verification is pending, so the library's onFinish for a flagged response is
         * dropped.
         */
        private boolean finished;

        public VerifyCodeResponseHandler(AsyncHttpResponseHandler handler) {
            super(handler);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            boolean needCheckVerifyCode = false;
            // Null headers mean no check, and the first matching header ends the scan.
            if (headers != null) {
                for (Header header : headers) {
                    if ("Verify".equalsIgnoreCase(header.getName())
                            && "true".equalsIgnoreCase(header.getValue())) {
                        needCheckVerifyCode = true;
                        break;
                    }
                }
            }
            if (needCheckVerifyCode) {
                Log.d("VerifyCodeTest", "needCheckVerifyCode  return true");
                showVerifyCode(statusCode, headers);
                // Neither success nor finish reaches the caller here; only the verification
                // callback can end the request.
                return;
            }
            finished = true;
            super.onSuccess(statusCode, headers, body);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            // Failures pass straight through, and the finish that follows is let through.
            finished = true;
            super.onFailure(statusCode, headers, body, error);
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
