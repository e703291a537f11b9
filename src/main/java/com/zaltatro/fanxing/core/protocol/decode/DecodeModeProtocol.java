/*
 * Fetches the player's decoder setting with one parameterless GET to a full address, clearing the
 * base-URL flag on this instance first; the callback receives the answer from HttpProtocol.
 */
package com.zaltatro.fanxing.core.protocol.decode;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * Asks which decoder the player should use ("decodeMode" 2 is hardware).
 */
public class DecodeModeProtocol extends HttpProtocol {

    public DecodeModeProtocol(Context context) {
        super(context);
    }

    public void fetchDecodeMode(ResponseCallback callback) {
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/conf/video/decode", null, callback);
    }
}
