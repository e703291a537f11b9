/*
 * Process-wide sender that hands each request to one of two loopj clients, both created once. It
 * uses the asynchronous client when called on the main looper thread. Otherwise it uses the
 * synchronous client, which runs the request on the calling thread. It is the last layer of the
 * sender chain and does no retrying itself.
 */
package com.zaltatro.fanxing.core.common.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpClientRouter implements HttpRequestSender{
    private AsyncHttpClient asyncClient;
    private SyncHttpClient syncClient;
    private HttpClientRouter() {
        asyncClient = new SslAsyncHttpClient();
        syncClient = new SslSyncHttpClient();
    }

    public static HttpClientRouter getInstance() {
        return RouterHolder.INSTANCE;
    }

    @Override
    public void get(HttpRequest request, AsyncHttpResponseHandler handler) {
        // Looper.myLooper() is null on a thread without a looper, so such threads also take the
        // synchronous client.
        boolean isMainLooper = Looper.myLooper() == Looper.getMainLooper();
        if (isMainLooper) {
            // Switches the handler to asynchronous delivery in case it was set otherwise.
            handler.setUseSynchronousMode(false);
            asyncClient.get(request.context, request.url, request.headers, request.params, handler);
        } else {
            syncClient.get(request.context, request.url, request.headers, request.params, handler);
        }
    }

    @Override
    public void post(HttpRequest request, AsyncHttpResponseHandler handler) {
        boolean isMainLooper = Looper.myLooper() == Looper.getMainLooper();
        String url = request.url;
        Header[] headers = request.headers;
        RequestParams params = request.params;
        String contentType = request.contentType;
        HttpEntity entity = request.entity;
        if (isMainLooper) {
            handler.setUseSynchronousMode(false);
            // A non-null entity is sent as the body, and params are then ignored.
            if (entity == null) {
                asyncClient.post(request.context, url, headers, params, contentType, handler);
            } else {
                asyncClient.post(request.context, url, headers, entity, contentType, handler);
            }
        } else {
            if (entity == null) {
                syncClient.post(request.context, url, headers, params, contentType, handler);
            } else {
                syncClient.post(request.context, url, headers, entity, contentType, handler);
            }
        }
    }

    /**
     * The holder class defers building the clients until the first getInstance call, and the JVM
     * initializes it once.
     */
    private static class RouterHolder {
        private static HttpClientRouter INSTANCE = new HttpClientRouter();
    }
}
