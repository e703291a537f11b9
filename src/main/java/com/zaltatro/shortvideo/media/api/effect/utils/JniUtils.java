/*
 * Loads the effect layer's native libraries through System.loadLibrary and keeps the result in a
 * static status. Once a load succeeds, later calls to loadLibrarys return true without loading
 * again. A failed attempt is logged and marked as failed, but only the success state skips
 * loading, so the next call tries every library again.
 */
package com.zaltatro.shortvideo.media.api.effect.utils;

import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

public class JniUtils {
    public static final String TAG = JniUtils.class.getSimpleName();

    /**
     * The libraries are loaded front to back, and the first UnsatisfiedLinkError ends the loop, so
     * the entries after it are not attempted.
     */
    final static String[] LIBRARY_ARRAYS = {"yuv", "mediaeffect", "mediaeffectjni"};
    private static final int LOAD_LIBRARY_STATUS_NONE = 0;
    private static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;
    private static final int LOAD_LIBRARY_STATUS_FAIL = -1;

    private static int loadLibraryStatus = LOAD_LIBRARY_STATUS_NONE;


    public static boolean loadLibrarys() {
        boolean status = true;
        if (loadLibraryStatus != LOAD_LIBRARY_STATUS_SUCCESS) {
            status = tryLoadLocalLibs();
        }
        return status;
    }

    /**
     * 加载so文件
     */
    private static boolean tryLoadLocalLibs() {
        boolean success = false;
        try {
            for (String lib : LIBRARY_ARRAYS) {
                System.loadLibrary(lib);
            }
            loadLibraryStatus = LOAD_LIBRARY_STATUS_SUCCESS;
        } catch (UnsatisfiedLinkError e) {
            MediaEffectLog.e(TAG, "tryLoadLocalLibs error:" + e.getMessage());
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }
        MediaEffectLog.i(TAG, "MediaEffect JniUtils loadLibraryStatus: " + loadLibraryStatus);
        success = (loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS);
        return success;
    }
}
