/*
 * Declares the one GET that fetches app configuration; its base_url_name header lets
 * SignedApiClient's interceptor swap the request host for DomainConfig's base_url_for_config
 * entry.
 */
package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.entity.ConfigResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface ConfigApi {
    @GET("/v2/appconfig/index")
    @Headers("base_url_name:base_url_for_config")
    Call<BaseResponse<ConfigResponse>> getAppConfig();
}
