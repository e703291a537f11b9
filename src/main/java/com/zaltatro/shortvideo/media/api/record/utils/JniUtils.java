/*
 * Loads the recording layer's eight native libraries, from the codec and streaming libraries
 * through ffmpeg and yuv to svrecord, and caches the outcome in a static status. After one
 * success, loadLibrarys returns true without touching the loader. After a failure, it loads the
 * whole list again on the next call.
 */
package com.zaltatro.shortvideo.media.api.record.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

public class JniUtils {
    public static final String TAG = JniUtils.class.getSimpleName();

    /**
     * The loop walks this array in order and stops at the first library that throws
     * UnsatisfiedLinkError.
     */
    final static String[] LIBRARY_ARRAYS = {"shine", "x264", "fdk-aac", "rtmp",
            "opencore-amrnb", "ffmpeg", "yuv", "svrecord"};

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
            SVLog.e(TAG, "tryLoadLocalLibs error:" + e.getMessage());
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }
        SVLog.i(TAG, "SVRecord JniUtils loadLibraryStatus: " + loadLibraryStatus);
        success = (loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS);
        return success;
    }
}
