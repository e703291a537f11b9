/*
 * Sends a GET to a fixed relative path with no parameters and passes the reply straight to the
 * given callback, which does any parsing.
 */
package com.zaltatro.fanxing.core.protocol.cdn;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * Fetches the start config (URL settings and switches) from the mobile host.
 */
public class CdnStartProtocol extends HttpProtocol {

    public CdnStartProtocol(Context context) {
        super(context);
    }

    public void fetchStartConfig(ResponseCallback callback) {
        super.requestGet("/cdn/start/config", null, callback);
    }
}
