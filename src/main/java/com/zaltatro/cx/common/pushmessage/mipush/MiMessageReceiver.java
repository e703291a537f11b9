/*
 * Turns MiPush callbacks into broadcasts on one app-specific action, the same channel the Huawei
 * receiver uses. Each of the three message callbacks copies content, title, description and
 * message id into a PushMessage tagged "platform_xiaomi" and sends it under the extra
 * KUGOU_CX_PUSH_EXTRA_EXTRA. They differ only in the first two constructor arguments and the log
 * text. A successful registration instead sends the registration id and a type code, and other
 * command results are only logged.
 */
package com.zaltatro.cx.common.pushmessage.mipush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltatro.cx.common.pushmessage.entity.PushMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushManager";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        String msg = miPushMessage.getContent();
        // Package name plus a fixed suffix, so package com.example.app yields
        // com.example.app_KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED, and receivers must build the
        // action the same way.
        String action = String.format("%s_%s", context.getPackageName(),
                "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        PushMessage pushMessage = new PushMessage(3, false, "platform_xiaomi");
        pushMessage.setContent(msg);
        // Restricting the intent to the app's own package keeps other apps from receiving the
        // message.
        intent.setPackage(context.getPackageName());
        pushMessage.setDescription(miPushMessage.getDescription());
        pushMessage.setTitle(miPushMessage.getTitle());
        pushMessage.setMessageId(miPushMessage.getMessageId());
        // PushMessage goes into the intent as an extra, so it must be a Parcelable or Serializable
        // type.
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", pushMessage);
        context.sendBroadcast(intent);
        Log.d(TAG, "onReceivePassThroughMessage content:" + miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        String msg = miPushMessage.getContent();
        String action = String.format("%s_%s", context.getPackageName(),
                "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        // Unlike the other two handlers, this one passes true as the second constructor argument.
        PushMessage pushMessage = new PushMessage(4, true, "platform_xiaomi");
        pushMessage.setContent(msg);
        intent.setPackage(context.getPackageName());
        pushMessage.setDescription(miPushMessage.getDescription());
        pushMessage.setTitle(miPushMessage.getTitle());
        pushMessage.setMessageId(miPushMessage.getMessageId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", pushMessage);
        context.sendBroadcast(intent);
        Log.d(TAG, "onNotificationMessageClicked content:" + miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        String msg = miPushMessage.getContent();
        String action = String.format("%s_%s", context.getPackageName(),
                "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        PushMessage pushMessage = new PushMessage(2, false, "platform_xiaomi");
        pushMessage.setContent(msg);
        intent.setPackage(context.getPackageName());
        pushMessage.setDescription(miPushMessage.getDescription());
        pushMessage.setTitle(miPushMessage.getTitle());
        pushMessage.setMessageId(miPushMessage.getMessageId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", pushMessage);
        context.sendBroadcast(intent);
        Log.d(TAG, "onNotificationMessageArrived content:" + miPushMessage.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onCommandResult command:" + miPushCommandMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onReceiveRegisterResult command:" + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument, or null when the list is null or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a register command with result code 0 is broadcast. Failed registrations and
            // other commands end with the log line above.
            if (miPushCommandMessage.getResultCode() == 0L) {
                String action = String.format("%s_%s", context.getPackageName(),
                        "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                // The id may be null if the command carried no arguments.
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", cmdArg1);
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 102); // 为小米 KUGOU_CX_PUSH_REGISTER_TYPE 返回值
                context.sendBroadcast(intent);
            }
        }

    }
}
