/*
 * Broadcast receiver that handles the two kinds of push-library intents. A PushMessage of type 4
 * opens the short-video message tab through a deep link. A registration id with a positive type is
 * sent to the device-report service by reportRegisterId. That method chooses a channel, signing
 * key and parameter name by type, builds a signed Retrofit client and posts the device fields
 * asynchronously. The response is ignored.
 */
package com.zaltatro.fanxing.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.entity.ConfigResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.d.signing.DeviceReportClient;
import com.zaltatro.cx.common.pushmessage.entity.PushMessage;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUuid;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * 接收推送消息与推送注册id，注册id用于设备上报
 */
public class RingPushBroadcastReceiver extends BroadcastReceiver {

    /**
     * Overwritten on every onReceive call and not read by the code shown.
     */
    private Context context;
    private String registerId;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras give null, so the deep-link step is skipped and only the registration
        // check runs.
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("KUGOU_CX_PUSH_EXTRA_EXTRA");

        // The message check does not return early, so one intent can both open the tab and carry a
        // registration id.
        if (pushMessage != null && pushMessage.getMessageType() == 4) {
            try {
                Intent tabIntent = Intent.getIntent("kgcoolchild://com.zaltatro.coolchild?action=openShortVideoMessageTab");
                // A receiver's context is not an activity, so without NEW_TASK startActivity would
                // throw.
                tabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(tabIntent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        final Bundle args = intent.getExtras();
        this.context = context;
        // Without extras there is no registration id to read, so nothing is reported.
        if (args == null) {
            return;
        }
        registerId = args.getString("KUGOU_CX_PUSH_REGISTER_ID");
        // getInt returns 0 when the key is absent, which fails the registerType > 0 check below.
        final int registerType = args.getInt("KUGOU_CX_PUSH_REGISTER_TYPE");
        // Both conditions must hold; for example, id "abc" with type 0 is not reported.
        if (!TextUtils.isEmpty(registerId) && registerType > 0) {
            reportRegisterId(registerId, registerType);
        }
    }

    /**
     * 上报设备id
     */
    private void reportRegisterId(String tranId, int type) {
        // Every exception in building or sending the request is caught below and only printed, so
        // a failed report never reaches onReceive.
        try {
            String channel = null; // 渠道号
            String key = null; // 签名key
            String regId = null;//注册id的参数名
            // Type 101 selects the Huawei token parameter, 104 the registration_id parameter and
            // 102 the Xiaomi parameter. Any other positive type leaves channel, key and regId
            // null, and they are passed on unchanged.
            if (type == 101) {
                channel = "and214";
                key = "HW_SIGN_KEY_PLACEHOLDER";
                regId = "hw_token";
            } else if (type == 104) {
                channel = "and314";
                key = "JPUSH_SIGN_KEY_PLACEHOLDER";
                regId = "registration_id";
            } else if (type == 102) {
                channel = "and814";
                key = "XM_SIGN_KEY_PLACEHOLDER";
                regId = "xm_regid";
            }
            // When this returns null, nothing is sent and no error is raised.
            Retrofit retrofit = DeviceReportClient.createRetrofit(channel, key);
            if (retrofit != null) {
                DeviceReportApi reportApi = retrofit.create(DeviceReportApi.class);
                Map<String, Object> params = new HashMap<>();
                params.put("device", DeviceUuid.getUuid(AppManager.getApplication()));
                // The version sent is fixed at 23000 rather than read from the package.
                params.put("version", 23000);
                params.put("channel", AppManager.getChannel());
                // A logged-out user is sent as an empty uid, not omitted.
                params.put("uid", LoginSession.isLoggedIn() ? String.valueOf(LoginSession.getUserId()) : "");
                // The registration id is stored under the type-specific name chosen above, for
                // example "xm_regid" for type 102.
                params.put(regId, tranId);
                Call<BaseResponse<ConfigResponse>> call = reportApi.reportDevice(params);
                // enqueue sends the request off the calling thread, so onReceive returns before
                // the report finishes.
                call.enqueue(new ResponseCallback<BaseResponse<ConfigResponse>>() {

                    @Override
                    public void onSuccess(BaseResponse<ConfigResponse> baseResponse) {
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
