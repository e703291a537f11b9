package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.shortvideoapp.module.player.entity.SearchResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.u;

/**
 * Search endpoints. Search terms go in the query map and are therefore signed as parameters.
 */
public interface SearchApi {
    @f(a = "/v1/search/search_video")
    Call<BaseResponse<SearchResult>> searchVideo(@u Map<String, Object> map);

    @f(a = "/v1/search/search_user")
    Call<BaseResponse<SearchResult>> searchUser(@u Map<String, Object> map);

    @f(a = "/v1/search/search_complex")
    Call<BaseResponse<SearchResult>> searchComplex(@u Map<String, Object> map);
}
