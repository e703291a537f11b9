/*
 * Exchanges a JSON token bundle for a third-party token. requestThirdToken parses key, p,
 * publickey, time and clientver from the bundle, builds the body with buildEncryptedEntity using
 * thirdPartyType and that public key, and posts it on sCacheExecutor. ThirdTokenResponseHandler
 * reads third_token and userid and delivers the result or the failure on the UI handler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.protocol.AsyncExecutors;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdTokenRequest extends SignedProtocol {


    public interface ThirdTokenCallback {
        void onSuccess(String thirdToken, long userId);

        void onFailure(String message, int code, String errorTag);
    }



    private Context appContext;



    public ThirdTokenRequest(Context context) {
        super(context);
        // Keeps the context exactly as passed; it is not converted to the application context.
        this.appContext = context;
    }



    /**
     * The bundle is parsed on the caller's thread. A malformed bundle or any missing field makes
     * the get call throw a JSONException, so no request is sent and onFailure is posted with code
     * -1 and tag "E5".
     */
    public void requestThirdToken(final long userId, final String opTokenJson,
                                  final String appId, final ThirdTokenCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(opTokenJson);
            final String opk = jsonObject.getString("key");
            final String opp = jsonObject.getString("p");
            final String publicKey = jsonObject.getString("publickey");
            // time is read as a long and sent as clienttime.
            final long opt = jsonObject.getLong("time");
            String clientver = jsonObject.getString("clientver");

            HttpEntity httpEntity = buildThirdTokenEntity(userId, opk, opp, publicKey, clientver, opt, appId);

            postAsync("https://token.user.app.example/v1/get_third_token", httpEntity, new ThirdTokenResponseHandler(callback));
        } catch (JSONException e) {
            e.printStackTrace();
            sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure("Acmejson解析错误", -1, "E5");
                    }
                }
            });
        }
    }

    /**
     * appid is the caller's appId, not thirdPartyAppId.
     */
    private HttpEntity buildThirdTokenEntity(long userId, String opk, String opp,
                                             String publicKey, String clientver, long opt, String appId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("key", opk);
        params.put("p", opp);
        params.put("clienttime", opt);
        params.put("clientver", clientver);
        params.put("appid", appId);

        return buildEncryptedEntity(thirdPartyType, params, publicKey);
    }



    private void postAsync(final String url, final HttpEntity httpEntity, final ThirdTokenResponseHandler responseHandler) {
        sCacheExecutor.execute(new Runnable() {
            public void run() {
                HttpUtils2.post(appContext, url, httpEntity, "application/json", responseHandler);
            }
        });
    }



    static class ThirdTokenResponseHandler extends ApiResponseHandler {

        private ThirdTokenCallback callback;

        public ThirdTokenResponseHandler(ThirdTokenCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            try {
                final String thirdToken = data.getString("third_token");
                // userid is read with getLong, so a value outside int range is kept whole;
                // a missing or non-numeric userid is reported through onError.
                final long userId = data.getLong("userid");

                if (callback != null) {
                    AsyncExecutors.sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(thirdToken, userId);
                        }
                    });
                }
            } catch (JSONException e) {
                if (callback != null) {
                    // A missing third_token or userid is routed to onError with a null code, which
                    // is reported as -1.
                    onError(null, e.getMessage());
                }
            }
        }

        @Override
        protected void onError(final Integer errorCode, final String message) {
            // Posts to the UI handler even when callback is null and checks it only inside the
            // runnable. A null message becomes "" and a null code becomes -1.
            AsyncExecutors.sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onFailure(message == null ? "" : message, errorCode == null ? -1 : errorCode, getErrorTag());
                }
            });
        }
    }

}
