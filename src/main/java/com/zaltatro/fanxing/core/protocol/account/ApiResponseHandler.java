/*
 * Adapts the async HTTP client's byte callbacks to the account server's JSON envelope. It also
 * records a short error tag that callers may read through getErrorTag after a failure. Subclasses
 * implement onData and onError; onErrorWithData is an optional hook that by default drops the raw
 * data.
 */
package com.zaltatro.fanxing.core.protocol.account;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaltatro.fanxing.core.protocol.AsyncExecutors;

import android.os.Handler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reads an account server answer: status 1 hands its data object to onData; otherwise its
 * error_code and data go to onErrorWithData (then onError). A transport failure is code -1.
 */
abstract class ApiResponseHandler extends AsyncHttpResponseHandler {
    /**
     * This is the shared UI-thread Handler that subclasses can post results to.
     */
    static final Handler sUiHandler = AsyncExecutors.sUiHandler;
    /**
     * "E1" network, "E2" server error, "E5" unreadable answer.
     */
    private String errorTag = "";

    protected abstract void onData(JSONObject data);

    protected abstract void onError(Integer errorCode, String message);

    protected void onErrorWithData(Integer errorCode, String message, String rawData) {
        onError(errorCode, message);
    }

    public String getErrorTag() {
        return errorTag;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        JSONObject json;
        try {
            json = new JSONObject(new String(body, "UTF-8"));
        } catch (Exception e) {
            errorTag = "E5";
            onError(-1, "数据解析错误");
            return;
        }
        // A missing or non-1 status, including 0, takes the error path even when the HTTP status
        // was successful.
        if (json.optInt("status") == 1) {
            JSONObject data = json.optJSONObject("data");
            // A missing data object is replaced by an empty one, so onData never receives null.
            onData(data == null ? new JSONObject() : data);
        } else {
            errorTag = "E2";
            // A missing error_code becomes -1. Without an "error" text the message falls back to
            // getErrorMessage, so code 30 gives "请求失败(30)".
            int errorCode = json.optInt("error_code", -1);
            String message = json.optString("error", SignedProtocol.getErrorMessage(errorCode));
            onErrorWithData(errorCode, message, json.optString("data"));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        errorTag = "E1";
        onError(-1, "网络异常");
    }
}
