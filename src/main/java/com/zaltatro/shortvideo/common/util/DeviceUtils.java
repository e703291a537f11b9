/*
 * Static helpers that read device, app and display facts from Android system services, with the
 * results passed straight back to callers and nothing kept between calls except two cached ids.
 * Screen, status bar, notch and title bar sizes are worked out by reflection or system resource
 * lookups, and each of these has a fallback value when the lookup fails. The notch check tries
 * vendor probes in a fixed order and uses the first one that matches. The channel id and from-type
 * are cached in static fields and in preferences, and on a cache miss they are parsed from entry
 * names inside the installed APK. The remaining helpers cover soft keyboard control, unit
 * conversion, list de-duplication, free storage and duration formatting.
 */
package com.zaltatro.shortvideo.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.shortvideo.R;
import com.statusbar.helper.StatusBarHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceUtils {

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionCode(Context ctx) {
        // Falls back to 1 when the package manager cannot find this app's own package.
        int versionCode = 1;
        try {
            String pkgName = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkgName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static String getVersionName(Context ctx) {
        // Falls back to the empty string when the package lookup fails.
        String versionName = "";
        try {
            String pkgName = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkgName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is fetched, so the app counts as foreground only when its
        // package owns both the top and the base activity of that task.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo != null && tasksInfo.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = tasksInfo.get(0);
            String topPackageName = taskInfo.topActivity.getPackageName();
            String basePackageName = taskInfo.baseActivity.getPackageName();
            if (topPackageName.equals(packageName) && basePackageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static String getGalleryDirectory(Context ctx) {
        if (ctx == null) {
            return null;
        }

        try {
            ContentResolver contentResolver = ctx.getContentResolver();
            String title = "title";
            String description = "description";

            // Inserts a throwaway image row so the media provider assigns it a file path, reads
            // that path back, then deletes the row, which reveals where the provider stores new
            // images.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DESCRIPTION, description);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri bmUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Cursor cursor = MediaStore.Images.Media.query(contentResolver, bmUri, new String[] {
                MediaStore.Images.ImageColumns.DATA
            });

            String path = null;
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore
                }
            }

            // The temporary row is deleted before the path is used, so no placeholder entry is
            // left in the gallery.
            contentResolver.delete(bmUri, null, null);

            if (TextUtils.isEmpty(path)) {
                return null;
            }

            // Keeps only the directory part of the reported file path and creates it when missing,
            // so callers can write into it straight away; any exception along the way yields null.
            path = FileUtils2.getDirectoryPath(path);
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isIntentResolvable(Context ctx, Intent intent) {
        // MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT, which are
        // the ones an implicit startActivity can reach.
        List<ResolveInfo> resolveInfo = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        // On Marshmallow and later this is the runtime permission check; earlier versions go
        // through PermissionChecker instead. Either way, only PERMISSION_GRANTED counts as true.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                : androidx.core.content.PermissionChecker.checkSelfPermission(context, permission)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns "" for a null context or a missing READ_PHONE_STATE grant, and "-" when the
     * telephony call yields null.
     */
    public static String getImsi(Context context) {
        String ret = "";
        if (context == null) {
            return ret;
        }
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return ret;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            ret = manager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == null) {
            ret = "-";
        }
        return ret;
    }

    /**
     * Unlike getImsi, every failure here ends as the empty string, including a null id and a
     * thrown exception.
     */
    public static String getImei(Context context) {
        String ret = "";
        if (context == null) {
            return ret;
        }
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return ret;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            ret = manager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static int getScreenWidth(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Service.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = 0;
        try {
            // getSize is looked up by reflection; if the lookup or the call throws, the deprecated
            // getWidth is used instead.
            Class clazz = Display.class;
            Method method = clazz.getMethod("getSize", Point.class);
            Point screenSize = new Point();
            method.invoke(display, screenSize);
            width = screenSize.x;
        } catch (Exception e) {
            width = display.getWidth();
        }
        return width;
    }

    public static int getScreenHeight(Context ctx) {
        if (ctx == null) {
            return 0;
        }

        WindowManager windowManager = (WindowManager) ctx.getSystemService(Service.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int height = 0;
        // Same reflective getSize path as getScreenWidth, falling back to getHeight on any
        // exception.
        try {
            Class clazz = Display.class;
            Method method = clazz.getMethod("getSize", Point.class);
            Point screenSize = new Point();
            method.invoke(display, screenSize);
            height = screenSize.y;
        } catch (Exception e) {
            height = display.getHeight();
        }
        return height;
    }

    public static int getDisplayHeight(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int height = 0;
        try {
            // From Jelly Bean MR1 on, getRealMetrics gives the full physical height including
            // system bars; earlier versions only have getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(dm);// 全屏
            } else {
                display.getMetrics(dm);
            }
            height = dm.heightPixels;
        } catch (Exception e) {
            height = display.getHeight();
        }
        return height;
    }

    public static int getDisplayWidth(Context ctx) {
        // Reads the resource display metrics directly, with no null check on the context.
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeightFromWindow(Activity activity) {
        if (activity == null) {
            return 0;
        }

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top edge is the status bar height once the window is laid out; a
        // value of 0 makes the code read the platform's internal status_bar_height dimension by
        // reflection instead, and 0 is returned if that also fails.
        int top = frame.top;
        if (top == 0) {
            int statusBarHeight;
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
                return statusBarHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return top;

    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The reflected field holds a resource id, which is converted to pixels for this
            // context.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            // If reflection fails, 25dp is used; for example, at density 3.0 this becomes 75px.
            statusBarHeight = DeviceUtils.dpToPx(context, 25);
        }
        // For an Activity, the larger of this value and the helper library's measurement is
        // returned, so the result is never below either one.
        return Math.max(statusBarHeight,
                context instanceof Activity ? StatusBarHelper.getStatusBarHeight((Activity) context) : 0);
    }

    public static int getNotchHeight(Context context) {
        //--------[刘海屏适配--------]
        try {
            // Vendor checks run in order OPPO, vivo, Huawei, MIUI and the first match decides the
            // height; any exception, or no match, means no notch and 0.
            if (DeviceUtils.hasOppoNotch(context)) {
                // On OPPO the notch height is taken to be the system status bar height.
                return getStatusBarHeightByResource(context);
            } else if (DeviceUtils.hasVivoNotch(context)) {
                // vivo has no size query here, so a fixed 27dp is converted to pixels.
                return DeviceUtils.dpToPx(context, 27);
            } else if (DeviceUtils.hasHuaweiNotch(context)) {
                // Index 1 of the Huawei size array is the height; the array is {0, 0} when the
                // query fails.
                return DeviceUtils.getHuaweiNotchSize(context)[1];
            }else if(DeviceUtils.hasMiuiNotch()){
                return DeviceUtils.getNotchHeightByResource(context);
            }
        } catch (Exception e) {
            //异常时默认为没有刘海屏
        }
        return 0;
    }
    private static int getNotchHeightByResource(Context context) {
        try {
            // Returns 0 when the platform defines no notch_height dimension.
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
    private static boolean hasMiuiNotch() {
        boolean ret = false;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("get", String.class);
            // SystemProperties.get returns a string; only "1" counts as a notch, and an empty or
            // non-numeric value makes parseInt throw, which leaves false.
            ret = Integer.parseInt((String) getInt.invoke(null, "ro.miui.notch")) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * 检测OPPO是否有凹型的刘海屏 是则有
     */
    public static boolean hasOppoNotch(Context mContext) {
        // Relies on the device advertising this system feature name; devices without it report
        // false.
        return mContext.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 检测VIVO是否有凹型的刘海屏 是则有
     */
    public static boolean hasVivoNotch(Context mContext) {
        boolean ret = false;
        try {
            // Scans the declared methods of the vendor class for isFeatureSupport
            // (case-insensitive) and calls it with the argument 32; a missing class or method
            // leaves false.
            ClassLoader cl = mContext.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();
            if (methods != null) {
                for(int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if(method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean)method.invoke(ftFeature, 32);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * 获取状态栏高度-资源值
     */
    public static int getStatusBarHeightByResource(Context context) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the name is unknown, so the height stays 0 in that case.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    /**
     * 是否有华为刘海屏
     */
    public static boolean hasHuaweiNotch(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            // The vendor utility class is loaded by name through the app's class loader and its
            // static method is invoked; any failure, such as the class being absent on non-Huawei
            // devices, leaves false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if(get != null) {
                ret = (boolean)get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {

        }
        return ret;
    }
    /**
     * 获取华为刘海屏Size (width, height)
     */
    public static int[] getHuaweiNotchSize(Context ctx) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = ctx.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The returned array is {width, height}; it stays {0, 0} when any exception is caught,
            // and the error is logged by type.
            ret = (int[])get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            FxLog.error("test","getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            FxLog.error("test","getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            FxLog.error("test","getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel for positive values; for example,
     * 25dp at density 2.75 gives 68.75 + 0.5 = 69.25, which becomes 69.
     */
    public static int dpToPx(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * dip2px and dp2px are aliases that give exactly the dpToPx result.
     */
    public static int dip2px(Context ctx, float dp) {
        return dpToPx(ctx, dp);
    }

    public static int dp2px(Context ctx, float dp) {
        return dpToPx(ctx, dp);
    }

    public static int spToPx(Context ctx, float sp) {
        // Uses scaledDensity, which follows the user's font size setting, unlike dpToPx.
        float scale = ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static void showSoftInput(Context context, View editView) {
        if (context == null || editView == null) {
            return;
        }
        // Focus is requested first because the input method manager only reports a view as active,
        // and shows the keyboard for it, once it has focus.
        if (!editView.isFocused()) {
            editView.requestFocus();
        }
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null && inputMgr.isActive(editView)) {
            inputMgr.showSoftInput(editView, 0);
        }
    }

    public static void setWindowSoftInputMode(Window window) {
        try {
            // The keyboard stays hidden when this window gains focus; any failure, such as a null
            // window, is ignored.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null && inputMgr.isActive()) {
            // Hiding needs a window token, so nothing happens when the activity has no focused
            // view.
            View rootView = activity.getCurrentFocus();
            if (rootView != null) {
                inputMgr.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }
    }

    public static void hideSoftInput(Context context, View v) {
        try {
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getCurrentTimeSeconds() {
        // Integer division drops the milliseconds, so 1999 ms becomes 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static int getNavigationBarOffset(Context ctx) {
        // Real display height minus the app-usable height, for example 2340 - 2210 = 130 pixels
        // taken by system decoration such as a navigation bar.
        return getDisplayHeight(ctx) - getScreenHeight(ctx);
    }

    public static void adjustTitleBarForStatusBar(View titleBar, Context context) {
        if (titleBar == null) {
            return;
        }
        // Before KitKat the title bar is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out behind the status bar, which is why the bar's
            // height is added to the title bar below.
            titleBar.setSystemUiVisibility(titleBar.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (titleBar.getParent() == null) {
            // in case title bar is not add to a parent
            return;
        }

        // The inner status bar spacer view, when present, is sized to the status bar height so the
        // title content starts below it.
        View statusBar = titleBar.findViewById(R.id.sv_status_bar);
        if (statusBar != null) {
            statusBar.getLayoutParams().height = getStatusBarHeight(context);
        }

        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        if (params != null) {
            // Total height equals the standard title bar height plus the status bar; for example,
            // 144px + 72px = 216px.
            params.height = (int) (context.getResources().getDimension(R.dimen.common_title_bar_height) + getStatusBarHeight(context));
            titleBar.setLayoutParams(params);
        }
    }

    public static int getTitleBarHeight(Context context) {
        // Matches the height set by adjustTitleBarForStatusBar on KitKat and later; earlier
        // versions get the plain title bar height.
        int height = (int) context.getResources().getDimension(R.dimen.common_title_bar_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height += getStatusBarHeight(context);
        }
        return height;
    }

    /**
     * Keeps the first occurrence of each element in order, comparing with equals, so [a, b, a, c]
     * becomes [a, b, c]; a new list is returned and the input must be non-null.
     */
    public static List uniqueList(List list) {
        List<Object> addlist = new ArrayList<Object>();
        for (int i = 0; i < list.size(); i++) {
            if (!addlist.contains(list.get(i))) {
                addlist.add(list.get(i));
            }
        }

        return addlist;
    }

    public static List excludeList(List list1, List list2) {
        // Returns the de-duplicated elements of list2 that are absent from list1, for example
        // list1 [b] and list2 [a, b, a, c] give [a, c]; a null list1 just de-duplicates list2.
        List<String> list2Compute = uniqueList(list2);
        if (list1 != null) {
            list2Compute.removeAll(list1);
        }

        return list2Compute;
    }

    /**
     * Cached across calls; volatile so a value written by one thread is seen by others, though
     * concurrent first calls may each scan the APK.
     */
    private volatile static int channelId = 0;

    public static int getChannelId(Context context) {
        if (channelId > 0) {
            return channelId;
        }

        // The stored value is cast to Integer, so the preference must hold an int; 0 means no id
        // has been saved yet.
        Object idObj = PrefsUtils.get(context, "KEY_CHANNEL_ID", 0);
        channelId = (Integer) idObj;
        if (channelId > 0) {
            return channelId;
        }

        // the channel id is taken from an APK entry named like ccchannel_<id>
        String ccChannelName = "";
        ZipFile zipFile = null;
        String path = context.getApplicationInfo().sourceDir;
        try {
            zipFile = new ZipFile(path);
            Enumeration<?> entries = zipFile.entries();
            ZipEntry entry;
            String zipEntryName = "";
            while (entries.hasMoreElements()) {
                entry = ((ZipEntry) entries.nextElement());
                zipEntryName = entry.getName();
                // The first entry whose name contains the marker wins; when none matches, the
                // default id 200 is used.
                if (zipEntryName.contains("ccchannel_")) {
                    ccChannelName = zipEntryName;
                    break;
                }
            }

            if (TextUtils.isEmpty(ccChannelName)) {
                ccChannelName = "ccchannel_200";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The id is the text between the first and second underscore of the whole entry name, so
        // "META-INF/ccchannel_35" splits into ["META-INF/ccchannel", "35"] and gives 35. If the
        // APK could not be opened, the name stays "", the split has one part, and 0 is returned
        // without saving.
        String[] channelArray = ccChannelName.split("_");
        if (channelArray.length >= 2) {
            String channelName = channelArray[1].trim();
            channelId = StringUtils2.parseIntOrDefault(channelName, 200);
            PrefsUtils.put(context, "KEY_CHANNEL_ID", channelId);
        }

        return channelId;
    }

    private volatile static int fromType = -1;

    /**
     * Starts at -1 and is replaced by the stored or parsed value on the first call.
     */
    public static int getFromType(Context context) {
        if (fromType > 0) {
            return fromType;
        }

        Object idObj = PrefsUtils.get(context, "KEY_FROM_TYPE", 0);
        fromType = (Integer) idObj;
        if (fromType > 0) {
            return fromType;
        }

        // the from type is taken from an APK entry named like dkfromtype_<type>
        String ccChannelName = "";
        ZipFile zipFile = null;
        String path = context.getApplicationInfo().sourceDir;
        try {
            zipFile = new ZipFile(path);
            Enumeration<?> entries = zipFile.entries();
            ZipEntry entry;
            String zipEntryName = "";
            while (entries.hasMoreElements()) {
                entry = ((ZipEntry) entries.nextElement());
                zipEntryName = entry.getName();
                if (zipEntryName.contains("dkfromtype_")) {
                    ccChannelName = zipEntryName;
                    break;
                }
            }

            // The default type is 0, and because only values above 0 count as cached, a type of 0
            // makes every call rescan the APK.
            if (TextUtils.isEmpty(ccChannelName)) {
                ccChannelName = "dkfromtype_0";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Parsing follows getChannelId: the text after the first underscore, with 0 as the
        // fallback passed to the parser.
        String[] channelArray = ccChannelName.split("_");
        if (channelArray.length >= 2) {
            String channelName = channelArray[1].trim();
            fromType = StringUtils2.parseIntOrDefault(channelName, 0);
            PrefsUtils.put(context, "KEY_FROM_TYPE", fromType);
        }

        return fromType;
    }

    public static int[] getRealScreenSize(Context context) {
        int width, height;
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics is the starting value; the reflective calls below replace it with the
        // physical size when they succeed and leave it untouched when they throw.
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // API 14 to 16 expose the raw size only through getRawWidth and getRawHeight, while 17 and
        // later have getRealSize.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        return new int[]{width, height};
    }

    public static int getNavigationBarHeight(Context context) {
        try {
            // A device with a permanent menu key is treated as having no navigation bar, and so is
            // one whose platform lacks the navigation_bar_height dimension; both cases return 0.
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            int id = context.getResources().getIdentifier
                    ("navigation_bar_height", "dimen", "android");
            if (id > 0 && !hasMenuKey) {
                return context.getResources().getDimensionPixelSize(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取SD卡剩余空间
     */

    public static long getSdCardAvailableMb() {
        try {
            String filePath = Environment.getExternalStorageDirectory().toString();
            StatFs statFs = new StatFs(filePath);
            // The cast to long happens before multiplying to avoid int overflow; for example, 4096
            // bytes times 1,000,000 blocks is about 4.1e9, which is then divided by 1048576 to
            // give 3906 MB.
            return (long) statFs.getBlockSize() * statFs.getAvailableBlocks() / (1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getDataAvailableKb() {
        try {
            // 获得一个磁盘状态对象
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize = stat.getBlockSize();    // 获得一个扇区的大小

            long totalBlocks = stat.getBlockCount();    // 获得扇区的总数
            long availableBlocks = stat.getAvailableBlocks();    // 获得可用的扇区数量

            // 总空间
            Log.d("readSystemSize", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + totalBlocks * blockSize / 1024 + "KB");
            // 可用空间
            Log.d("readSystemSize", "可用的block数目：:" + availableBlocks + ",可用大小:" + availableBlocks * blockSize / 1024 + "KB");

            // blockSize is already a long, so the product cannot overflow int, and dividing by
            // 1024 gives kilobytes; any exception returns 0.
            return availableBlocks * blockSize / 1024;
        } catch (Exception e) {
        }
        return 0;
    }

    public static String formatDuration(long second) {
        // Minutes are not capped at 59 and are padded to two digits, so 125 gives "02:05" and 3725
        // gives "62:05".
        long min = second / 60;
        String minStr = "";
        if (min > 0) {
            if(min < 10){
                minStr = "0"+min;
            }else{
                minStr = min+"";
            }
        }else{
            minStr = "00";
        }
        long sec = second % 60;
        String secStr = "";
        if(sec < 10){
            secStr = "0"+sec;
        }else{
            secStr = sec+"";
        }
        return  minStr+":"+secStr;
    }

}
