package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The Uri a file is handed on with; callers read it back with new File(uri.getPath()).
 */
public class FileUriUtil {

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
