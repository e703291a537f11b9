/*
 * Places text on the clipboard as a plain-text clip with no label, doing nothing when the
 * clipboard service is unavailable; copy is a second name for copyText.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copy(Context context, String text) {
        copyText(context, text);
    }
}
