/*
 * Three search GETs share one response type, SearchResult, and each takes a free-form QueryMap
 * whose keys become query names; Retrofit rejects a null key or value in that map with
 * IllegalArgumentException.
 */
package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.shortvideoapp.module.player.entity.SearchResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface SearchApi {
    @GET("/v1/search/search_video")
    Call<BaseResponse<SearchResult>> searchVideo(@QueryMap Map<String, Object> map);

    @GET("/v1/search/search_user")
    Call<BaseResponse<SearchResult>> searchUser(@QueryMap Map<String, Object> map);

    @GET("/v1/search/search_complex")
    Call<BaseResponse<SearchResult>> searchComplex(@QueryMap Map<String, Object> map);
}
