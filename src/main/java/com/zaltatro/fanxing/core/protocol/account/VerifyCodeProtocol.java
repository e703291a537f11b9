/*
 * Fetches an image captcha and delivers it as an ImgVerifyCode that holds the server's key and the
 * decoded Bitmap. fetchVerifyCode checks the network on the caller's thread, builds unsigned GET
 * parameters, and runs the request on sCacheExecutor. The anonymous TextHttpResponseHandler parses
 * the JSON, Base64-decodes the image and posts onSuccess or onError to sUiHandler. Unlike the
 * signed protocols, this class extends AsyncExecutors directly and sends plain query parameters.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.AsyncExecutors;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeProtocol extends AsyncExecutors {

    public interface VerifyCodeCallback {
        /** Success */
        void onSuccess(ImgVerifyCode verifyCode);

        void onError();

        void onNoNetwork();
    }

    public void fetchVerifyCode(String type, VerifyCodeCallback callback) {
        // With no network, onNoNetwork runs synchronously on the calling thread rather than
        // through sUiHandler, and no request is made.
        if (!AppManager.isNetworkAvailable()) {
            if (callback != null) {
                callback.onNoNetwork();
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("appid", "YOUR_APP_ID");
        // clienttime is taken in milliseconds when the parameters are built, and clientver is the
        // app version code.
        params.put("clienttime", System.currentTimeMillis());
        params.put("clientver", AppManager.getVersionCode());

        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils2.get(null, "http://verifycode.service.example/v1/get_img_code_ex", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A transport failure gives a bare onError with no code or message.
                        if (callback != null) {
                            sUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // With no callback, the response is dropped without being parsed.
                        if (callback == null) {
                            return;
                        }

                        // Parsing, and the success or error post that follows it, happen only for
                        // status 200.
                        if (statusCode == 200) {
                            try {
                                JSONObject json = new JSONObject(responseString);
                                // Each check must pass in turn: status 1, a data object, a
                                // non-empty verifycode, non-empty decoded bytes and a decodable
                                // bitmap. Any miss falls through to the onError post below.
                                if (json.optInt("status") == 1) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        final String key = data.optString("verifykey");
                                        String code = data.optString("verifycode");
                                        if (!TextUtils.isEmpty(code)) {
                                            // verifycode holds the image as Base64 text, decoded
                                            // with the DEFAULT flags before BitmapFactory reads
                                            // the bytes.
                                            byte[] bytes = Base64.decode(code, Base64.DEFAULT);
                                            if (bytes != null && bytes.length > 0) {
                                                Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                                                if (bmp != null) {
                                                    final ImgVerifyCode imgVerifyCode = new ImgVerifyCode(key, bmp, null);
                                                    sUiHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.onSuccess(imgVerifyCode);
                                                        }
                                                    });
                                                    // Returning here skips the shared onError post that
                                                    // follows the parse block.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged, then reported through the same
                                // onError post as any other parse miss.
                                e.printStackTrace();
                            }
                            sUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError();
                                }
                            });
                        }

                    }
                });
            }
        });
    }

}
