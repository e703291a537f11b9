/*
 * Wraps the HeyTap PushManager singleton behind IKugouCxPush. init decides once, through
 * SystemUtils.oppoOpenPush, whether push is on. When it is off, every later call except isDebug
 * returns without touching the SDK. When it is on, init loads the key and secret, throws if either
 * is empty or "null", clears any stored register id, and builds the OppoPushCallback that
 * registerPush hands to the SDK. Tag and alias calls first require a non-empty register id in
 * OppoPushPrefs, which only that callback sets after a successful registration; the callback also
 * keeps the stored tags and alias current.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.zaltatro.cx.common.push.library.R;
import com.zaltatro.cx.common.pushmessage.common.IKugouCxPush;
import com.zaltatro.cx.common.pushmessage.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Description: OPPO 推送消息  <br/>
 */
public class OppoPushManager implements IKugouCxPush {


    public static final String TAG = "OppoPushManager";

    private boolean debug = false;
    /**
     * Holds the result of SystemUtils.oppoOpenPush from init, and stays false until init runs.
     */
    private boolean isPush;

    @Override
    public void init(IKugouCxPush push, Application application, boolean isDebug) {

        isPush = SystemUtils.oppoOpenPush(application);
        this.debug = isDebug;


        if (isPush) {

            this.appSecret = application.getResources().getString(R.string.oppo_push_app_secret);
            this.appKey = application.getResources().getString(R.string.oppo_push_app_key);


            if (TextUtils.isEmpty(this.appSecret) || this.appSecret.equals("null")) {
                throw new IllegalArgumentException("请先配置appSecret");
            }

            if (TextUtils.isEmpty(this.appKey) || this.appKey.equals("null")) {
                throw new IllegalArgumentException("请先配置appKey");
            }
            //            清除本地的老值
            OppoPushPrefs.setRegisterID(application.getApplicationContext(), "");
            this.oppoPushCallback = new OppoPushCallback(application.getApplicationContext(), this.isDebug());

        }

    }

    private String appKey;
    private String appSecret;

    @Override
    public boolean isDebug() {
        return this.debug;
    }

    private OppoPushCallback oppoPushCallback;

    //        注册推送
    @Override
    public void registerPush(Application application) {
        if (isPush) {
            // Uses the key, secret and callback set in init. The result arrives in
            // OppoPushCallback.onRegister.
            PushManager.getInstance().register(application.getApplicationContext(), this.appKey, this.appSecret, this.oppoPushCallback);

            if (isDebug()) {
                Log.d(TAG, "registerPush");
            }
        }
    }

    @Override
    public void unregisterPush(Context context) {
        if (isPush) {
            PushManager.getInstance().unRegister();
        }
    }


    @Override
    public void unSubscribeTags(Context context) {
        if (!isPush)
            return;

        String registerId = OppoPushPrefs.getRegisterID(context);
        if (!TextUtils.isEmpty(registerId)) {
//                再将全部标签，提交到 服务
            ArrayList<String> subscribeTag = OppoPushPrefs.getAllSubscribeTags(context);

            // Sends every stored tag for removal. The stored keys themselves are dropped only when
            // onUnsetTags reports success.
            PushManager.getInstance().unsetTags(subscribeTag);
        } else {
            if (isDebug()) {
                Log.d(TAG, "registerID is null");
            }
        }

    }

    @Override
    public void subscribeTags(Context context, Set<String> mNewTags) {
        if (!isPush)
            return;
        String registerId = OppoPushPrefs.getRegisterID(context);
        if (!TextUtils.isEmpty(registerId)) {
//                再将全部标签，提交到 服务
            ArrayList<String> subscribeTag = OppoPushPrefs.getAllSubscribeTags(context);
            // The server call gets the stored tags plus the new ones. For example, stored [a] and
            // new {b} send [a, b], and onSetTags then stores each returned tag.
            subscribeTag.addAll(mNewTags);

            PushManager.getInstance().setTags(subscribeTag);
        } else {
            if (isDebug()) {
                Log.d(TAG, "registerID is null");
            }
        }

    }

    @Override
    public void unSubscribeTag(Context context, String tag) {

        if (!isPush)
            return;

        String registerId = OppoPushPrefs.getRegisterID(context);
        if (!TextUtils.isEmpty(registerId)) {
            // Only this one tag is sent for removal, unlike subscribeTag, which resends the full
            // stored list.
            ArrayList<String> subscribeTag = new ArrayList<>();
            subscribeTag.add(tag);
            PushManager.getInstance().unsetTags(subscribeTag);

        } else {
            if (isDebug()) {
                Log.d(TAG, "registerID is null");
            }
        }
    }

    @Override
    public void subscribeTag(Context context, String tag) {
        if (!isPush)
            return;
        String registerId = OppoPushPrefs.getRegisterID(context);
        if (!TextUtils.isEmpty(registerId)) {
//                再将全部标签，提交到 服务
            List<String> subscribeTag = OppoPushPrefs.getAllSubscribeTags(context);
            // Same merge as subscribeTags, for a single tag: stored [a] plus c sends [a, c].
            subscribeTag.add(tag);

            PushManager.getInstance().setTags(subscribeTag);


        } else {
            if (isDebug()) {
                Log.d(TAG, "registerID is null");
            }
        }
    }

    @Override
    public void setAlias(Context context, String alias) {
        if (!isPush)
            return;
        String registerId = OppoPushPrefs.getRegisterID(context);
        if (!TextUtils.isEmpty(registerId)) {
            ArrayList<String> aliases = new ArrayList<>();
            aliases.add(alias);
            PushManager.getInstance().setAliases(aliases);
        } else {
            if (isDebug()) {
                Log.d(TAG, "registerID is null");
            }
        }

    }

    @Override
    public void unsetAlias(Context context) {
        if (!isPush)
            return;

        String registerId = OppoPushPrefs.getRegisterID(context);
        if (!TextUtils.isEmpty(registerId)) {
            // The alias comes from preferences saved by onSetAliases. If none is stored, nothing
            // is sent.
            String alias = OppoPushPrefs.getAlias(context);
            if (!TextUtils.isEmpty(alias)) {
                PushManager.getInstance().unsetAlias(alias);
            }
        } else {
            if (isDebug()) {
                Log.d(TAG, "registerID is null");
            }
        }

    }

}
