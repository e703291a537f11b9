/*
 * Preloads image textures for a timed animation on a background thread, so a render thread can
 * fetch a texture ID for a presentation timestamp. AddResource copies the animation entries and
 * wakes the loader. GetTexture records the requested pts, looks it up among cached windows and, on
 * a miss, wakes the loader and polls. The loader owns an offscreen EGL context shared with the one
 * given to the constructor, so its textures can be used there. Each reload deletes all cached
 * textures and loads up to MAX_CACHE_COUNT entries, starting at the entry that covers the latest
 * pts.
 */
package com.zaltatro.shortvideo.media;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.record.gles.EglCore;

import java.util.ArrayList;
import java.util.List;

public class ResourceLoad {

    public static final String TAG = ResourceLoad.class.getSimpleName();

    /**
     * The loader waits only once this many entries have been loaded.
     */
    private final int MAX_CACHE_COUNT = 5;
    /**
     * Starting at the maximum makes the loader block on its first pass until it is woken. clear()
     * sets the count to 0 before every reload.
     */
    private int mCurrentCacheCount = MAX_CACHE_COUNT;
    private List<TextureCache> mTextureCacheList = null;
    private AnimationParam mAnimationParam = null;
    /**
     * Entry index where the next load starts; the binary search sets it, and loading advances it
     * with wraparound.
     */
    private int mCurrentTextureCacheIndex = 0;
    private ResourceLoadThread mResourceLoadThread = null;
    /**
     * Guards the entry list, the cache and the loader's reload, so GetTextureInternal never scans
     * a list that is being rebuilt.
     */
    private Object mLock= new Object();
    private EGLContext mSharedContext;
    private EglCore mEglCore = null;
    private EGLSurface mEglSurface;
    private Object mReleaseSyncLock = new Object();

    /**
     * Last pts that GetTexture asked for; the loader reads it to decide where its next batch
     * begins.
     */
    private long mCurrentPts = 0;

    public ResourceLoad(EGLContext eglContext) {

        mAnimationParam = new AnimationParam();
        mTextureCacheList = new ArrayList<>();
        mSharedContext = eglContext;
        mResourceLoadThread = new ResourceLoadThread();
        // EGL setup happens on the new thread, not here.
        mResourceLoadThread.start();
    }

    public void AddResource(AnimationParam animationParam) {

        synchronized (mLock) {

            // The copy happens under mLock because the loader reads the entries inside the same
            // lock.
            mAnimationParam.copyValueFrom(animationParam);
            mResourceLoadThread.notifyOfContinueCreate();
        }
    }

    /**
     * Deletes each cached GL texture and empties the cache. GL deletes need a current context:
     * run() calls this on the loader thread, where its EGL context is current, before each reload
     * and on exit.
     */
    public void clear()
    {
        if (mTextureCacheList != null) {

            for (int i = 0; i < mTextureCacheList.size(); i++) {

                TextureCache textureCache = mTextureCacheList.get(i);
                if (textureCache != null) {
                    if (textureCache.textureInfo != null && textureCache.textureInfo.mTextureID != -1) {
                        OpenGlUtils.deleteTexture(textureCache.textureInfo.mTextureID);
                    }
                    textureCache.startTime = -1.0f;
                    textureCache.endTime = -1.0f;
                    textureCache.path = null;
                    textureCache.sourceIndex = -1;
                }
            }
        }

        mTextureCacheList.clear();

        // A zero count lets the loader's next pass skip its wait and fill the cache again.
        mCurrentCacheCount = 0;
    }

    public void release() {

        MediaEffectLog.i(TAG, "release begin");
        synchronized (mReleaseSyncLock)
        {
            try {
                // release() interrupts while holding mReleaseSyncLock. The loader's final notify
                // then cannot run until wait() gives up the lock, so the wake-up is not missed.
                mResourceLoadThread.interrupt();
                mResourceLoadThread = null;
                // Blocks until run() has cleared the cache and released EGL.
                mReleaseSyncLock.wait();
            } catch (InterruptedException e) {
                MediaEffectLog.e(TAG, "release error=" + e.toString());
            }
        }
        MediaEffectLog.i(TAG, "release end");
    }

