/*
 * Holds process-wide shooting permission state in two configs, one with the device-level entrance
 * switches and one with the user's settings. Each is filled by the same entrance request through
 * its own load method. Callers load one or both, wait for InitCallback.onFinish, and then query
 * canShoot and the other getters, which read whichever config was last loaded. A failed request
 * leaves a config in its previous or initial state. showBanDialog builds its message from the user
 * settings.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceAuthConfig;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceRecordConfig;
import com.zaltatro.fanxing.shortvideo.controller.entrance.protocol.EntranceRequest;

import org.json.JSONObject;

/**
 * 禁拍需求管理类
 */
public class ShootBanManager {

    public interface InitCallback {
        /** The entrance switches or the user's settings have loaded, or their request failed. */
        default void onFinish() {
        }
    }

    private EntranceRecordConfig entranceConfig = new EntranceRecordConfig();

    private EntranceAuthConfig settings = new EntranceAuthConfig();
    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ShootBanManager instance;

    private ShootBanManager() {
    }

    public static ShootBanManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ShootBanManager.class) {
                if (instance == null) {
                    instance = new ShootBanManager();
                }
            }
        }

        return instance;
    }

    public EntranceAuthConfig getSettings() {
        return settings;
    }

    public boolean isEntranceLoaded() {
        return entranceConfig.isLoaded();
    }

    public boolean isAvailable() {
        return isEntranceLoaded() && entranceConfig.isEnabled();
    }

    /**
     * 可拍摄：未受限，或受限时设置已加载且可提示
     */
    public boolean canShoot() {
        // Needs the entrance config loaded and enabled. When restricted, the settings must also be
        // loaded and isInWhitelist must be true; when unrestricted, nothing more is checked.
        return isAvailable()
                && ((isWhitelistEnabled() && isSettingsLoaded() && isInWhitelist()) || !isWhitelistEnabled());
    }

    public boolean isWhitelistEnabled() {
        return entranceConfig.isWhitelistEnabled();
    }

    public boolean isInWhitelist() {
        return settings.isInWhitelist();
    }

    public boolean isForbidden() {
        return settings.isForbidden();
    }

    public boolean isRealAuthEnabled() {
        return settings.isRealAuthEnabled();
    }

    public int getIntValue(String name, int defVal) {
        return settings.getInt(name, defVal);
    }

    public boolean isSettingsLoaded() {
        return settings.isLoaded();
    }

    public boolean isRecordTimeSelectable() {
        return entranceConfig.isRecordTimeSelectable();
    }

    public boolean isInModelBlacklist() {
        return entranceConfig.isInModelBlacklist();
    }

    public void initIfNeeded(Context context) {
        // Requests only the user settings, with no callback; the entrance switches are not loaded
        // here.
        if (getInstance().isSettingsLoaded()) {
            return;
        }
        loadSettings(context, null);
    }

    /**
     * Loads the entrance switches of this device (enable, whitelist, model blacklist ...).
     */
    public void loadEntranceConfig(Context context, final InitCallback callback) {
        new EntranceRequest(context).requestEntrance(new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject obj) {
                // Only a successful response updates the config; failures and network errors leave
                // it unchanged but still report finish, so the callback fires on each of the three
                // outcomes.
                entranceConfig.update(obj);
                finish(callback);
            }

            @Override
            public void onFail(Integer code, String msg) {
                finish(callback);
            }

            @Override
            public void onNetworkError() {
                finish(callback);
            }
        });
    }

    /**
     * Loads the logged-in user's settings (whitelist, ban, real-name and phone checks) from the same
     * entrance request, which carries the user's session.
     */
    public void loadSettings(Context context, final InitCallback callback) {
        new EntranceRequest(context).requestEntrance(new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject obj) {
                // Handles outcomes the same way as loadEntranceConfig, but the response feeds the
                // user settings.
                settings.update(obj);
                finish(callback);
            }

            @Override
            public void onFail(Integer code, String msg) {
                finish(callback);
            }

            @Override
            public void onNetworkError() {
                finish(callback);
            }
        });
    }

    /**
     * Accepts a null callback, which initIfNeeded passes.
     */
    private static void finish(InitCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * 重置设置，只清空 settings
     */
    public void clearSettings() {
        settings.reset();
    }

    /**
     * Unlike clearSettings, also resets the entrance switches.
     */
    public void clearAll() {
        entranceConfig.reset();
        settings.reset();
    }

    public void showBanDialog(final Activity context) {
        // The text comes from the settings key alter with a built-in default, and an empty stored
        // value also falls back to that default.
        String text = settings.getString("alter", "你的帐号因违规次数较多，近期将无法拍摄视频，请严格遵守平台的规则，感谢你的配合。");
        final Dialog dialog = DialogUtils.showStyledDialogFlags(
                context,
                "禁止拍摄",
                TextUtils.isEmpty(text) ? "你的帐号因违规次数较多，近期将无法拍摄视频，请严格遵守平台的规则，感谢你的配合。" : text,
                "确定",
                false,
                true,
                new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(final DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(final DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

        // The dialog helper may return null, in which case no margin is adjusted.
        if (dialog != null) {
            TextView messageTv = (TextView) dialog.findViewById(android.R.id.message);
            if (messageTv != null) {
                try {
                    // The cast throws if the message view uses another layout-params type; the
                    // catch prints the stack trace and leaves the margin unchanged.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) messageTv.getLayoutParams();
                    lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.c4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
