/*
 * loopj synchronous client set to Apache's default SSL socket factory. It runs each request in a
 * fresh BasicHttpContext layered over the context it is passed.
 */
package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SslSyncHttpClient extends SyncHttpClient {

	public SslSyncHttpClient() {
		setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
	}

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		// Attributes written during this request land in the child context, while reads still see
		// the parent's entries. The passed context is therefore left unchanged by the request.
		return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
				responseHandler, context);
	}
}
