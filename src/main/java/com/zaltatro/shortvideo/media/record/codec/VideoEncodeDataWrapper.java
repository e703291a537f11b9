/*
 * A reusable output slot that the native encoder fills: a direct native-order buffer of
 * width×height×4 bytes, the byte count written, and the pts (-1 when unset). clear resets all
 * three before each call.
 */
package com.zaltatro.shortvideo.media.record.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VideoEncodeDataWrapper {
    int width = 0;
    int height = 0;
    ByteBuffer encodedData = null;
    int dataLen = 0;
    long pts = -1;

    public VideoEncodeDataWrapper(int width, int height) {
        this.width = width;
        this.height = height;
        encodedData = ByteBuffer.allocateDirect(width * height* 4).order(ByteOrder.nativeOrder());
    }

    public void clear() {
        dataLen = 0;
        pts = -1;
        encodedData.clear();
    }
}
