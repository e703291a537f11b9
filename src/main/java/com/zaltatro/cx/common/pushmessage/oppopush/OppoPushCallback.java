/*
 * Receives HeyTap SDK results and mirrors the successful ones, where a code of 0 means success,
 * into OppoPushPrefs. A registration stores the id and broadcasts it to this app, and an
 * unregistration wipes the stored data. Tag results add or remove stored tags, and alias results
 * save or clear the alias. OppoPushManager reads these stored values, so its tag and alias calls
 * stay skipped until onRegister has saved an id. The get callbacks reuse the set handlers, while
 * the user-account, status and push-time callbacks only log when debug is on.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

/**
 * Description: OPPO 推送消息的 回调 接口  <br/>
 */
class OppoPushCallback extends PushAdapter {

    /**
     * Set at construction, and OppoPushManager passes the application context. When it is null,
     * nothing is stored or broadcast.
     */
    private Context context;

    private boolean isDebug = false;

    OppoPushCallback(Context context, boolean isDebug) {
        this.context = context;
        this.isDebug = isDebug;
    }


    @Override
    public void onRegister(int i, String registerId) {

        /**
         * 注册的结果
         */
        if (i == 0) { //数值是0，代表注册成功，非零代表失败，

            // The id is handed to PushManager before it is stored locally.
            PushManager.getInstance().setRegisterID(registerId);

            // Without a context the id reaches the SDK but is neither saved nor broadcast, so
            // OppoPushManager keeps seeing an empty id and skips tag and alias calls.
            if (context != null) {
                //存储registerId
                OppoPushPrefs.setRegisterID(context, registerId);
//                通知调用者，更新了pushId
                String intentAction = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
                Intent intent = new Intent(intentAction);
                intent.setPackage(context.getPackageName());
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", registerId);
                // Register type 104 marks an OPPO id. The action and extra names match those
                // MzPushMsgReceiver uses with 103.
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 104);
                context.sendBroadcast(intent);
            }

        }
        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onRegister:" + registerId);
        }
    }

    @Override
    public void onUnRegister(int i) {

        /**
         * 反注册的结果
         */
        if (i == 0) {
            if (context != null) {//清除本地保存的全部推送数据
                // Clears the whole preference file, including the register id, the alias and every
                // stored tag.
                OppoPushPrefs.cleanAll(context);
            }
        }
        if (isDebug) {

            Log.d("OppoPushManager", "ErrorCode:" + i + "  onUnRegister:" + i);
        }
    }


    //    标签设置成功后的回调
    @Override
    public void onSetTags(int i, List<SubscribeResult> list) {


        /**
         * 设置标签的结果，i = 0 为成功
         */
        if (i == 0 && context != null && list != null && list.size() > 0) {
            // Each returned tag with non-empty content is stored as a key. Null entries and empty
            // contents are skipped.
            for (SubscribeResult tag : list) {
                if (tag != null && !TextUtils.isEmpty(tag.getContent())) {
                    OppoPushPrefs.addSubscribeTag(context, tag.getContent());
                }
            }
        }
        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onSetTags:" + list.toString());
        }
    }

    @Override
    public void onUnsetTags(int i, List<SubscribeResult> list) {
        /**
         * 删除标签的结果，i ＝ 0 为成功
         */
        if (i == 0 && context != null) {

            if (list != null && list.size() > 0) {
                for (SubscribeResult tag : list) {
                    if (tag != null && !TextUtils.isEmpty(tag.getContent())) {
                        OppoPushPrefs.removeSubscribeTag(context, tag.getContent());
                    }
                }
            }

        }
        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onUnsetTags:" + list.toString());
        }
    }

    @Override
    public void onGetTags(int i, List<SubscribeResult> list) {
        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetTags:" + list.toString());

        }
        // Tags fetched from the server are stored the same way as newly set ones, so the local
        // list follows what the server reports.
        onSetTags(i, list);
    }

    @Override
    public void onSetAliases(int i, List<SubscribeResult> list) {
        if (i == 0 && context != null) {
            if (list != null && list.size() > 0) {

                // Only the first result is kept as the alias; later entries are ignored.
                String alias = list.get(0).getContent();
                if (!TextUtils.isEmpty(alias)) {
                    OppoPushPrefs.setAlias(context, alias);
                }
            }
        }
        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onSetAliases:" + list.toString());

        }

    }

    @Override
    public void onUnsetAliases(int i, List<SubscribeResult> list) {
        if (i == 0 && context != null) {
            // A successful unset clears the stored alias, whatever entries the list holds.
            OppoPushPrefs.cleanAlias(context);
        }
        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onUnsetAliases:" + list.toString());

        }
    }

    @Override
    public void onGetAliases(int i, List<SubscribeResult> list) {
        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetAliases:" + list.toString());

        }
        // As with tags, fetched aliases go through the set handler, so the first one becomes the
        // stored alias.
        onSetAliases(i, list);
    }

    @Override
    public void onSetUserAccounts(int code, List<SubscribeResult> list) {

        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + code + "  onSetUserAccounts:" + list.toString());

        }
    }

    @Override
    public void onUnsetUserAccounts(int code, List<SubscribeResult> list) {

        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + code + "  onUnsetUserAccounts:" + list.toString());

        }

    }

    @Override
    public void onGetUserAccounts(int code, List<SubscribeResult> list) {

        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + code + "  onGetUserAccounts:" + list.toString());

        }

    }

    @Override
    public void onGetPushStatus(int code, int status) {


        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + code + "  onGetPushStatus:" + status);

        }
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {

        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + code + "  onGetNotificationStatus:" + status);

        }
    }

    @Override
    public void onSetPushTime(int code, String result) {
        if (isDebug) {
            Log.d("OppoPushManager", "ErrorCode:" + code + "  onSetPushTime:" + result);
        }
    }

}
