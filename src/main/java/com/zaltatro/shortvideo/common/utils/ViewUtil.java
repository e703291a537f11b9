/*
 * Status-bar helpers for pages whose content is drawn under a transparent status bar, forwarding
 * to StatusBarUtils. Some methods are plain aliases of others. adjustForStatusBar works on the
 * view itself by adding the status bar height to its top padding.
 */
package com.zaltatro.shortvideo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zaltatro.shortvideo.common.util.StatusBarUtils;

/**
 * 沉浸式状态栏下的页面设置，实现见StatusBarUtils。
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** 内容延伸到状态栏下，状态栏透明 */
    public static void setupActivity(Activity activity) {
        StatusBarUtils.applyStatusBar(activity);
    }

    /**
     * Alias of setupActivity.
     */
    public static void applyStyle(Activity activity) {
        StatusBarUtils.applyStatusBar(activity);
    }

    /** 占位View的高度设为状态栏高度 */
    public static void fitStatusBar(Context context, View statusBarView) {
        // Layout params must already exist, so this only works once the view has been inflated
        // into a layout; otherwise the call does nothing.
        if (context != null && statusBarView != null && statusBarView.getLayoutParams() != null) {
            StatusBarUtils.fitStatusBarHeight(context, statusBarView);
        }
    }

    /** 根布局顶部留出状态栏高度 */
    public static void adjustForStatusBar(Context context, View rootView) {
        if (context == null || rootView == null) {
            return;
        }
        // The height is added to the current top padding rather than replacing it, so calling this
        // twice on the same view pads it twice; with 24 px of padding and a 63 px bar the result
        // is 87 px.
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + StatusBarUtils.getStatusBarHeight(context),
                rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    /**
     * Alias of adjustForStatusBar.
     */
    public static void adaptRootView(Context context, View rootView) {
        adjustForStatusBar(context, rootView);
    }
}
