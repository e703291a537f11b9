/*
 * Builds a Retrofit for the config host whose interceptor adds device, client and login query
 * parameters, signs them together with the request body, and sends the result; decode reverses the
 * byte shuffle and compression of config payloads. The static cursorId and requestTimes are read
 * on every request and setCursorId changes both, so each call shows up in the next request's
 * cursor_id and times parameters. createRetrofit builds a fresh client per call, or returns null
 * if building fails.
 */
package com.zaltatro.common.d.signing;

import android.os.Build;

import com.zaltatro.common.net.ConfigCipher;
import com.zaltatro.common.net.DomainConfig;
import com.zaltatro.common.player.kugouplayer.BytesEncoder;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.DeviceUuid;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.InflaterSource;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 拉取配置的接口请求签名
 */
public class ConfigApiClient {
    /**
     * Starts at 1 and only grows, by one per setCursorId call.
     */
    private static int requestTimes = 1;
    public static int cursorId = 0;
    public static int appId = 3200;
    /**
     * Placed both before and after the parameter text in the signed string.
     */
    public static String signSecret = "YOUR_SIGN_SECRET";

    public static Retrofit createRetrofit() {
        try {
            DomainConfig.initUrls();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(25L, TimeUnit.SECONDS)
                    .readTimeout(25L, TimeUnit.SECONDS)
                    .writeTimeout(25L, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // The builder starts from the request's own URL, so query parameters set
                        // by the API method are kept and signed alongside the ones added below.
                        HttpUrl.Builder builder = chain.request().url().newBuilder();
                        Request.Builder newRequestBuilder = chain.request().newBuilder().addHeader("User-Agent", "android");
                        RequestBody requestBody = chain.request().body();
                        String body = "";
                        // A GET has no body, so body stays empty and the signature covers only the
                        // parameters and the secret.
                        if (requestBody != null) {
                            Buffer buffer = new Buffer();
                            requestBody.writeTo(buffer);
                            body = buffer.readUtf8();
                        }
                        // clienttime is in milliseconds, so repeated calls normally produce
                        // different signatures; user comes from buildUserToken and is empty when
                        // logged out.
                        builder.addQueryParameter("appid", String.valueOf(appId))
                                .addQueryParameter("clientver", String.valueOf(23000))
                                .addQueryParameter("clienttime", String.valueOf(System.currentTimeMillis()))
                                .addQueryParameter("mid", DeviceUtils.getImsi(AppManager.getApplication()))
                                .addQueryParameter("uuid", DeviceUuid.getUuid(AppManager.getApplication()))
                                .addQueryParameter("dfid", "-")
                                .addQueryParameter("imei", AppManager.getCarrier())
                                .addQueryParameter("channel", String.valueOf(DeviceUtils.getChannelId(AppManager.getApplication())))
                                .addQueryParameter("gitversion", "dev_100")
                                .addQueryParameter("user", buildUserToken())
                                .addQueryParameter("cursor_id", String.valueOf(cursorId))
                                .addQueryParameter("times", String.valueOf(requestTimes))
                                .addQueryParameter("encrypt", "1")
                                .addQueryParameter("model", Build.MODEL)
                                .addQueryParameter("os_ver", String.valueOf(Build.VERSION.SDK_INT))
                                .addQueryParameter("gt", "0");

                        // 参数按名称排序后与密钥、请求体拼接，生成签名
                        HttpUrl httpUrl = builder.build();
                        // TreeMap orders names by String.compareTo, which is case-sensitive; a
                        // name repeated in the URL keeps only its first value, since
                        // queryParameter returns the first.
                        TreeMap<String, String> paramMap = new TreeMap<>();
                        for (String name : httpUrl.queryParameterNames()) {
                            paramMap.put(name, httpUrl.queryParameter(name));
                        }
                        Set<Map.Entry<String, String>> entrySet = paramMap.entrySet();
                        // Example with secret S, parameters a=1 and b=2, and an empty body: the
                        // signed string is Sa=1b=2S, with no separator between pairs.
                        StringBuilder stringBuilder = new StringBuilder(signSecret);
                        for (Map.Entry<String, String> entry : entrySet) {
                            stringBuilder.append(entry.getKey())
                                    .append("=")
                                    .append(entry.getValue());
                        }
                        stringBuilder.append(body)
                                .append(signSecret);
                        String md5 = Md5Utils.md5(stringBuilder.toString());
                        // Appended after hashing, so signature itself never enters the signed
                        // string.
                        builder.addQueryParameter("signature", md5);
                        newRequestBuilder.url(builder.build());
                        return chain.proceed(newRequestBuilder.build());
                    });
            // base_url_for_config is read once, here; a client already built keeps that base URL.
            return new Retrofit.Builder()
                    .baseUrl(DomainConfig.getUrl("base_url_for_config"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(clientBuilder.build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        } catch (Exception e) {
            // Any exception while building falls through to the null return below, so callers must
            // check for null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty string when logged out; otherwise kguid, token and appid are joined as
     * key=value pairs with & and passed through BytesEncoder.encode.
     */
    private static String buildUserToken() {
        if (!LoginSession.isLoggedIn()) {
            return "";
        }
        String tokenString = "kguid=" + LoginSession.getUserId() + "&token=" + LoginSession.getToken() + "&appid=" + appId;
        return BytesEncoder.encode(tokenString.getBytes());
    }

    public static String decode(String data) {
        // getBytes here and the String constructors below use the platform default charset.
        byte[] bytes = data.getBytes();
        int length = bytes.length / 4;
        // 交换第一、二段字节及第三、四段字节，再解码并解压
        for (int i = 0, j = length; i < length; i++, j++) {
            byte temp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = temp;
        }
        for (int i = length * 2, j = length * 3; i < length * 3; i++, j++) {
            byte temp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = temp;
        }
        // Order matters: the swapped text goes through ConfigCipher.decode first, and only its
        // bytes are inflated.
        byte[] decompress = inflate(ConfigCipher.decode(new String(bytes)));
        return new String(decompress);
    }

    private static byte[] inflate(byte[] data) {
        try {
            // A default Inflater expects zlib-wrapped data; malformed input surfaces as an
            // IOException, which is rethrown unchecked below.
            return Okio.buffer(new InflaterSource(Okio.source(new ByteArrayInputStream(data)), new Inflater()))
                    .readByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Each call also bumps requestTimes, e.g. from 1 to 2 on the first call, so call it once per
     * cursor update.
     */
    public static void setCursorId(int cursorId) {
        ConfigApiClient.cursorId = cursorId;
        requestTimes++;
    }
}
