/*
 * Thin static facade over DeviceUtils for size conversion, screen metrics, the soft keyboard and
 * list merging. Several methods are exact aliases of one another, so callers written against
 * either name get the same behaviour. mergeList is the only method that does work itself: it
 * builds the combined list before DeviceUtils removes repeats.
 */
package com.zaltatro.shortvideo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 尺寸换算、软键盘与列表合并等界面工具，实现见DeviceUtils。
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Same as dp2px; both names forward to DeviceUtils.dpToPx.
     */
    public static int dip2px(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static float sp2px(Context context, float sp) {
        return DeviceUtils.spToPx(context, sp);
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtils.getScreenWidth(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DeviceUtils.getStatusBarHeight(context);
    }

    /** 含系统栏的物理屏幕宽高 */
    public static int[] getPhysicalScreenSize(Context context) {
        return DeviceUtils.getRealScreenSize(context);
    }

    public static void showSoftInput(Context context, View editView) {
        DeviceUtils.showSoftInput(context, editView);
    }

    /**
     * Alias of showSoftInput, kept so both call styles work.
     */
    public static void showKeyboard(Context context, View editView) {
        DeviceUtils.showSoftInput(context, editView);
    }

    public static void hideSoftInput(Activity activity) {
        DeviceUtils.hideSoftInput(activity);
    }

    /**
     * Alias of hideSoftInput.
     */
    public static void hideKeyboard(Activity activity) {
        DeviceUtils.hideSoftInput(activity);
    }

    /** newData 去重后，去掉 oldData 中已有的项 */
    @SuppressWarnings("unchecked")
    public static <T> List<T> removeDuplicates(List<T> oldData, List<T> newData) {
        return DeviceUtils.excludeList(oldData, newData);
    }

    /** oldData 之后接上 newData，去掉重复项 */
    @SuppressWarnings("unchecked")
    public static <T> List<T> mergeList(List<T> oldData, List<T> newData) {
        // A fresh list is built, so neither input list is changed by the merge.
        List<T> all = new ArrayList<T>();
        // A null list counts as empty, so either or both arguments may be null.
        if (oldData != null) {
            all.addAll(oldData);
        }
        if (newData != null) {
            all.addAll(newData);
        }
        // Old items come before new ones in the list handed on; for example, old [a, b] and new
        // [b, c] reach uniqueList as [a, b, b, c].
        return DeviceUtils.uniqueList(all);
    }
}
