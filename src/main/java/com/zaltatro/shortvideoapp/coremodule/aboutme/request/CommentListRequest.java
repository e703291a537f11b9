/*
 * Posts a page number, size and user id to the comment-list endpoint and unwraps the JSON reply
 * before reaching the caller. On success the caller gets the data.all value as a string. Otherwise
 * it gets onFail with a server code or one of two local codes. Network errors and transport
 * failures are forwarded unchanged.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求类型： POST
 * <p>
 * 评论列表
 */
public class CommentListRequest extends HttpProtocol {

    public CommentListRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

    public void requestCommentList(int page, int size, long kugouId, final ResponseCallback callback) {
        setNeedBaseUrl(false);
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
            params.put("kugouId", kugouId);
        } catch (JSONException e) {
            
            e.printStackTrace();
        }
        super.requestPost("http://api.example/mfx-shortvideo/msg/comment/list", params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty body or the literal text "null" is reported as code 200002 with a null
                // message, and parsing is skipped.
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
                    // optInt yields 0 for missing fields, so success needs status 1 or err_code
                    // 60023. For example {"status":0,"err_code":60023,"data":{"all":"x"}} still
                    // delivers "x".
                    if (status == 1 || err_code == 60023) {
                        // getJSONObject and getString throw when data or all is missing, which
                        // lands in the catch below as code 200001.
                        JSONObject objData = obj.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(objData.getString("all"));
                        }
                    } else {
                        if (callback != null) {
                            // Failures forward err_code together with the "message" field.
                            callback.onFail(err_code, message);
                        }
                    }
                } catch (JSONException e) {
                    
                    e.printStackTrace();
                    if (callback != null) {
                        // Any parse failure is reported as 200001 with the exception's message.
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
