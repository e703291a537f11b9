/*
 * Calls the check_update endpoint for a user and token and reports the returned data field, as a
 * ticket string, through UpdateCheckCallback. checkUpdate signs the user id and token on the
 * caller's thread and queues the POST on sCacheExecutor. Unlike the other handlers in this
 * package, UpdateCheckResponseHandler parses the raw text itself. It maps transport failures to
 * fixed codes, reads status, data and error_code from the JSON body, and posts every outcome to
 * sUiHandler. It also keeps a short tag in errorCode that names the last failure path taken.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckProtocol extends SignedProtocol {

    public interface UpdateCheckCallback {
        /** 获取结果，切换在UI线程执行 */
        void onSuccess(String ticket);

        /**
         * 错误信息，切换在UI线程执行
         *
         * @param errCode 错误码，详情参考： 服务器返回：后台定义的错误码；非服务器错误：100000=网络异常；100001=网络请求超时；100002=无法连接服务器；100003=Http连接异常
         * @param errMsg  错误消息
         */
        void onError(int errCode, String errMsg);
    }

    public UpdateCheckProtocol(Context context) {
        super(context);
    }

    /**
     * 请求check_update接口，成功时回调返回的data字段
     *
     * @param userId
     * @param token    用户登录token
     * @param callback
     */
    public void checkUpdate(long userId, String token, UpdateCheckCallback callback) {
        // The user id goes in the line parameters and the token in the block parameters before
        // signing.
        Map<String, Object> lineParams = new HashMap<>();
        lineParams.put("userid", userId);

        Map<String, Object> blockParams = new HashMap<>();
        blockParams.put("token", token);

        final HttpEntity entity = buildSignedEntity(lineParams, blockParams);
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils2.post(null, "http://userinfo.user.example/check_update", entity, "application/json", new UpdateCheckResponseHandler(callback));
            }
        });
    }

    static class UpdateCheckResponseHandler extends TextHttpResponseHandler {

        private UpdateCheckCallback callback;
        /**
         * Holds a tag for the last failure branch taken: E1 for transport failures, E3 when the
         * failure is an HTTP status error, E2 for an unparsable body and E5 for a non-success
         * status. It starts null and is not reset on success.
         */
        String errorCode;

        UpdateCheckResponseHandler(UpdateCheckCallback callback) {
            this.callback = callback;
        }

        protected void notifySuccess(final String data) {
            if (callback != null) {
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            }
        }

        protected void notifyError(final Integer errorCode, final String errorMessage) {
            if (callback != null) {
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorCode, errorMessage);
                    }
                });
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            errorCode = "E1";

            // 100000 with an empty message is the fallback for a null throwable or for any
            // exception type not matched below.
            int errCode = 100000;
            String errMsg = "";
            if (throwable != null) {
                // Timeouts are tested first; for example, a SocketTimeoutException becomes 100001
                // with the timeout text.
                if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
                    errCode = 100001;
                    errMsg = "请求超时";
                } else if (throwable instanceof HttpResponseException) {
                    errorCode = "E3";
                    // For an HTTP error the callback gets the raw status, for example 503, instead
                    // of a 1000xx code, so callers see both ranges in errCode.
                    errCode = statusCode;
                    errMsg = "连接服务器失败,请稍候再试";
                } else if (throwable instanceof HttpHostConnectException) {
                    errCode = 100003;
                    errMsg = "连接服务器失败,请稍候再试";
                } else if (throwable instanceof UnknownHostException) {
                    errCode = 100002;
                    errMsg = "连接服务器失败,请稍候再试";
                }
            }
            notifyError(errCode, errMsg);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // An empty or null body is reported as -1 with an empty message, without parsing.
            if (TextUtils.isEmpty(responseString)) {
                notifyError(-1, "");
                return;
            }

            try {
                JSONObject json = new JSONObject(responseString);
                // status 1 means success. data is read with optString, so a missing data field
                // still counts as success.
                if (json.optInt("status") == 1) {
                    String data = json.optString("data");
                    notifySuccess(data);
                } else {
                    // A missing error_code becomes -1, and the message text comes from
                    // SignedProtocol.getErrorMessage rather than from the body.
                    int errorCode = json.optInt("error_code", -1);
                    String errorMsg = SignedProtocol.getErrorMessage(errorCode);
                    final String data = json.optString("data");
                    this.errorCode = "E5";
                    if (TextUtils.isEmpty(data) || data.trim().equals("null")) {
                        notifyError(errorCode, errorMsg);
                    } else {
                        notifyError(errorCode, errorMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not valid JSON is reported as -1 with the parser's exception
                // message.
                errorCode = "E2";
                notifyError(-1, e.getMessage());
            }
        }
    }
}
