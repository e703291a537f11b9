/*
 * Sends an appeal as a JSON POST to a fixed absolute URL. The config key names the appeal
 * endpoint. The base URL flag is turned off before posting. requestAppeal is the plain case: type
 * 1 with no video ids.
 */
package com.zaltatro.fanxing.modul.setting.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealRequest extends HttpProtocol {
    public AppealRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.videoUploadAppeal;
    }

    public void requestAppeal(long pid, String content, String contact, String img, ResponseCallback callback) {
        requestAppealWithType(pid, 1, content, contact, img, null, null, callback);
    }

    public void requestAppealWithType(long pid, int type, String content, String contact, String img, String videoId, String oriVideoId, ResponseCallback callback) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pid", pid);
            jObj.put("content", content);
            jObj.put("contact", contact);
            jObj.put("type", type);
            // Only type 2 adds the video ids; the type 1 call from requestAppeal passes nulls,
            // which are never sent.
            if (type == 2) {
                jObj.put("videoId", videoId);
                jObj.put("oriVideoId", oriVideoId);
            }
            // The image field is left out entirely when it is null or empty.
            if (!TextUtils.isEmpty(img)) {
                jObj.put("img", img);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost("https://appeal.example/mfx-shortvideo/user/video/upload/appeal", jObj, callback);
    }
}
