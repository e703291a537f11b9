/*
 * Asks by GET whether log upload is on for a key and types the answer as LogSwitchStateMsg; the
 * same long key is sent by the other log-upload requests.
 */
package com.zaltatro.fanxing.core.protocol.upload;

import android.content.Context;
import com.zaltatro.fanxing.core.common.logger.entity.LogSwitchStateMsg;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether log upload is switched on for the given key.
 */
public class SwitchStateProtocol extends HttpProtocol {

    public SwitchStateProtocol(Context context) {
        super(context);
    }

    public void fetchSwitchState(long key, TypedObjectCallback<LogSwitchStateMsg> callback) {
        JSONObject params = new JSONObject();
        try {
            // The key is sent as a JSON number, not as a string.
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("/log/upload/switch", params, callback);
    }
}
