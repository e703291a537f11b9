/*
 * Gives the short video editor its folder for cut audio, resolved through
 * FileUtils2.getDiskCacheDir under the fixed name sv_audio.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the short video editor.
 */
public class SvStorageUtils {

    /**
     * Where cut audio (m4a made from an mp3 background) is kept; created when missing.
     */
    public static File getAudioCacheDir(Context context) {
        return FileUtils2.getDiskCacheDir(context, "sv_audio");
    }
}
