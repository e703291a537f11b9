/*
 * Handler that forwards success, failure and finish to another handler. The sender layers subclass
 * it to act on each callback before passing it on, or instead of passing it on. Other callbacks,
 * such as start or progress, are not forwarded.
 */
package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ResponseHandlerWrapper extends AsyncHttpResponseHandler {
    /**
     * The wrapped handler, which receives every forwarded callback.
     */
    protected AsyncHttpResponseHandler delegate;

    public ResponseHandlerWrapper(AsyncHttpResponseHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        delegate.onSuccess(i, headers, bytes);
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable error) {
        delegate.onFailure(i, headers, bytes, error);
    }

    @Override
    public void onFinish() {
        delegate.onFinish();
    }
}
