/*
 * Holds the app's main Retrofit in a static field that initClient fills and getInstance reads, so
 * initClient must run before any API interface is created from it. Its interceptor can redirect a
 * request's host by a base_url_name header, adds device and login parameters, and signs them with
 * the body in the same layout as ConfigApiClient. A later successful initClient replaces the
 * stored instance.
 */
package com.zaltatro.common.d.signing;

import android.text.TextUtils;

import com.zaltatro.common.net.DomainConfig;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.DeviceUuid;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the shared Retrofit client whose interceptor stamps every request with the common query
 * parameters and a signature; getInstance stays null until initClient succeeds.
 */
public class SignedApiClient {
    private static Retrofit retrofit;
    /**
     * Sent as the appid query parameter on every request.
     */
    public static int appIdFieldPlaceholder = 3200;
    /**
     * Wraps the signed string at both ends.
     */
    public static String signSecret = "YOUR_SIGN_SECRET";

    public static void initClient() {
        try {
            DomainConfig.initUrls();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(25L, TimeUnit.SECONDS)
                    .readTimeout(25L, TimeUnit.SECONDS)
                    .writeTimeout(25L, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // Set per API method, as ConfigApi does; without this header the request
                        // keeps the host from domain1.
                        String baseUrlName = chain.request().header("base_url_name");
                        HttpUrl.Builder builder = chain.request().url().newBuilder();
                        if (!TextUtils.isEmpty(baseUrlName)) {
                            // Only the host is replaced; scheme, port and path stay those of the
                            // original URL. If getUrl yields text HttpUrl.get cannot parse, it
                            // throws IllegalArgumentException inside the interceptor.
                            builder.host(HttpUrl.get(DomainConfig.getUrl(baseUrlName)).host());
                        }
                        Request.Builder newRequestBuilder = chain.request().newBuilder().addHeader("User-Agent", "android");
                        RequestBody requestBody = chain.request().body();
                        String body = "";
                        // Bodyless requests sign with an empty body string.
                        if (requestBody != null) {
                            Buffer buffer = new Buffer();
                            requestBody.writeTo(buffer);
                            body = buffer.readUtf8();
                        }
                        // Logged-out requests send kugou_id and token with empty values, and these
                        // still enter the signature as kugou_id= and token= pairs.
                        builder.addQueryParameter("appid", String.valueOf(appIdFieldPlaceholder))
                                .addQueryParameter("clientver", String.valueOf(23000))
                                .addQueryParameter("mid", DeviceUtils.getImsi(AppManager.getApplication()))
                                .addQueryParameter("dfid", "-")
                                .addQueryParameter("channel", String.valueOf(AppManager.getDelegateChannelId()))
                                .addQueryParameter("kugou_id", LoginSession.isLoggedIn() ? String.valueOf(LoginSession.getUserId()) : "")
                                .addQueryParameter("token", LoginSession.isLoggedIn() ? LoginSession.getToken() : "")
                                .addQueryParameter("clienttime", String.valueOf(System.currentTimeMillis()))
                                .addQueryParameter("uuid", DeviceUuid.getUuid(AppManager.getApplication()));

                        // 参数按名称排序后与密钥、请求体拼接，生成签名
                        HttpUrl httpUrl = builder.build();
                        // Same sorted layout as ConfigApiClient: secret, name=value pairs with no
                        // separator, body, secret; e.g. secret S, pairs a=1 and b=2 and body {}
                        // give Sa=1b=2{}S.
                        TreeMap<String, String> paramMap = new TreeMap<>();
                        for (String name : httpUrl.queryParameterNames()) {
                            paramMap.put(name, httpUrl.queryParameter(name));
                        }
                        Set<Map.Entry<String, String>> entrySet = paramMap.entrySet();
                        StringBuilder stringBuilder = new StringBuilder(signSecret);
                        for (Map.Entry<String, String> entry : entrySet) {
                            stringBuilder.append(entry.getKey())
                                    .append("=")
                                    .append(entry.getValue());
                        }
                        stringBuilder.append(body)
                                .append(signSecret);
                        String md5 = Md5Utils.md5(stringBuilder.toString());
                        // Added after hashing, so it never signs itself; the host swap above
                        // changes no signed value, since the host is not part of the signed
                        // string.
                        builder.addQueryParameter("signature", md5);
                        newRequestBuilder.url(builder.build());
                        return chain.proceed(newRequestBuilder.build());
                    });
            // domain1 supplies the default host and path; the header check above can override only
            // the host, per request.
            retrofit = new Retrofit.Builder()
                    .baseUrl(DomainConfig.getUrl("domain1"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(clientBuilder.build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        } catch (Exception e) {
            // On failure retrofit stays unset and getInstance returns null.
            e.printStackTrace();
        }
    }

    /**
     * After a failed re-run of initClient the earlier client is still returned, because the catch
     * leaves the field untouched.
     */
    public static Retrofit getInstance() {
        return retrofit;
    }
}
