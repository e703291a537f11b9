/*
 * Asks whether HEVC may be used, with one parameterless GET to a full address after clearing the
 * base-URL flag on this instance, the same way as the decoder query.
 */
package com.zaltatro.fanxing.core.protocol.hevc;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * Asks whether HEVC video may be used on this device.
 */
public class HevcModeProtocol extends HttpProtocol {

    public HevcModeProtocol(Context context) {
        super(context);
    }

    public void fetchHevcMode(ResponseCallback callback) {
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/conf/video/hevc", null, callback);
    }
}
