/*
 * Receives Meizu SDK callbacks and turns two of them into same-package broadcasts. Their action is
 * the package name joined to "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED" by an underscore. A
 * notification click sends a PushMessage extra, and a push id report sends the id with register
 * type 103. The push id is reported from onSubTagsStatus, either on status code "20001" with a
 * non-empty id, or when the tag list contains the "registerPush" marker that
 * MzPushManager.registerPush subscribes. onSubAliasStatus stores the alias so
 * MzPushManager.unsetAlias can remove it later; the remaining callbacks are left empty.
 */
package com.zaltatro.cx.common.pushmessage.mzpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cx.common.pushmessage.common.CommonPrefs;
import com.zaltatro.cx.common.pushmessage.entity.PushMessage;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.List;

/**
 * Description: 魅族推送消息的广播接收器 <br/>
 */
public class MzPushMsgReceiver extends MzPushMessageReceiver {

    //    消息接收
    @Override
    public void onMessage(Context context, String s) {
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    /**
     * 消息抵达回调
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    /**
     * 通知栏点击事件处理回调，以广播转发消息内容
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {

        // For package com.example.app the action is
        // com.example.app_KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED. setPackage keeps the broadcast
        // inside this app.
        String intentAction = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");

        Intent intent = new Intent(intentAction);
        intent.setPackage(context.getPackageName());
        // The Meizu custom payload becomes the content, the visible body becomes the description,
        // and the task id becomes the message id.
        PushMessage msg = new PushMessage(4, false, "platform_meizu");
        msg.setContent(mzPushMessage.getSelfDefineContentString());
        msg.setDescription(mzPushMessage.getContent());
        msg.setTitle(mzPushMessage.getTitle());
        msg.setMessageId(mzPushMessage.getTaskId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", msg);
        context.sendBroadcast(intent);
    }

    /**
     * 通知栏删除事件回调处理
     */
    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
    }


    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {
    }

    /**
     * 推送总开关回调处理
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    /**
     * 注册状态检测
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    /**
     * 订阅标签的回调处理
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

        // With code "20001" and a non-empty push id from PushManager, the id is reported and the
        // method returns before the tag scan and the log line.
        if (subTagsStatus != null && "20001".equals(subTagsStatus.code)) {

            String pushId = PushManager.getPushId(context);
            if (!TextUtils.isEmpty(pushId)) {
                Log.e(MzPushManager.TAG, "++pushId:" + pushId);
                onRegister(context, pushId);
                return;
            }
        }

        if (subTagsStatus != null) {

            List<SubTagsStatus.Tag> subTagsStatusTagList = subTagsStatus.getTagList();
            if (subTagsStatusTagList != null && subTagsStatusTagList.size() > 0) {

                // 订阅注册时设置的 "registerPush" 标签成功后，通知 pushId
                for (SubTagsStatus.Tag tag : subTagsStatusTagList) {
                    // break stops at the first marker tag, so the id is broadcast once per
                    // callback. Here the id is taken from the status object rather than from
                    // PushManager.
                    if (tag.getTagName().equals("registerPush")) {
                        onRegister(context, subTagsStatus.getPushId());
                        break;
                    }
                }
            }
        }

        Log.d(MzPushManager.TAG, "标签回调:" + subTagsStatus.toString());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
//        保存
        CommonPrefs.getInstance().putString(context, "MzPushAlias", subAliasStatus.getAlias());
    }

    /**
     * 以广播通知调用者 pushId
     */
    @Override
    @Deprecated
    public void onRegister(Context context, String registerId) {
        String intentAction = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(intentAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", registerId);
        // Register type 103 goes with ids from this receiver. OppoPushCallback sends 104 with the
        // same action and extra names.
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 103);
        context.sendBroadcast(intent);
    }
}
