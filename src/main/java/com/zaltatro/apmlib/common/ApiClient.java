/*
 * Builds the shared OkHttp client and Retrofit service that every ApmApi call uses, and keeps them
 * in static fields. init first rebuilds the DomainConfig table from the ApmConfig instance, so
 * ApmConfig.init must have stored that instance beforehand. An interceptor reads each request's
 * base_url_name header and, when it is set, swaps the URL host for the one configured under that
 * name. getApi hands out the resulting service.
 */
package com.zaltatro.apmlib.common;

import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit;
    private static OkHttpClient client;
    private static ApmApi api;

    /**
     * Any exception during setup is printed and swallowed. api is assigned last, so after a failed
     * first call it stays null and getApi returns null. Calling init again replaces all three
     * fields.
     */
    public static void init() {
        try {
            DomainConfig.refreshDomains();
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(25, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            // the "base_url_name" header names the configured domain to send the request to
                            String nameValue = chain.request().header("base_url_name");
                            HttpUrl newUrl = null;

                            if (!TextUtils.isEmpty(nameValue)) {
                                String baseUrl = DomainConfig.getDomain(nameValue);
                                HttpUrl baseHttpUrl = HttpUrl.get(baseUrl);
                                newUrl = chain
                                        .request()
                                        .url()
                                        .newBuilder()
                                        .host(baseHttpUrl.host())
                                        .build()
                                        ;
                            }

                            // The platform header is added only to requests that were not
                            // rerouted, so tagged requests go out without it.
                            Request newRequest = newUrl != null
                                    ? chain.request().newBuilder().url(newUrl).build()
                                    : chain.request().newBuilder().addHeader("platform", "android").build();

                            return chain.proceed(newRequest);
                        }
                    })
                    ;

            // This is added after the routing interceptor, so BODY-level logging shows the
            // rewritten URL and full payloads. It is on only when ApmLog is enabled.
            if (ApmLog.enabled) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }

            client = builder.build();
            // Requests without a base_url_name header resolve against the URL from getDomainThree.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApmConfig.getInstance().getDomainThree())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            api = retrofit.create(ApmApi.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static ApmApi getApi() {
        return api;
    }
}
