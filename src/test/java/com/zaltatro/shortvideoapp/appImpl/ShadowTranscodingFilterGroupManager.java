package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.shortvideo.media.effect.TranscodingFilterGroupManager;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The media effect library's native filter chain of the transcode for the tests
 * (robolectric.properties names it): the effects need the device's GL engine, which is not here,
 * so it takes their settings and draws nothing; the transcode's stand-in (ShadowTranscode) writes
 * the video from the source file.
 */
@Implements(TranscodingFilterGroupManager.class)
public class ShadowTranscodingFilterGroupManager {
    @Implementation
    protected long nativeInit(String lyricFilePath, int width, int height, int targetWidth, int targetHeight, int rotateAngle) {
        return 1;
    }

    @Implementation
    protected void nativeRenderTexture(long handle, int textureId, int width, int height, boolean isOESTexture, int transformType,
                                       long ptsMs, byte[] rgbaOut, int sourceIndex, int rotateAngle) {
    }

    @Implementation
    protected void nativeRenderData(long handle, ByteBuffer yuvData, long ptsMs, int width, int height, int strideWidth,
                                    int strideHeight, byte[] rgbaOut, int sourceIndex, int rotateAngle) {
    }

    @Implementation
    protected void nativeSetParam(long handle, String name, Object param) {
    }

    @Implementation
    protected void nativeSetLookupParam(long handle, String filterStyle, float strength) {
    }

    @Implementation
    protected void nativeSetLyric(long handle, int hasLyric, String lyricPath, int offset) {
    }

    @Implementation
    protected void nativeSetWaterParam(long handle, int hasWaterMark, String waterPath, String waterId) {
    }

    @Implementation
    protected void nativeSetDynamicLyricParam(long handle, int showMode, long offsetPts, boolean isShow) {
    }

    @Implementation
    protected void nativeDestroy(long handle) {
    }
}
