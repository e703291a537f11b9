/*
 * Posts raw image bytes to the cloud upload address and turns the JSON answer into one of three
 * callbacks: success with the data object, a server error with its code and message, or a network
 * error. It calls HttpUtils2 directly rather than HttpProtocol's request methods, so the status
 * field of the answer is checked here.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Uploads an image to the picture cloud, into the given bucket with the given file type; the
 * answer names the stored file ("filename").
 */
public class ImageUploadProtocol extends HttpProtocol {

    public interface UploadCallback {
        void onSuccess(JSONObject response);

        void onError(int code, String message);

        void onNetworkError();
    }

    private final Context context;

    public ImageUploadProtocol(Context context) {
        super(context);
        // Keeps the application context, so a pending upload does not hold on to a screen's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public void uploadImage(String bucket, String type, byte[] data, final UploadCallback callback) {
        String url = AppConfig.getCloudUploadUrl() + "?bucket=" + bucket + "&extendname=" + type;
        HttpUtils2.post(context, url, new ByteArrayEntity(data), "application/octet-stream", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    JSONObject json = new JSONObject(new String(body, "UTF-8"));
                    // Only status 1 counts as success; when the answer has no data object, the
                    // whole answer is passed on instead.
                    if (json.optInt("status") == 1) {
                        JSONObject result = json.optJSONObject("data");
                        callback.onSuccess(result != null ? result : json);
                    } else {
                        callback.onError(json.optInt("error_code", -1), json.optString("error"));
                    }
                } catch (Exception e) {
                    callback.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onNetworkError();
            }
        });
    }
}
