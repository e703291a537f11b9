/*
 * Checks whether a view carries a given string as its tag; a null view or a non-string tag never
 * counts as a match.
 */
package com.zaltatro.shortvideo.common.util;

import android.text.TextUtils;
import android.view.View;

/**
 * View的tag比较。
 */
public final class ViewTagUtils {

    private ViewTagUtils() {
    }

    /** View的tag是否为与value相同的字符串 */
    public static boolean isSameTag(View view, String value) {
        if (view == null) {
            return false;
        }
        Object tag = view.getTag();
        // A null tag fails the instanceof test, so a null value never matches even though
        // TextUtils.equals treats two nulls as equal.
        return tag instanceof String && TextUtils.equals((String) tag, value);
    }
}
