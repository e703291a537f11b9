/*
 * Reads the version entry from FxConfigManager as JSON. When that entry names a version above
 * 23000, it builds an AppUpdate and shows the update dialog through UpdateHelper. The
 * four-argument method does the work, and the three-argument one always asks for the dialog.
 */
package com.zaltatro.common.util;

import android.content.Context;

import com.zaltatro.fanxing.common.update.AppUpdate;
import com.zaltatro.fanxing.common.update.UpdateHelper;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;

import org.json.JSONObject;

/**
 * @ClassName UpdateChecker
 * @Description 检测更新
 */
public class UpdateChecker {
    /**
     * 检查更新，发现新版本时弹出更新提示
     */
    public static boolean checkUpdate(Context context, boolean silence, boolean mainUpdate) {
        return checkUpdate(context, silence, mainUpdate, true);
    }

    /**
     * 检查更新
     *
     * @param context
     * @param silence
     * @param mainUpdate
     * @param showDialog 为true时弹出更新提示
     * @return 是否已弹出更新提示
     */
    public static boolean checkUpdate(Context context, boolean silence, boolean mainUpdate, boolean showDialog) {
        String configVersion = FxConfigManager.getInstance().getString(ConfigKeys.version);
        try {
            // Invalid JSON throws, and getInt and getString throw when newVersion, forceUpdate,
            // setupFile or description is missing; each case is logged and the method returns
            // false.
            JSONObject jo = new JSONObject(configVersion);
            final int newVersion = jo.getInt("newVersion");
            final int forceUpdate = jo.getInt("forceUpdate");
            final String setupFile = jo.getString("setupFile");
            final String description = jo.getString("description");
            AppUpdate update = null;
            // Example: 23001 shows the dialog and returns true, while 23000 returns false; with
            // showDialog false the method returns false even for a newer version.
            if (newVersion > 23000) {
                update = new AppUpdate();
                update.newVersion = newVersion;
                update.forceUpdate = forceUpdate;
                update.setupFile = setupFile;
                update.description = description;
                if (showDialog) {
                    UpdateHelper.showUpdateDialog(context, false, update);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
