/*
 * Switches the status bar's text and icons between dark and light for the calling activity. It
 * first tries vendor hooks reached by reflection, then the stock system UI visibility flags. It
 * returns a code telling which path ended up in effect.
 */
package com.zaltatro.shortvideo.common.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {
    public static int setStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkMode(activity, dark);
    }

    /**
     * 设置android状态栏的字体颜色，状态栏为亮色的时候字体和图标是黑色，状态栏为暗色的时候字体和图标为白色
     *
     * @param dark     状态栏字体是否为黑色
     * @return 1:MIUI 2:Flyme 3:android6.0 4:android5.x
     */
    public static int setStatusBarDarkMode(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        int oldSystemUiFlags = decorView.getSystemUiVisibility();
        int newSystemUiFlags = oldSystemUiFlags;
        // On API 23 and up the result becomes 3 even when a vendor hook succeeded, and on API
        // 21–22 it returns 4. So 1 or 2 come back only on API 19–20, and below 19 the result is 0.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkIcon(activity.getWindow(), dark)) {
                result = 1;
            } else if (setMeizuDarkIcon(activity.getWindow(), dark)) {
                result = 2;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (dark) {
                    //设置状态栏黑色字体
                    newSystemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    //恢复状态栏白色字体
                    newSystemUiFlags &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                // The decor view is written only when a bit actually changes, and other visibility
                // flags keep their values.
                if (newSystemUiFlags != oldSystemUiFlags) {
                    decorView.setSystemUiVisibility(newSystemUiFlags);
                }
                result = 3;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (dark) {
                    // Example: flags 0x0 with dark true become 0x10; with dark false, 0x10 becomes
                    // 0x0 and the other bits are untouched.
                    newSystemUiFlags |= 0x10;
                } else {
                    newSystemUiFlags &= ~0x10;
                }
                if (newSystemUiFlags != oldSystemUiFlags) {
                    decorView.setSystemUiVisibility(newSystemUiFlags);
                }
                return 4;
            }
        }
        return result;
    }

    /**
     * 设置MIUI 状态栏字体颜色
     */
    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            // Any reflection failure, such as the class being absent on other systems, is
            // swallowed and reported as false.
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                field.setAccessible(true);
                // The flag is a static field, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.setAccessible(true);
                // The second argument is the mask, so only the dark-mode bit changes: it is set
                // when dark and cleared otherwise.
                extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 设置魅族 状态栏字体颜色
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field read with a null instance, while meizuFlags is
                // per instance and is read from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited attributes take effect only once they are passed back through
                // setAttributes.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }
}
