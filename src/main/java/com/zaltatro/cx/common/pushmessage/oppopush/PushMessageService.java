package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.d.a_2;
import com.heytap.mcssdk.d.b;
import com.heytap.mcssdk.d.e;

/**
 * Description: 自定义透传消息  <br/>
 */
public class PushMessageService extends PushService {

    @Override
    public void processMessage(Context context, b appMessage) {
        super.processMessage(context, appMessage);

    }

    @Override
    public void processMessage(Context context, a_2 coverMessage) {
        super.processMessage(context, coverMessage);

        coverMessage.a();
    }

    @Override
    public void processMessage(Context context, e notifyMessage) {
        super.processMessage(context.getApplicationContext(), notifyMessage);
        notifyMessage.c();
    }

}
