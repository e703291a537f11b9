package com.zaltatro.shortvideo.common.utils;

import android.os.Build;

/**
 * 系统版本判断。
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
