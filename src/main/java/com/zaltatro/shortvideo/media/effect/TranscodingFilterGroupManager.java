/*
 * Holds one native handle made by init from the lyric path, the input and target sizes and a
 * rotation. Every render and setter passes that handle, and destroy frees it and sets it to 0, so
 * init comes first. A frame goes in either as a GL texture or as YUV bytes in a ByteBuffer, and
 * both overloads write the drawn picture into the caller's byte array. Most setters share one
 * native entry point keyed by a string, while lookup, lyric, watermark and dynamic lyric have
 * their own.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.EGLContext;

import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The transcode's filter chain of the native media effect library: it draws each frame (a texture
 * or YUV data) with the effects and reads the result back as RGBA for the encoder.
 */
public class TranscodingFilterGroupManager {
    private final String mLyricFilePath;
    /**
     * 0 before init and after destroy.
     */
    private long mNativeHandle;

    public TranscodingFilterGroupManager(String lyricFilePath) {
        mLyricFilePath = lyricFilePath;
    }

    public void init(EGLContext eglContext, int width, int height, int targetWidth, int targetHeight, int rotateAngle) {
        // Input size, target size and rotation are given once here; render then passes its own
        // per-frame size and angle.
        mNativeHandle = nativeInit(mLyricFilePath, width, height, targetWidth, targetHeight, rotateAngle);
    }

    /**
     * rgbaOut is the caller's array that the result is written into; at four bytes a pixel, a
     * 720×1280 picture needs 3,686,400 bytes.
     */
    public void render(int textureId, int width, int height, boolean isOESTexture, int transformType, long ptsMs,
                       byte[] rgbaOut, int sourceIndex, int rotateAngle) {
        // Texture path: isOESTexture tells the native side whether the id is an external OES
        // texture rather than a plain 2D one; transformType and sourceIndex go through unchanged.
        nativeRenderTexture(mNativeHandle, textureId, width, height, isOESTexture, transformType, ptsMs, rgbaOut, sourceIndex, rotateAngle);
    }

    public void render(ByteBuffer yuvData, long ptsMs, int width, int height, int strideWidth, int strideHeight,
                       byte[] rgbaOut, int sourceIndex, int rotateAngle) {
        // YUV path: the strides give the buffer's row length and row count, which can exceed width
        // and height, e.g. a 720-wide picture stored in 768-byte rows.
        nativeRenderData(mNativeHandle, yuvData, ptsMs, width, height, strideWidth, strideHeight, rgbaOut, sourceIndex, rotateAngle);
    }

    public void setTimeEffectParam(ArrayList<EffectParam> effects) {
        // The whole effect list goes over at once, not effect by effect.
        nativeSetParam(mNativeHandle, "timeEffect", effects);
    }

    public void setLookupParam(String filterStyle, float strength) {
        // Lookup, lyric and watermark each have their own native call rather than a nativeSetParam
        // key.
        nativeSetLookupParam(mNativeHandle, filterStyle, strength);
    }

    public void setLyric(int hasLyric, String lyricPath, int offset) {
        // hasLyric is an int, passed through as is with the path and offset.
        nativeSetLyric(mNativeHandle, hasLyric, lyricPath, offset);
    }

    public void setWaterParam(int hasWaterMark, String waterPath, String waterId) {
        nativeSetWaterParam(mNativeHandle, hasWaterMark, waterPath, waterId);
    }

    public void setPictureParam(PictureParamNode param) {
        nativeSetParam(mNativeHandle, "picture", param);
    }

    public void setTranslateParam(List<TranslateParamNode> params) {
        nativeSetParam(mNativeHandle, "translate", params);
    }

    public void setPictureDynamicParam(List<PictureDynamicParamNode> params) {
        nativeSetParam(mNativeHandle, "pictureDynamic", params);
    }

    public void setSplitScreenParam(List<SplitScreenParamNode> params) {
        nativeSetParam(mNativeHandle, "splitScreen", params);
    }

    public void setCurveAnimationParam(List<CurveAnimationParamNode> params) {
        nativeSetParam(mNativeHandle, "curveAnimation", params);
    }

    public void setGifBackParam(List<GifBackParamNode> params) {
        nativeSetParam(mNativeHandle, "gifBack", params);
    }

    public void setAnimationParam(List<AnimationParamNode> params) {
        nativeSetParam(mNativeHandle, "animation", params);
    }

    public void setPictureTemplateParam(PictureTemplateParam param) {
        // Takes one PictureTemplateParam, not a list.
        nativeSetParam(mNativeHandle, "pictureTemplate", param);
    }

    public void setDynamicLyricParam(int showMode, long offsetPts, boolean isShow) {
        nativeSetDynamicLyricParam(mNativeHandle, showMode, offsetPts, isShow);
    }

    public void destroy() {
        nativeDestroy(mNativeHandle);
        // Reset so the freed handle is not kept.
        mNativeHandle = 0;
    }

    private native long nativeInit(String lyricFilePath, int width, int height, int targetWidth, int targetHeight, int rotateAngle);

    private native void nativeRenderTexture(long handle, int textureId, int width, int height, boolean isOESTexture, int transformType,
                                            long ptsMs, byte[] rgbaOut, int sourceIndex, int rotateAngle);

    private native void nativeRenderData(long handle, ByteBuffer yuvData, long ptsMs, int width, int height, int strideWidth,
                                         int strideHeight, byte[] rgbaOut, int sourceIndex, int rotateAngle);

    private native void nativeSetParam(long handle, String name, Object param);

    private native void nativeSetLookupParam(long handle, String filterStyle, float strength);

    private native void nativeSetLyric(long handle, int hasLyric, String lyricPath, int offset);

    private native void nativeSetWaterParam(long handle, int hasWaterMark, String waterPath, String waterId);

    private native void nativeSetDynamicLyricParam(long handle, int showMode, long offsetPts, boolean isShow);

    private native void nativeDestroy(long handle);
}
