/*
 * Adds the common client fields to request parameters and signs them. buildParams fills app, user,
 * device, time and channel fields into the JSON object, signs its text, and copies every field
 * plus sign into RequestParams. buildSignedQuery does the same with fewer fields, URL-encodes each
 * value and returns the query text. sign normalizes and encodes the JSON text, hashes it with a
 * fixed suffix and keeps part of the hex digest.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSigner {
    /**
     * jsonObject 参数签名
     */
    public static RequestParams buildParams(JSONObject jsonObject) {
        if (null == jsonObject) {
            // The caller's object is modified in place; a null argument is replaced by a fresh
            // one.
            jsonObject = new JSONObject();
        }
        try {
            // putOpt skips null values, so a null token, for example, adds no token field.
            jsonObject.putOpt("appid", 3200);
            jsonObject.putOpt("token", LoginSession.getToken());
            jsonObject.putOpt("pid", LoginSession.getUserId());
            jsonObject.putOpt("version", getVersionCode());
            jsonObject.putOpt("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.putOpt("platform", getPlatform());
            jsonObject.putOpt("device", getDeviceName());
            jsonObject.putOpt("muuid", getDeviceUuid());
            jsonObject.putOpt("times", getTimestamp());
            jsonObject.putOpt("channel", getChannelId());
            jsonObject.putOpt("islogin", LoginSession.isLoggedIn() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The signature covers exactly the fields in the object at this point. The sign field is
        // added afterwards and is not part of the signed text.
        String signature = sign(false, jsonObject.toString());
        RequestParams params = new RequestParams();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, jsonObject.opt(key));
        }
        params.put("sign", signature);
        return params;
    }

    /**
     * jsonObject 参数签名
     */
    public static String buildSignedQuery(JSONObject jsonObject) {
        if (null == jsonObject) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.putOpt("version", getVersionCode());
            jsonObject.putOpt("platform", getPlatform());
            // pid is sent only when the user id is positive.
            if (LoginSession.getUserId() > 0) {
                jsonObject.putOpt("pid", LoginSession.getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String signature = sign(false, jsonObject.toString());
        RequestParams params = new RequestParams();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // URLEncoder.encode(String) uses the platform default charset. Values are encoded
            // after signing, so the signature covers the unencoded text.
            params.put(key, URLEncoder.encode(jsonObject.optString(key)));
        }
        params.put("sign", signature);
        return params.toString();
    }

    public static int getVersionCode() {
        return AppManager.getVersionCode();
    }

    public static long getTimestamp() {
        // The locale does not change the epoch-millisecond value, which matches
        // System.currentTimeMillis at that moment.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        return calendar.getTimeInMillis();
    }

    public static String getChannelId() {
        return String.valueOf(AppManager.getDelegateChannelId());
    }

    public static String getDeviceName() {
        return AppManager.getDeviceId();
    }

    public static String getDeviceUuid() {
        return AppManager.getDeviceSerial();
    }

    public static int getPlatform() {
        return 13;
    }

    public static String sign(boolean urlEncode, String text) {
        String result = "";
        try {
            text = JsonUtils2.encode(urlEncode, JsonUtils2.normalize(text));
            text = Md5Utils.md5(text + "<SIGN_SALT>");
            if (!TextUtils.isEmpty(text)) {
                // Keeps characters 8 to 23 of the digest, 16 hex characters, lower-cased. An empty
                // digest or any exception, including a digest shorter than 24 characters, gives an
                // empty signature.
                result = text.substring(8, 24).toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
