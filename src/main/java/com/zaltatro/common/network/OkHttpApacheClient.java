/*
 * Adapts OkHttp to the Apache HttpClient interface. Each execute overload funnels into
 * executeInternal. toOkRequest converts the Apache request, the OkHttp call runs synchronously,
 * and toApacheResponse wraps the reply with a streaming entity. The only parameter supported
 * through params is the default proxy, and setting it swaps okHttpClient for a rebuilt copy, so
 * later calls use the new proxy. The ResponseHandler overloads always consume the entity after the
 * handler runs.
 */
package com.zaltatro.common.network;

import android.text.TextUtils;

import com.zaltatro.common.network.networkutils.EncodingUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.AbstractHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

final class OkHttpApacheClient implements HttpClient {
    /**
     * The URL comes from the request line's URI. Content-Type is held back from the headers and
     * given to EntityRequestBody instead. Headers with empty values are dropped. Builder.header
     * replaces earlier values of the same name, so repeated headers keep only the last one.
     * Requests that cannot carry an entity get a null body.
     */
    private static Request toOkRequest(boolean isSearchRequest, HttpRequest request) {
        Request.Builder builder = new Request.Builder();

        RequestLine requestLine = request.getRequestLine();
        String method = requestLine.getMethod();

        builder.url(requestLine.getUri());

        Header[] headers = request.getAllHeaders();
        String contentType = null;
        for (Header header : headers) {
            String name = header.getName();
            if ("Content-Type".equalsIgnoreCase(name)) {
                contentType = header.getValue();
            } else if (!TextUtils.isEmpty(header.getValue())) {
                // Values that EncodingUtils reports as needing encoding are sent in encoded form,
                // and all others are sent unchanged.
                if (EncodingUtils.needsEncoding(header.getValue())) {
                    builder.header(name, EncodingUtils.encode(header.getValue()));
                } else {
                    builder.header(name, header.getValue());
                }
            }
        }
        RequestBody requestBody = null;

        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity != null) {
                requestBody = new EntityRequestBody(entity, contentType);
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    builder.header(contentEncoding.getName(), contentEncoding.getValue());
                }
            } else {
                // An entity-enclosing request with no entity still gets an empty body, because
                // OkHttp rejects methods such as POST that have a null body.
                requestBody = okhttp3.internal.Util.EMPTY_REQUEST;
            }
        }
        builder.method(method, requestBody);
        return builder.build();
    }

    /**
     * The status line always reports HTTP/1.1, whatever protocol OkHttp used. The body is not
     * buffered: the entity wraps OkHttp's byte stream, and the stream stays open until the caller
     * consumes or closes it. A length that OkHttp does not know arrives as -1.
     */
    private static HttpResponse toApacheResponse(Response okResponse) {
        int code = okResponse.code();
        String message = okResponse.message();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, message);
        ResponseBody body = null;
        body = okResponse.body();

        InputStreamEntity entity = null;
        if (body != null) {
            entity = new InputStreamEntity(body.byteStream(), body.contentLength());
            response.setEntity(entity);
        }

        Headers headers = okResponse.headers();
        int i = 0;
        if (headers != null) {
            for (int size = headers.size(); i < size; i++) {
                String key = headers.name(i);
                String value = headers.value(i);
                response.addHeader(key, value);
                // Every header is added to the response. Content-Type and Content-Encoding are
                // also copied onto the entity, because Apache readers take them from the entity
                // rather than from the response headers.
                if (entity != null) {
                    if ("Content-Type".equalsIgnoreCase(key)) {
                        entity.setContentType(value);
                    } else if ("Content-Encoding".equalsIgnoreCase(key)) {
                        entity.setContentEncoding(value);
                    }
                }
            }
        }
        return response;
    }

    private final HttpParams params = new AbstractHttpParams() {
        @Override
        public HttpParams setParameter(String name, Object value) {
            // Only the default-proxy route parameter is accepted, and any other name throws. A
            // non-null HttpHost becomes an HTTP Proxy for the same host and port. Null stores a
            // null proxy.
            if (!name.equals("http.route.default-proxy")) {
                throw new IllegalArgumentException(name);
            }
            HttpHost httpHost = (HttpHost) value;
            Proxy proxy = null;
            if (httpHost != null) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpHost.getHostName(), httpHost.getPort()));
            } else {
                proxy = null;
            }

            // newBuilder copies the current client, so other settings stay in place and only the
            // proxy changes for calls made from now on.
            OkHttpClient client = OkHttpApacheClient.this.okHttpClient.newBuilder().proxy(proxy).build();
            OkHttpApacheClient.this.okHttpClient = client;
            return this;
        }

        @Override
        public Object getParameter(String name) {
            if (name.equals("http.route.default-proxy")) {
                Proxy proxy = okHttpClient.proxy();
                if (proxy == null) {
                    return null;
                }
                // The cast assumes that any proxy set on the client has an InetSocketAddress. The
                // proxies created in setParameter always do.
                InetSocketAddress inetSocketAddress = (InetSocketAddress) proxy.address();
                return new HttpHost(inetSocketAddress.getHostName(), inetSocketAddress.getPort());
            }
            throw new IllegalArgumentException(name);
        }

        @Override
        public HttpParams copy() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeParameter(String name) {
            throw new UnsupportedOperationException();
        }
    };

    private OkHttpClient okHttpClient;

    public OkHttpApacheClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    @Override
    public HttpParams getParams() {
        return this.params;
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs the request through the same path as the execute overloads, but also hands the created
     * Call to the holder.
     */
    public HttpResponse executeTracked(boolean mutable, CallTrackingContext.CallHolder holder, HttpUriRequest request) throws IOException {
        return executeInternal(mutable, holder, null, request, null);
    }

    @Override
    public HttpResponse execute(HttpUriRequest httpUriRequest) throws IOException {
        return execute(null, httpUriRequest, (HttpContext) null);
    }

    @Override
    public HttpResponse execute(HttpUriRequest httpUriRequest, HttpContext httpContext) throws IOException {
        return execute(null, httpUriRequest, httpContext);
    }

    @Override
    public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest) throws IOException {
        return execute(httpHost, httpRequest, (HttpContext) null);
    }

    @Override
    public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest, HttpContext httpContext) throws IOException {
        // The host and context arguments are passed along but executeInternal does not read them.
        // The target always comes from the request line URI.
        return executeInternal(false, null, httpHost, httpRequest, httpContext);
    }

    private HttpResponse executeInternal(boolean isSearchRequest, CallTrackingContext.CallHolder holder, HttpHost httpHost, HttpRequest request, HttpContext httpContext) throws IOException {
        Request okRequest = toOkRequest(isSearchRequest, request);
        Call call = this.okHttpClient.newCall(okRequest);
        // The holder receives the Call before the blocking execute, so code holding the holder can
        // reach the call while it is still running.
        if (holder != null) {
            holder.call = call;
        }
        Response okResponse = call.execute();
        return toApacheResponse(okResponse);
    }

    @Override
    public <T> T execute(HttpUriRequest httpUriRequest, ResponseHandler<? extends T> responseHandler) throws IOException {
        return execute(null, httpUriRequest, responseHandler, null);
    }

    @Override
    public <T> T execute(HttpUriRequest httpUriRequest, ResponseHandler<? extends T> responseHandler, HttpContext httpContext) throws IOException {
        return execute(null, httpUriRequest, responseHandler, httpContext);
    }

    @Override
    public <T> T execute(HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler) throws IOException {
        return execute(httpHost, httpRequest, responseHandler, null);
    }

    @Override
    public <T> T execute(HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler, HttpContext httpContext) throws IOException {
        // The finally block consumes the entity even when the handler throws, which frees the
        // underlying OkHttp stream.
        HttpResponse execute = execute(httpHost, httpRequest, httpContext);
        try {
            return (T) responseHandler.handleResponse(execute);
        } finally {
            consumeEntity(execute);
        }
    }

    /**
     * Any Throwable is swallowed. This covers a response with no entity, where getEntity returns
     * null, as well as failures while draining the stream.
     */
    private static void consumeEntity(HttpResponse httpResponse) {
        try {
            httpResponse.getEntity().consumeContent();
        } catch (Throwable ignored) {
        }
        return;
    }
}
