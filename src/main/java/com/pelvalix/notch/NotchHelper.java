package com.pelvalix.notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * Detects a display notch by vendor and measures its height in pixels; the detected type is
 * computed once and cached for the process.
 */
public class NotchHelper {

    private static String logTag = "Notch_TAG";
    // Cached detection result; 0 means detection has not run yet
    private static int cachedNotchType = 0;
    public static final int NOTCH_TYPE_ANDROID_P = 1;
    public static final int NOTCH_TYPE_HUAWEI = 2;
    public static final int NOTCH_TYPE_OPPO = 3;
    public static final int NOTCH_TYPE_VIVO = 4;
    public static final int NOTCH_TYPE_XIAOMI = 5;
    /**
     * Negative so that a "no notch" result is cached too and never collides with the 0 that marks
     * detection as not yet run.
     */
    private static final int NOTCH_NTH_NONE = -1;

    public static int getNotchType(Context context) {
        // A cached result skips the reflection and feature lookups below on every later call.
        if (cachedNotchType != 0) return cachedNotchType;
        try {
            // Checked first: on API 28 and up the platform cutout API is used and the vendor
            // probes never run.
            if (Build.VERSION.SDK_INT >= 28) {
                cachedNotchType = NOTCH_TYPE_ANDROID_P;
            } else if (hasHuaweiNotch(context)) {
                cachedNotchType = NOTCH_TYPE_HUAWEI;
            } else if (hasOppoNotch(context)) {
                cachedNotchType = NOTCH_TYPE_OPPO;
            } else if (hasVivoNotch(context)) {
                cachedNotchType = NOTCH_TYPE_VIVO;
            } else if (hasMiuiNotch()) {
                cachedNotchType = NOTCH_TYPE_XIAOMI;
            } else {
                cachedNotchType = NOTCH_NTH_NONE;
            }
        } catch (Exception e) {
            // On failure the cache stays 0, so the next call retries detection instead of keeping
            // a result.
            e.printStackTrace();
        }
        return cachedNotchType;
    }

    /**
     * Height in pixels; 0 for no notch, an unrecognised type, or any failed lookup.
     */
    public static int getNotchHeight(Activity activity) {
        int notchHeight = 0;
        switch (getNotchType(activity)) {
            case NOTCH_TYPE_ANDROID_P:
                notchHeight = getNotchHeightFromCutout(activity.getWindow());
                break;
            case NOTCH_TYPE_HUAWEI:
                // The fallback array {0, 0} keeps this at 0 when the vendor call fails.
                notchHeight = getHuaweiNotchSize(activity)[1];
                break;
            case NOTCH_TYPE_OPPO:
                // No notch size is read for this type; the status bar height is used as the notch
                // height.
                notchHeight = getStatusBarHeight(activity);
                break;
            case NOTCH_TYPE_VIVO:
                notchHeight = getStatusBarHeight(activity);
                break;
            case NOTCH_TYPE_XIAOMI:
                notchHeight = getNotchResourceHeight(activity);
                break;
        }
        return notchHeight;
    }

    private static int getNotchHeightFromCutout(Window window) {
        int notchHeight = 0;
        View decorView = window.getDecorView();
        // Null while the decor view is not attached to a window, so calling this too early yields
        // 0.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                // Only the top safe inset is reported; a cutout that leaves the top inset at 0
                // gives 0.
                if (displayCutout.getBoundingRects() != null && displayCutout.getBoundingRects().size() > 0
                        && displayCutout.getSafeInsetTop() > 0) {
                    notchHeight = displayCutout.getSafeInsetTop();
                }
            }
        }
        return notchHeight;
    }

    private static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> cls = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = cls.getMethod("hasNotchInScreen");
            // Invoked with no instance, which only works for a static method; anything else lands
            // in a catch and yields false.
            ret = (boolean) get.invoke(cls);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(logTag, "hasNotchInScreen Exception");
        }
        // Any failure, including the class being absent, returns false.
        return ret;
    }

    private static int[] getHuaweiNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> cls = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = cls.getMethod("getNotchSize");
            ret = (int[]) get.invoke(cls);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(logTag, "getNotchSize Exception");
        }
        return ret;
    }

    private static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static boolean hasVivoNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchInVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchInVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchInVivo Exception");
        } finally {
            // The return in finally makes every failure path answer false.
            return ret;
        }
    }

    private static boolean hasMiuiNotch() {
        boolean ret = false;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // An unset property reads as the default 0, so only an explicit 1 counts as a notch.
            ret = (int) get.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
        }
        return ret;
    }

    private static int getNotchResourceHeight(Context context) {
        // getIdentifier returns 0 when the resource is not defined, so such devices report height
        // 0.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

}