    /**
     * Returns the texture ID of the first cached entry whose inclusive window startTime..endTime
     * holds curPts, or -1 when none is loaded.
     */
    private int GetTextureInternal(long curPts, int sourceIndex) {

        synchronized (mLock) {

            for (int i = 0; i < mTextureCacheList.size(); i++) {

                TextureCache textureCache = mTextureCacheList.get(i);

                if (curPts >= textureCache.startTime && curPts <= textureCache.endTime && textureCache.textureInfo != null) {

                    return textureCache.textureInfo.mTextureID;
                }
            }

            return -1;
        }
    }

    /**
     * Returns -1 at once when curPts lies outside the whole animation. Otherwise it re-polls the
     * cache up to 20 times, 10 ms apart, waking the loader each time. A lasting miss therefore
     * blocks the caller for about 200 ms before returning -1.
     */
    public int GetTexture(long curPts, int sourceIndex) {

        if (!checkPtsInParamList(curPts)) {
            return -1;
        }
        // Stored before the lookup, so a loader woken below reloads around this pts.
        mCurrentPts = curPts;

        int id = GetTextureInternal(curPts, sourceIndex);
        int i = 0;

        while (-1 == id && i < 20) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                MediaEffectLog.e(TAG, "GetTexture error=" + e.getMessage());
                // An interrupt ends polling early and returns the -1 from the last lookup.
                return id;
            }

