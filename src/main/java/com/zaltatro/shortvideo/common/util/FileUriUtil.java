/*
 * Wraps PermissionHelper.getUriForFile for callers that hand a file to another app.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.permission.PermissionHelper;

import java.io.File;

/**
 * The Uri a file is handed to another app with (the camera, the crop screen): a content address of
 * the app's file provider, which that app writes through its content resolver; the caller reads the
 * file back at its own path.
 */
public class FileUriUtil {

    public static Uri getFileUri(Context context, File file) {
        return PermissionHelper.getUriForFile(context, file);
    }
}
