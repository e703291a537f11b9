/*
 * Holds what identifies a request in final fields; the protocol may be null, and hasProtocol tells
 * callers whether one is set.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.UrlProtocol;

/**
 * One request as the response cache keys it: url, method, params and, when it has one, the
 * protocol that built it.
 */
public class Request {
    private final String url;
    private final String method;
    /**
     * Kept as an untyped Object and stored by reference, so later changes to the passed object
     * show through here.
     */
    private final Object params;
    private final UrlProtocol protocol;

    public Request(String url, String method, Object params, UrlProtocol protocol) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.protocol = protocol;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Object getParams() {
        return params;
    }

    public UrlProtocol getProtocol() {
        return protocol;
    }

    public boolean hasProtocol() {
        return protocol != null;
    }
}
