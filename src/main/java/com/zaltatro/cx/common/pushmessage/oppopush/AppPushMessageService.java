package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.d.a_2;
import com.heytap.mcssdk.d.b;
import com.heytap.mcssdk.d.e;

/**
 * Description: 自定义透传消息  <br/>
 */
public class AppPushMessageService extends AppPushService {

    @Override
    public void processMessage(Context context, b appMessage) {
        super.processMessage(context, appMessage);

    }

    @Override
    public void processMessage(Context context, a_2 coverMessage) {
        // Each message type is handed to the superclass first, then the method on the message is
        // called.
        super.processMessage(context, coverMessage);

        coverMessage.a();
    }

    @Override
    public void processMessage(Context context, e notifyMessage) {
        // The application context is passed to the superclass instead of the service context.
        super.processMessage(context.getApplicationContext(), notifyMessage);
        notifyMessage.c();
    }

}
