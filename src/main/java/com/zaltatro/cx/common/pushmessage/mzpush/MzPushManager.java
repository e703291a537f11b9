/*
 * Wraps the Meizu PushManager behind the IKugouCxPush interface. init must run first: it reads the
 * app id and key from string resources and throws if either is empty or the literal text "null",
 * and the SDK calls that follow pass those two values. registerPush registers and then subscribes
 * a marker tag named "registerPush", whose subscribe callback in MzPushMsgReceiver broadcasts the
 * push id. unsetAlias reads the alias that MzPushMsgReceiver.onSubAliasStatus saved under
 * "MzPushAlias".
 */
package com.zaltatro.cx.common.pushmessage.mzpush;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cx.common.push.library.R;
import com.zaltatro.cx.common.pushmessage.common.CommonPrefs;
import com.zaltatro.cx.common.pushmessage.common.IKugouCxPush;
import com.meizu.cloud.pushsdk.PushManager;

import java.util.Set;

public class MzPushManager implements IKugouCxPush {

    public static final String TAG = "MzPushManager";

    private boolean debug = false;
    private String appId;
    private String appKey;

    @Override
    public void init(IKugouCxPush push, Application application, boolean isDebug) {

        this.debug = isDebug;
        this.appId = application.getResources().getString(R.string.mz_push_app_id);
        this.appKey = application.getResources().getString(R.string.mz_push_app_key);


        // The literal "null" is rejected as well as an empty string, so a resource left with that
        // text fails here instead of at registration.
        if (TextUtils.isEmpty(this.appId) || this.appId.equals("null")) {
            throw new IllegalArgumentException("请先配置appId");
        }

        if (TextUtils.isEmpty(this.appKey) || this.appKey.equals("null")) {
            throw new IllegalArgumentException("请先配置appKey");
        }
    }

    @Override
    public boolean isDebug() {
        return this.debug;
    }

    @Override
    public void registerPush(Application application) {
        PushManager.register(application, this.appId, this.appKey);
        // This tag name must match the one MzPushMsgReceiver.onSubTagsStatus looks for, because
        // that tag's success callback is what reports the push id.
        subscribeTag(application, "registerPush");
    }

    @Override
    public void unregisterPush(Context context) {
        PushManager.unRegister(context, this.appId, this.appKey);
    }


    @Override
    public void subscribeTags(Context context, Set<String> tags) {

        // A null or empty set does nothing, and empty tag strings inside the set are skipped. Each
        // other tag goes out as its own SDK call through subscribeTag.
        if (tags != null && tags.size() > 0) {

            for (String tag : tags) {

                if (!TextUtils.isEmpty(tag)) {
                    subscribeTag(context, tag);
                }
            }
        }
    }

    @Override
    public void unSubscribeTags(Context context) {
        PushManager.unSubScribeAllTags(context, this.appId, this.appKey, PushManager.getPushId(context));
    }

    @Override
    public void subscribeTag(Context context, String tag) {
        PushManager.subScribeTags(context, this.appId, this.appKey, PushManager.getPushId(context), tag);
        if (isDebug()) {
            Log.d(TAG, "设置tag " + tag);
        }
    }

    @Override
    public void unSubscribeTag(Context context, String tag) {
        PushManager.unSubScribeTags(context, this.appId, this.appKey, PushManager.getPushId(context), tag);
    }

    @Override
    public void setAlias(Context context, String alias) {

        if (!TextUtils.isEmpty(alias)) {
            PushManager.subScribeAlias(context, this.appId, this.appKey, PushManager.getPushId(context), alias);
        }
    }

    @Override
    public void unsetAlias(Context context) {

        // The alias comes from local preferences, not the server. If none was saved, the method
        // does nothing.
        String alias = CommonPrefs.getInstance().getString(context, "MzPushAlias", "");

        if (!TextUtils.isEmpty(alias)) {
            PushManager.unSubScribeAlias(context, this.appId, this.appKey, PushManager.getPushId(context), alias);
            if (isDebug()) {
                Log.d(TAG, "解除 alias " + alias);
            }
        }
    }

}
