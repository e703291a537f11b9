/*
 * Retrofit GETs for the school section: the user's category info, second-level subjects by cid, a
 * paged poetry list, and a paged video list for a subject sid. Every argument is an int sent as a
 * same-named query parameter, and no method has a body.
 */
package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.shortvideoapp.module.player.entity.ClassCategoryListBean;
import com.zaltatro.shortvideoapp.module.player.entity.ClassPoetListBean;
import com.zaltatro.shortvideoapp.module.player.entity.ClassSubCategoryListBean;
import com.zaltatro.shortvideoapp.module.player.entity.ClassVideoListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SchoolApi {
    @GET("/v1/school/user_school_info")
    Call<BaseResponse<ClassCategoryListBean>> getUserSchoolInfo();

    @GET("/v1/school/subject_second")
    Call<BaseResponse<ClassSubCategoryListBean>> getSubjectSecond(@Query("cid") int cid);

    /**
     * There are no defaults: because these are primitive ints, page, size and type are always
     * sent, so callers must supply real values on every call.
     */
    @GET("/v1/school/poetry_list")
    Call<BaseResponse<ClassPoetListBean>> getPoetryList(@Query("page") int page,
                                                        @Query("size") int size,
                                                        @Query("type") int type);

    /**
     * ShortVideoApi.fetchVideoList declares this same path and parameter set, so a change here
     * should be mirrored there.
     */
    @GET("/v1/school/subject_second_info")
    Call<BaseResponse<ClassVideoListBean>> getSubjectSecondInfo(@Query("sid") int sid,
                                                                @Query("page") int page,
                                                                @Query("size") int size,
                                                                @Query("type") int type);
}
