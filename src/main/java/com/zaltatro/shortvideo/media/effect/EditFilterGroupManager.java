/*
 * Holds one native effect-chain handle: init creates it from the lyric path and the texture and
 * surface sizes, every other call forwards that handle with its arguments, and destroy frees it
 * and sets it back to 0. Nothing is checked on the Java side, so init must come first and nothing
 * may be called after destroy. The parameter setters share one native entry point and differ only
 * in the key string they pass.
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
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;

import java.util.List;

/**
 * The edit preview's filter chain (time effects, lookup filters, lyric, animations, split screen)
 * of the native media effect library, run on the player's GL thread.
 */
public class EditFilterGroupManager {
    /**
     * Fixed at construction and read only by init.
     */
    private final String mLyricFilePath;
    /**
     * 0 before init and after destroy.
     */
    private long mNativeHandle;

    public EditFilterGroupManager(String lyricFilePath) {
        mLyricFilePath = lyricFilePath;
    }

    public void init(EGLContext eglContext, int textureWidth, int textureHeight, int surfaceWidth, int surfaceHeight) {
        // Texture size comes before surface size in the native call; since all four are ints,
        // swapping them would compile without complaint.
        mNativeHandle = nativeInit(mLyricFilePath, textureWidth, textureHeight, surfaceWidth, surfaceHeight);
    }

    public void setSurfaceSize(int width, int height) {
        nativeSetSurfaceSize(mNativeHandle, width, height);
    }

    public void setTextureSize(int width, int height) {
        nativeSetTextureSize(mNativeHandle, width, height);
    }

    public void processData(MediaData mediaData) {
        // The MediaData object itself is handed over, so its fields are what the native chain
        // sees.
        nativeProcessData(mNativeHandle, mediaData);
    }

    public void filterSwitch(String firstPath, float firstStrength, String secondPath, float secondStrength, float slideValue) {
        // Two lookup filters, each a path and a strength, plus slideValue, all passed through
        // unchanged.
        nativeFilterSwitch(mNativeHandle, firstPath, firstStrength, secondPath, secondStrength, slideValue);
    }

    public void setTimeEffectType(int type) {
        nativeSetTimeEffectType(mNativeHandle, type);
    }

    public void setPictureParam(PictureParamNode param) {
        // Each setter below hands its object to nativeSetParam under its own key, so a new kind of
        // parameter needs a key of its own. A list goes over whole, not element by element.
        nativeSetParam(mNativeHandle, "picture", param);
    }

    public void setGifBackParam(List<GifBackParamNode> params) {
        nativeSetParam(mNativeHandle, "gifBack", params);
    }

    public void setTranslateParam(List<TranslateParamNode> params) {
        nativeSetParam(mNativeHandle, "translate", params);
    }

    public void setAnimationParam(List<AnimationParamNode> params) {
        nativeSetParam(mNativeHandle, "animation", params);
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

    public void setPictureTemplateParam(PictureTemplateParam param) {
        // Takes one PictureTemplateParam rather than a list, as setPictureParam does.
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

    private native long nativeInit(String lyricFilePath, int textureWidth, int textureHeight, int surfaceWidth, int surfaceHeight);

    private native void nativeSetSurfaceSize(long handle, int width, int height);

    private native void nativeSetTextureSize(long handle, int width, int height);

    private native void nativeProcessData(long handle, MediaData mediaData);

    private native void nativeFilterSwitch(long handle, String firstPath, float firstStrength, String secondPath, float secondStrength, float slideValue);

    private native void nativeSetTimeEffectType(long handle, int type);

    private native void nativeSetParam(long handle, String name, Object param);

    private native void nativeSetDynamicLyricParam(long handle, int showMode, long offsetPts, boolean isShow);

    private native void nativeDestroy(long handle);
}
