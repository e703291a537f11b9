package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.shortvideoapp.module.player.entity.ClassCategoryListBean;
import com.zaltatro.shortvideoapp.module.player.entity.ClassPoetListBean;
import com.zaltatro.shortvideoapp.module.player.entity.ClassSubCategoryListBean;
import com.zaltatro.shortvideoapp.module.player.entity.ClassVideoListBean;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.t;

/**
 * School content endpoints. Each call goes through whichever signing client created the proxy.
 */
public interface SchoolApi {
    @f(a = "/v1/school/user_school_info")
    Call<BaseResponse<ClassCategoryListBean>> getUserSchoolInfo();

    @f(a = "/v1/school/subject_second")
    Call<BaseResponse<ClassSubCategoryListBean>> getSubjectSecond(@t(a = "cid") int cid);

    /**
     * page, size and type are sent as query parameters and signed along with the common
     * parameters.
     */
    @f(a = "/v1/school/poetry_list")
    Call<BaseResponse<ClassPoetListBean>> getPoetryList(@t(a = "page") int page,
                                                        @t(a = "size") int size,
                                                        @t(a = "type") int type);

    /**
     * sid identifies the second-level subject whose videos are listed, paged by page and size.
     */
    @f(a = "/v1/school/subject_second_info")
    Call<BaseResponse<ClassVideoListBean>> getSubjectSecondInfo(@t(a = "sid") int sid,
                                                                @t(a = "page") int page,
                                                                @t(a = "size") int size,
                                                                @t(a = "type") int type);
}
