/*
 * Static entry points that pack their arguments into an HttpRequest and send it through a new
 * VerifyCodeRequestSender. That sender builds its own AckRetryRequestSender over the shared
 * HttpClientRouter. Every overload ends in doGet or doPost, passing null for whatever it does not
 * take. Each sender keeps the request, handler and retry position in its own fields, so building
 * one sender per call keeps those fields tied to a single request.
 */
package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class HttpUtils2 {
    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        doGet(context, url, null, params, responseHandler);
    }

    public static void getWithHeaders(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        doGet(context, url, headers, params, responseHandler);
    }

    private static void doGet(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpRequest request = buildRequest(context, url, headers, params, null, null);
        // Built per call and never reused, since the sender chain holds this request's state until
        // its last callback.
        HttpRequestSender requestSender = new VerifyCodeRequestSender();
        requestSender.get(request, responseHandler);
    }

    /**
     * Null context and params, so the request carries only the URL.
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        doGet(null, url, null, null, responseHandler);
    }

    /**
     * Null contentType and entity, so the router takes its params branch.
     */
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        doPost(context, url, null, params, null, null, responseHandler);
    }

    public static void post(Context context, String url, Header[] headers, RequestParams params, String contentType,
                           AsyncHttpResponseHandler responseHandler) {
        doPost(context, url, headers, params, null, contentType, responseHandler);
    }

    public static void post(Context context, String url, Header[] headers, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        doPost(context, url, headers, params, null, null, responseHandler);

    }

    /**
     * The entity overloads leave params null, and the router sends the entity whenever it is
     * non-null.
     */
    public static void post(Context context, String url, HttpEntity entity, String contentType,
                            AsyncHttpResponseHandler responseHandler) {
        doPost(context, url, null, null, entity, contentType, responseHandler);
    }

    public static void post(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
        doPost(context, url, null, null, entity, null, responseHandler);
    }

    public static void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
                            AsyncHttpResponseHandler responseHandler) {
        doPost(context, url, headers, null, entity, contentType, responseHandler);
    }

    private static void doPost(Context context, String url, Header[] headers, RequestParams params, HttpEntity entity,
                               String contentType, AsyncHttpResponseHandler responseHandler) {
        HttpRequest request = buildRequest(context, url, headers, params, entity, contentType);
        HttpRequestSender requestSender = new VerifyCodeRequestSender();
        // post marks the sender chain as POST, so any retry reissues a POST.
        requestSender.post(request, responseHandler);
    }

    /**
     * Copies references only. The same headers, params and entity objects are reused on each
     * retry, and url may later be overwritten by the retry layer.
     */
    private static HttpRequest buildRequest(Context context, String url, Header[] headers, RequestParams params, HttpEntity entity, String contentType) {
        HttpRequest request = new HttpRequest();
        request.context = context;
        request.url = url;
        request.headers = headers;
        request.params = params;
        request.contentType = contentType;
        request.entity = entity;
        return request;
    }
}
