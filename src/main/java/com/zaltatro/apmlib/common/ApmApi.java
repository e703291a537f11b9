/*
 * Declares the Retrofit endpoints of the reporting service. There are three identical POSTs to
 * /v2/post that differ only in their base_url_name header, which ApiClient's interceptor maps to a
 * configured host. A GET to /v2/gen carries no such header, so it goes to the Retrofit base URL.
 */
package com.zaltatro.apmlib.common;

import com.zaltatro.apmlib.statistics.cscc.protocol.CsccGenProtocol;
import com.zaltatro.apmlib.statistics.cscc.protocol.CsccPostProtocol;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApmApi {

    @Headers("base_url_name:domain1")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postToDomain1(@QueryMap Map<String, Object> urlParams, @Body RequestBody body);

    @Headers("base_url_name:domain3")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postToDomain3(@QueryMap Map<String, Object> urlParams, @Body RequestBody body);

    @Headers("base_url_name:domain2")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postToDomain2(@QueryMap Map<String, Object> urlParams, @Body RequestBody body);

    @GET("/v2/gen")
    Call<CsccGenProtocol.CsccGenEntity> fetchGen(@QueryMap Map<String, Object> urlParams);

}
