package com.zaltatro.common.permission;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The permission checks and requests of PermissionManager, plus content URIs for the app's files.
 */
public class PermissionHelper extends PermissionManager {

    /**
     * A content URI from the app's file provider (authority "<package>.fileprovider") from Android N
     * on, a file URI before.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