            // A loader parked on a full cache wakes, drops the cache and refills from the entry
            // that covers mCurrentPts.
            mResourceLoadThread.notifyOfContinueCreate();
            ++i;
            id = GetTextureInternal(curPts, sourceIndex);
        }

        return id;
    }

    private class ResourceLoadThread extends Thread {

        private final Object SYNC = new Object();

        ResourceLoadThread() {
            super(TAG);
        }

        /**
         * A notify with no waiting thread has no effect and is not queued. For that reason
         * GetTexture repeats it on every poll.
         */
        public void notifyOfContinueCreate() {
            synchronized (SYNC) {

                SYNC.notify();
            }
        }

        @Override
        public void run() {

            MediaEffectLog.i(TAG, "init begin");

            // The context is created on this thread so it is current here. Sharing with
            // mSharedContext makes texture IDs loaded here valid for the renderer. The 10x10
            // offscreen surface exists only to give makeCurrent a target.
            mEglCore = new EglCore(mSharedContext, 1);
            mEglSurface = mEglCore.createOffscreenSurface(10, 10);
            mEglCore.makeCurrent(mEglSurface);

            MediaEffectLog.i(TAG, "init end");

            while (false == isInterrupted()) {

                try {

                    synchronized (SYNC) {

                        // The loader waits only when the cache is full. AddResource, GetTexture or
                        // an interrupt ends the wait.
                        if (mCurrentCacheCount >= MAX_CACHE_COUNT) {

                            SYNC.wait();
                        }
                    }


                    synchronized (mLock) {

                        // Every reload starts from an empty cache, so textures from the previous
                        // batch are deleted even when the batches overlap.
                        clear();

                        // The search also moves mCurrentTextureCacheIndex to the entry that covers
                        // mCurrentPts. If no entry covers it, nothing loads and the count stays 0,
                        // so the next pass runs again without waiting.
                        if (true == commonBinarySearch(mCurrentPts)) {

                            int listSize = mAnimationParam.mAnimationInternalParamList.size();

                            // A failed loadTexture still takes its slot and moves the index on, so
                            // a picture that cannot load is skipped rather than retried.
                            while (mCurrentCacheCount < MAX_CACHE_COUNT) {

                                AnimationParam.AnimationInternalParam animationInternalParam = mAnimationParam.mAnimationInternalParamList.get(mCurrentTextureCacheIndex);
                                if (animationInternalParam == null || animationInternalParam.path == null) {
                                    MediaEffectLog.e(TAG, "cache textureCache mAnimationParam.mAnimationInternalParamList error");
                                    // Ends the batch early; the count stays below the maximum, so
                                    // the next pass reloads without waiting.
                                    break;
                                }

                                TextureCache textureCache = new TextureCache();
                                textureCache.startTime = animationInternalParam.startTime;
                                textureCache.endTime = animationInternalParam.endTime;
                                textureCache.sourceIndex = animationInternalParam.sourceIndex;
                                textureCache.textureInfo = new TextureInfo();


                                if (true == OpenGlUtils.loadTexture(animationInternalParam.path, textureCache.textureInfo)) {
                                    mTextureCacheList.add(textureCache);
                                }
                                ++mCurrentCacheCount;

                                ++mCurrentTextureCacheIndex;
                                // Wraps to the start. With 8 entries and the search landing on
                                // index 6, one batch loads 6, 7, 0, 1, 2.
                                if (mCurrentTextureCacheIndex >= listSize) {
                                    mCurrentTextureCacheIndex = 0;
                                }
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    MediaEffectLog.e(TAG, "cache ResourceLoadThread run error=" + e.toString());
                    // Catching InterruptedException clears the flag, so it is set again to make
                    // the while condition end the loop.
                    interrupt();
                }
            }

            // Textures are freed while this thread's context is still current, before the EGL
            // objects are released.
            clear();

            if (mEglCore != null) {
                mEglCore.releaseSurface(mEglSurface);
                mEglCore.release();
                mEglCore = null;
            }

            synchronized (mReleaseSyncLock) {

                // Wakes release(), which is blocked in mReleaseSyncLock.wait().
                mReleaseSyncLock.notify();
            }
        }
    };

    /**
     * True only when the list is non-empty and curPts lies between the first entry's startTime and
     * the last entry's endTime, inclusive. The check relies on the entries being in time order.
     */
    private boolean checkPtsInParamList(long curPts) {

        if (mAnimationParam != null && mAnimationParam.mAnimationInternalParamList != null) {

            int listSize = mAnimationParam.mAnimationInternalParamList.size();
            if (listSize > 0) {
                if (curPts >= mAnimationParam.mAnimationInternalParamList.get(0).startTime && curPts <= mAnimationParam.mAnimationInternalParamList.get(listSize - 1).endTime) {
                    return true;
                }
                MediaEffectLog.i(TAG, "checkPtsInParamList false pts=" + curPts + " mAnimationParam.mAnimationInternalParamList.get(0).startTime=" + mAnimationParam.mAnimationInternalParamList.get(0).startTime + " mAnimationParam.mAnimationInternalParamList.get(size - 1).endTime=" + mAnimationParam.mAnimationInternalParamList.get(listSize - 1).endTime);
            }
        }

        return false;
    }

    /**
     * Binary search over time-ordered windows; on a hit it stores the matching index. For windows
     * [0,99] and [200,300] with target 150: mid 0 ends at 99, so low becomes 1; mid 1 starts at
     * 200, so high becomes 0; the loop exits and returns false.
     */
    private boolean commonBinarySearch(long targetValue) {

        if (true == checkPtsInParamList(targetValue)) {

            int low = 0;
            int high = mAnimationParam.mAnimationInternalParamList.size() - 1;

            while (low <= high) {

                int mid = (low + high) / 2;
                AnimationParam.AnimationInternalParam midVal = mAnimationParam.mAnimationInternalParamList.get(mid);

                if (midVal.startTime > targetValue) {
                    high = mid - 1;

                } else if (midVal.endTime < targetValue) {
                    low = mid + 1;

                } else {

                    mCurrentTextureCacheIndex = mid;
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Scans from the current index to the end, then from 0 up to that index. It takes the first
     * entry that covers curPts and has a non-null, non-empty path, so matches at or after the
     * current index come first.
     */
    private boolean updateCurrentTextureCacheIndex(long curPts) {

        if (mAnimationParam != null && mAnimationParam.mAnimationInternalParamList != null) {

            int listSize = mAnimationParam.mAnimationInternalParamList.size();
            if (listSize > 0) {

                for (int i = mCurrentTextureCacheIndex; i < listSize; ++i) {

                    AnimationParam.AnimationInternalParam param = mAnimationParam.mAnimationInternalParamList.get(i);
                    if (param != null && curPts >= param.startTime && curPts <= param.endTime && param.path != null && !param.path.equals("")) {

                        mCurrentTextureCacheIndex = i;
                        return true;
                    }
                }

                for (int i = 0; i < mCurrentTextureCacheIndex; ++i) {

                    AnimationParam.AnimationInternalParam param = mAnimationParam.mAnimationInternalParamList.get(i);
                    if (param != null && curPts >= param.startTime && curPts <= param.endTime && param.path != null && !param.path.equals("")) {

                        mCurrentTextureCacheIndex = i;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A value of -1 or null marks an empty slot. startTime and endTime form the inclusive window
     * that GetTextureInternal matches.
     */
    public static class TextureCache {

        public float startTime = -1.0f;
        public float endTime = -1.0f;
        public int sourceIndex = -1;
        public TextureInfo textureInfo = null;
        public String path;
    }
}
