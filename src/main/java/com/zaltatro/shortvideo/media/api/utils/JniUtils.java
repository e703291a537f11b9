/*
 * Loads the media SDK's ten native libraries and caches the result in a static status. The list
 * holds the same codec, streaming, ffmpeg and yuv libraries as the recording loader, then the two
 * effect libraries, with svmedia last. loadLibrarys skips loading once that status is success and
 * otherwise calls tryLoadLocalLibs, which logs any error and the final status.
 */
package com.zaltatro.shortvideo.media.api.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

public class JniUtils {
    public static final String TAG = JniUtils.class.getSimpleName();

    final static String LIBRARY_ARRAYS[] = {"shine", "x264", "fdk-aac", "rtmp",
            "opencore-amrnb", "ffmpeg", "yuv", "mediaeffect", "mediaeffectjni", "svmedia"};


    private final static int LOAD_LIBRARY_STATUS_NONE = 0;
    private final static int LOAD_LIBRARY_STATUS_SUCCESS = 1;
    private final static int LOAD_LIBRARY_STATUS_FAIL = -1;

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
            // A failure leaves any libraries loaded before it in place, and the next loadLibrarys
            // call starts again from the first entry.
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }
        SVLog.i(TAG, "Mediasdk JniUtils loadLibraryStatus: " + loadLibraryStatus);
        success = (loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS);
        return success;
    }
}
