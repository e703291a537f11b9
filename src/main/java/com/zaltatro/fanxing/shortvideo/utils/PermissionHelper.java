/*
 * Gates media, camera and audio features on Android runtime permissions and on dynamic resources
 * being ready. Checks go through DeviceUtils and PermissionManager. When something is missing,
 * DialogUtils dialogs explain it and lead either to a PermissionManager runtime request or to a
 * settings screen, and the denial callbacks re-check the real grant state before choosing between
 * the granted path and a denial dialog. Outcomes reach callers through Runnable and listener
 * callbacks, since the boolean methods return as soon as a dialog is shown.
 * openAppPermissionSettings tries vendor permission-editor intents when isMiuiRom reports true,
 * and otherwise opens the standard app details page.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.collection.SparseArrayCompat;

import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.dynamicres.download.DynamicResManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class PermissionHelper {
    private static SparseArrayCompat<Boolean> permissionResults = new SparseArrayCompat<>();

    /**
     * Order matters: index 0 is write external storage and index 1 is read phone state, and
     * requestBasicPermissions and hasStoragePermissions read them by index.
     */
    public static final String[] storagePermissions =
            {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    public static final String[] contactsPermissions = {"android.permission.READ_CONTACTS"};
    /**
     * All four must be held for the denial callback in requestCameraAudioPermission to take the
     * granted path.
     */
    private static final String[] cameraAudioPermissions =
            {"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] externalStoragePermissions =
            {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static final String[] locationPermissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * True from API level 18 up; ensureSdkSupported shows a toast when this is false.
     */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * When the dynamic resources are not ready, this starts loading them, shows a toast and
     * returns false. The load is not awaited, so only a later call can return true.
     */
    public static boolean ensureResourcesLoaded(Context context) {
        if (!DynamicResManager.getInstance().isReady()) {
            DynamicResManager.getInstance().load(context);
            ToastUtils2.showToast(context, "正在加载资源", 0);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when dynamic resources are ready and both read and write external storage
     * are held. In every other case it returns false at once, and a grant made through the dialogs
     * happens later without notifying the caller.
     */
    public static boolean requestStoragePermission(final Activity activity) {
        if (!DynamicResManager.getInstance().isReady()) {
            DynamicResManager.getInstance().load(activity);
            ToastUtils2.showToast(activity, "正在加载资源", 0);
            return false;
        }

        boolean perm1 = DeviceUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean perm2 = DeviceUtils.hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");
        if (perm2 && perm1) {
            return true;
        }

        // From API 23 up, the dialog leads to a runtime request, with a settings link on denial.
        // Below 23 the dialog offers a jump to the app settings.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            DialogUtils.showThreeTextDialog(activity, "没有存储权限", "允许访问设备上的媒体文件才能开始上传哦", "确定", new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    PermissionManager.with(activity)
                            .runtime()
                            .permission(externalStoragePermissions)
                            .onDenied(new PermissionCallback<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // Both storage permissions are checked again, and the settings
                                    // dialog appears only if one is still missing.
                                    if (!PermissionManager.hasPermissions(activity, externalStoragePermissions)) {
                                        showPermissionDeniedDialog(activity, "允许访问设备上的媒体文件才能开始上传哦");
                                    }
                                }
                            })
                            .start();
                }

                @Override
                public void onNegative(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
        }else {
            DialogUtils.showTwoButtonDialogOptions(activity,"打开存储权限","允许访问设备上的媒体文件才能开始上传哦","去设置","取消",true,true, new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    openAppPermissionSettings(activity);
                }

                @Override
                public void onNegative(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
        }
        return false;
    }

    public static boolean ensureSdkSupported(Context context) {
        if (!isSdkSupported()) {
            ToastUtils2.showToastRes(context, R.string.aa9);
            return false;
        }
        return true;
    }

    /**
     * The private editor action is tried first, then the public one. Each is sent only when its
     * action resolves to an activity, and the explicit component class is set after that check. If
     * neither resolves, or any step throws, the standard application details page for this package
     * is opened.
     */
    public static void openAppPermissionSettings(Context context) {
        if (isMiuiRom()) {
            PackageManager packageManager = context.getPackageManager();
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
                intent.putExtra("extra_pkgname", context.getPackageName());
                if (intent.resolveActivity(packageManager) != null) {
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    context.startActivity(intent);
                    return;
                }

                intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", context.getPackageName());
                if (intent.resolveActivity(packageManager) != null) {
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    context.startActivity(intent);
                    return;
                }

                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }
            return;
        }

        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Requires Build.MANUFACTURER to equal the checked string exactly, case included, and
     * build.prop in the system root directory to define at least one of the three listed
     * properties; a failed read returns false.
     */
    private static boolean isMiuiRom() {
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            try {
                Properties properties = new Properties();
                properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
                return properties.getProperty("ro.miui.ui.version.code", null) != null || properties.getProperty("ro.miui.ui.version.name", null) != null || properties.getProperty("ro.miui.internal.storage", null) != null;
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Index 0 is checked first, so only one dialog is shown even when both permissions are
     * missing; when both are held, nothing happens and listener is never called.
     */
    public static void requestBasicPermissions(Context context, DialogInterface.OnClickListener listener) {
        if (!PermissionManager.hasPermission(context, storagePermissions[0])) {
            showSettingsDialog(context, context.getString(R.string.afm), listener);
        } else if (!PermissionManager.hasPermission(context, storagePermissions[1])) {
            showSettingsDialog(context, context.getString(R.string.afj), listener);
        }

    }

    public static boolean hasStoragePermissions(Context c) {
        return PermissionManager.hasPermissions(c, new String[]{storagePermissions[0], storagePermissions[1]});
    }

    /**
     * The positive button opens the settings screen through PermissionManager with no comeback
     * callback; the negative button calls negativeListener, when non-null, with which set to 0.
     */
    private static void showSettingsDialog(final Context context, String message, final DialogInterface.OnClickListener negativeListener) {
        DialogUtils.showTwoButtonDialogOptions(context, context.getString(R.string.afl), message, "去设置", "取消", false, true, new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                requestPermissionCallback(context, (PermissionRequest.Callback) null);
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, 0);
                }

            }
        });
    }

    /**
     * After the user confirms, beforeRationale runs first and then the storage request; onGranted
     * runs only on grant, and cancelling the dialog runs neither. beforeRationale and onGranted
     * must be non-null.
     */
    public static void requestWithRationale(final Context context, Runnable beforeRationale, final Runnable onGranted, final DialogInterface.OnClickListener listener) {
        DialogUtils.showStyledDialogFlags(context, context.getString(R.string.afh), context.getString(R.string.afn), "确定", false, true, new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                beforeRationale.run();
                requestStorageAndRun(context, new Runnable() {
                    @Override
                    public void run() {
                        onGranted.run();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                });
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests storagePermissions, meaning write external storage and read phone state. onGranted
     * runs on grant, or on denial when both turn out to be held; otherwise nothing happens.
     */
    private static void requestStorageAndRun(final Context context, final Runnable onGranted, final DialogInterface.OnClickListener listener) {
        PermissionManager.with(context)
                .runtime()
                .permission(storagePermissions)
                .onDenied(new PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // 部分系统回调拒绝时仍可能已获授权，需再次检查
                        if (hasStoragePermissions(context)) {
                            onGranted.run();
                        }

                    }
                }).onGranted(new PermissionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                onGranted.run();
            }
        }).start();
    }

    /**
     * Opens the settings screen; callback, if set, is the onComeback hook for the return to the
     * app, and the only caller in this class passes null.
     */
    private static void requestPermissionCallback(final Context context, final PermissionRequest.Callback callback) {
        PermissionManager.with(context)
                .runtime()
                .setting()
                .onComeback(callback)
                .start();
    }

    /**
     * On denial the camera permission is checked again: if it is held, onGranted runs; otherwise
     * the denial dialog shows rationale.
     */
    public static void requestCameraPermission(final Context context, final String rationale, final Runnable onGranted, final Runnable onDenied) {
        PermissionManager.with(context)
                .runtime()
                .permission("android.permission.CAMERA")
                .onDenied(new PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> param) {
                        if (PermissionManager.hasPermission(context, "android.permission.CAMERA")) {
                            onGranted.run();
                        } else {
                            showPermissionDeniedDialog(context, rationale);
                        }
                    }
                })
                .onGranted(new PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> param) {
                        onGranted.run();
                    }
                })
                .start();
    }

    /**
     * On denial, onGranted runs if all four permissions are held. Otherwise the denial dialog is
     * shown, and onDenied is called as soon as that dialog call returns.
     */
    public static void requestCameraAudioPermission(final Context context, final String rationale, final Runnable onGranted, final Runnable onDenied) {
        PermissionManager.with(context)
                .runtime()
                .permission(cameraAudioPermissions)
                .onDenied(new PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> param) {
                        if (PermissionManager.hasPermissions(context, cameraAudioPermissions)) {
                            onGranted.run();
                        } else {
                            showPermissionDeniedDialog(context, rationale);
                            onDenied.run();
                        }
                    }
                })
                .onGranted(new PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> param) {
                        onGranted.run();
                    }
                })
                .start();
    }

    /**
     * The positive button opens the settings screen with no callback; the second button only
     * dismisses the dialog.
     */
    private static void showPermissionDeniedDialog(final Context context, String message) {
        DialogUtils.showTwoButtonDialogOptions(context, "权限申请", message, "去设置", "我知道了", false, true, new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                PermissionManager.with(context)
                        .runtime()
                        .setting()
                        .start();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Checks read and write external storage only, unlike hasStoragePermissions, which checks
     * write storage and read phone state.
     */
    public static boolean hasExternalStoragePermissions(Context context) {
        return PermissionManager.hasPermissions(context, externalStoragePermissions);
    }
}
