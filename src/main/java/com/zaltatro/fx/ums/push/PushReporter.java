/*
 * Turns push messages into UMS events: the message's ids are packed into a JSON label and passed
 * to UmsAgent.onEvent with the application context. The agent's server and policy settings then
 * decide whether anything is sent.
 */
package com.zaltatro.fx.ums.push;

import com.zaltatro.cx.common.pushmessage.utils.SystemUtils;
import com.zaltatro.fanxing.push.entity.PushMsg;
import com.zaltatro.fx.ums.UmsAgent;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports push delivery steps (arrive, will show, shown, click) as UMS events.
 */
public class PushReporter {

    /**
     * The push channel of this device: the vendor's own on its systems, Xiaomi push elsewhere.
     */
    public static String getPushVendor() {
        // The checks run in this order, so a system that matches more than one reports the first;
        // anything unmatched falls through to the last return.
        if (SystemUtils.isEMUIOS()) {
            return "huawei";
        } else if (SystemUtils.isFlymeOS()) {
            return "meizu";
        } else if (SystemUtils.isColorOS()) {
            return "oppo";
        }
        return "xiaomi";
    }

    /**
     * Sends the message's ids and vendor with the event; its extras payload is left out.
     */
    public static void reportPushWithoutExtra(String event, PushMsg msg) {
        JSONObject label = new JSONObject();
        try {
            label.put("fx_msgId", msg.fx_msgId);
            label.put("fx_type", msg.fx_type);
            label.put("gid", msg.gid);
            label.put("fxId", msg.fxId);
            label.put("kgId", msg.kgId);
            label.put("roomId", msg.roomId);
            label.put("pushTag", msg.pushTag);
        } catch (JSONException e) {
            return;
        }
        // The label travels as a JSON string inside the event body.
        UmsAgent.onEvent(AppManager.getApplication(), event, label.toString());
    }
}
