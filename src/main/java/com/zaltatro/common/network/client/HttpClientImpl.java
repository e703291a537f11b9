/*
 * Keeps the context it was created with; HttpClient declares no methods, so nothing else is
 * implemented.
 */
package com.zaltatro.common.network.client;

import android.content.Context;

import com.zaltatro.common.network.HttpClient;

/**
 * The client a retry factory creates for a context.
 */
public class HttpClientImpl implements HttpClient {
    private final Context context;

    public HttpClientImpl(Context context) {
        this.context = context;
    }
}
