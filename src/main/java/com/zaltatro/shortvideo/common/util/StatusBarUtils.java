/*
 * Colors the status bar of an activity or window. On Lollipop and newer it sets the window's own
 * status bar color and lets content lay out behind the bar. On KitKat it makes the bar translucent
 * and paints a plain View, sized to the status bar height, into the decor view. adjustAlpha
 * applies the requested opacity in both paths, and the static statusBarColor and statusBarAlpha
 * supply the values for the one-argument overload.
 */
package com.zaltatro.shortvideo.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Both fields start at 0, so applyStatusBar(act) without setting them gives alpha 0 and a
     * fully transparent bar.
     */
    public static int statusBarColor;
    public static float statusBarAlpha;

    public static void applyStatusBar(Activity act) {
        applyStatusBar(act, statusBarColor, statusBarAlpha);
    }

    public static void applyStatusBar(Activity act, int color, float alpha) {
        applyStatusBar(act.getWindow(), color, alpha);
    }

    public static void applyStatusBar(Window window, int color, float alpha) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(adjustAlpha(color, alpha));
            // OR-ing into the current visibility keeps flags set elsewhere while asking for layout
            // under the status bar.
            int flag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flag);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintStatusBar((ViewGroup) window.getDecorView(), color, alpha);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            int flag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    public static void setLightStatusBar(Window window, boolean light) {
        int flag = window.getDecorView().getSystemUiVisibility();
        if (light) {
            // Asks the system for dark status bar icons, for light backgrounds; the other
            // visibility bits are kept.
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flag);
    }

    public static void fitStatusBarHeight(Context context, View view) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Writes into the view's existing layout params, so the view must already have them or
            // this throws NullPointerException.
            lp.height = getStatusBarHeight(context);
        }
    }

    public static void tintStatusBar(ViewGroup decorView, int color, float alpha) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int adjustedColor = adjustAlpha(color, alpha);
            // Finding the tint view by this id lets repeated calls recolor the same view instead
            // of adding another one.
            View tinyView = decorView.findViewById(android.R.id.custom);
            if (tinyView == null) {
                // The view is only created for a nonzero color, so a first call that resolves to
                // fully transparent black adds nothing.
                if (adjustedColor != 0) {
                    tinyView = new View(decorView.getContext());
                    tinyView.setId(android.R.id.custom);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(decorView.getContext()));
                    decorView.addView(tinyView, layoutParams);
                }
            }
            if (tinyView != null) {
                tinyView.setBackgroundColor(adjustedColor);
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the framework's own status_bar_height dimension when the platform exposes it.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }

        // 取不到系统资源时按24dp计算
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());
    }

    public static int adjustAlpha(int color, float alpha) {
        // A zero alpha byte is read as opaque: 0x336699 with alpha 0.5 gives a = 255 * 0.5 = 127,
        // so 0x7F336699. For 0x80FF0000, 128 * 0.5 gives 0x40FF0000.
        int a = (color & 0xff000000) == 0 ? 0xff : color >>> 24;
        a = (int) (a * alpha);
        return (int) ((color & 0x00ffffff) | (a << 24));
    }

}
