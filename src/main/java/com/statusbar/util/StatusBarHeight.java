/*
 * Passes the activity to StatusBarUtils and returns its height as is; nothing is cached here.
 */
package com.statusbar.util;

import android.app.Activity;

import com.zaltatro.shortvideo.common.util.StatusBarUtils;

/**
 * Status-bar measurement for screens that draw under the status bar.
 */
public class StatusBarHeight {

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtils.getStatusBarHeight(activity);
    }
}
