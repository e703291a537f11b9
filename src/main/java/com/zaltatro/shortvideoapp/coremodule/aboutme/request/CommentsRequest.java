/*
 * Fetches one page of a user's short-video comments with a GET and unwraps the JSON reply for a
 * CountListCallback. A successful reply hands over the data.all value as a string. Empty replies,
 * non-success statuses and parse failures become onFail with distinct codes. Network errors and
 * transport failures are passed through.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsRequest extends HttpProtocol {

    public CommentsRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.userShortVideoComments;
    }

    /**
     * 请求类型： GET，成功时返回 data 中的 all 字段
     */
    public void requestComments(int page, int size, long kugouId, final CountListCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);

            // size is sent as a string while page and kugouId go as numbers.
            params.put("size", ""+size);
            params.put("kugouId", kugouId);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("http://api.example/mfx-shortvideo/user/shortvideo/comments", params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty body or the literal "null" is reported as code 200002 with no message.
                if (TextUtils.isEmpty(result) || result.equals("null")) {
                    if (callback != null) {
                        callback.onFail(200002, null);
                    }
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    int err_code = obj.optInt("err_code");
                    String message = obj.optString("message");
                    String msg = obj.optString("msg");
                    int status = obj.optInt("status");
                    // Missing fields read as 0, so only status 1 or err_code 60023 counts as
                    // success; a reply with status 0 and err_code 60023 still delivers data.all.
                    if (status == 1 || err_code == 60023) {
                        // Missing data or all throws JSONException, which the catch turns into
                        // code 200001.
                        JSONObject objData = obj.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(objData.getString("all"));
                        }
                    } else {
                        if (callback != null) {
                            // Non-success replies pass the server's err_code and "message" field
                            // to onFail.
                            callback.onFail(err_code, message);
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    if (callback != null) {
                        // A malformed body also ends here with 200001 and the exception text.
                        callback.onFail(200001, e.getMessage());
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            @Override
            public void onFail(Integer errorCode, String message) {
                if (callback != null) {
                    callback.onFail(errorCode, message);
                }
            }
        });
    }
}
