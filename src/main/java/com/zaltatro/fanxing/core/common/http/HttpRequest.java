/*
 * Mutable bag of one request's parts that the senders pass down the chain. AckRetryRequestSender
 * rewrites url in it between attempts.
 */
package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpRequest {
    public Context context;
    public String url;
    public Header[] headers;
    public RequestParams params;
    public String contentType;
    public HttpEntity entity;
}
