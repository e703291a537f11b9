/*
 * Contract shared by every layer of the sender chain, from VerifyCodeRequestSender down to
 * HttpClientRouter.
 */
package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

public interface HttpRequestSender {
    void get(HttpRequest request, AsyncHttpResponseHandler handler);
    void post(HttpRequest request, AsyncHttpResponseHandler handler);
}
