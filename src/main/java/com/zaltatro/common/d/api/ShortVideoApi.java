package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.CCSysMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.TaskList;
import com.zaltatro.shortvideoapp.module.player.entity.HasNewBean;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.PersonalAddress;
import com.zaltatro.shortvideoapp.module.player.entity.UploadAuth;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryListBean;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;
import com.zaltatro.shortvideoapp.module.publish.entity.SvSaveResultEntity;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.t;
import retrofit2.b.u;

/**
 * Short video endpoints. GET methods send their map as query parameters, which are included in the
 * signature; POST methods send the map as the body, which is signed as raw text.
 */
public interface ShortVideoApi {
    @f(a = "/v1/video/category")
    Call<BaseResponse<VideoCategoryListBean>> getVideoCategory();

    @f(a = "/v1/user/info")
    Call<BaseResponse<LoginUserInfo>> getUserInfo(@t(a = "userid") long uid);

    @f(a = "/v1/video/video_info")
    Call<BaseResponse<OpusInfo>> getVideoInfo(@t(a = "video_id") String videoId);

    /**
     * Map entries become query parameters, so every key is part of the signed parameter set.
     */
    @f(a = "/v1/video/authorization")
    Call<BaseResponse<UploadAuth>> getUploadAuth(@u Map<String, Object> map);

    @f(a = "/v1/video/has_new_follow_video")
    Call<BaseResponse<HasNewBean>> hasNewFollowVideo();

    /**
     * The body map is serialized by the converter before the interceptor reads it for the
     * signature.
     */
    @o(a = "/v1/video/like")
    Call<BaseResponse> likeVideo(@retrofit2.b.a_2 Map<String, Object> map);

    @f(a = "/v1/task/user_schedule")
    Call<BaseResponse<TaskList>> getUserSchedule();

    @o(a = "/v1/video/save")
    Call<BaseResponse<SvSaveResultEntity>> saveVideo(@retrofit2.b.a_2 Map<String, Object> map);

    @f(a = "/v1/user/new_msg_num")
    Call<BaseResponse<HasNewBean>> getNewMsgNum();

    @o(a = "/v1/user/login")
    Call<BaseResponse<LoginUserInfo>> login(@retrofit2.b.a_2 Map<String, Object> map);

    @f(a = "/v1/user/get_address")
    Call<BaseResponse<PersonalAddress>> getAddress();

    @o(a = "/v1/user/update_info")
    Call<BaseResponse> updateInfo(@retrofit2.b.a_2 Map<String, Object> map);

    @f(a = "/v1/video/user_video")
    Call<BaseResponse<VideoListDataBean>> getUserVideos(@u Map<String, Object> map);

    @f(a = "/v1/video/favorite_video")
    Call<BaseResponse<VideoListDataBean>> getFavoriteVideos(@u Map<String, Object> map);

    @f(a = "/v1/user/my_likes")
    Call<BaseResponse<SVMineLikeListEntity>> getMyLikes(@u Map<String, Object> map);

    @f(a = "/v1/user/my_fans")
    Call<BaseResponse<SVMineFansFollowListEntity>> getMyFans(@u Map<String, Object> map);

    @f(a = "/v1/user/my_follow")
    Call<BaseResponse<SVMineFansFollowListEntity>> getMyFollow(@u Map<String, Object> map);

    @f(a = "/v1/video/recommend_list")
    Call<BaseResponse<VideoListDataBean>> getRecommendList(@u Map<String, Object> map);

    @o(a = "/v1/user/follow")
    Call<BaseResponse> follow(@retrofit2.b.a_2 Map<String, Object> map);

    @o(a = "/v1/user/unfollow")
    Call<BaseResponse> unfollow(@retrofit2.b.a_2 Map<String, Object> map);

    /**
     * The response data maps each id to whether it is liked.
     */
    @f(a = "/v1/video/is_likes")
    Call<BaseResponse<Map<String, Boolean>>> checkLikes(@u Map<String, Object> map);

    @f(a = "/v1/video/category_list")
    Call<BaseResponse<VideoListDataBean>> getCategoryList(@u Map<String, Object> map);

    @o(a = "/v1/video/view_report")
    Call<BaseResponse> reportView(@retrofit2.b.a_2 Map<String, Object> map);

    @o(a = "/v1/report/report_user")
    Call<BaseResponse> reportUser(@retrofit2.b.a_2 Map<String, Object> map);

    @o(a = "/v1/video/delete")
    Call<BaseResponse> deleteVideo(@retrofit2.b.a_2 Map<String, Object> map);

    @o(a = "/v1/report/suggestion")
    Call<BaseResponse> submitSuggestion(@retrofit2.b.a_2 Map<String, Object> map);

    @f(a = "/v1/video/follow_videos")
    Call<BaseResponse<VideoListDataBean>> getFollowVideos(@u Map<String, Object> map);

    @f(a = "/v1/user/my_system_msg")
    Call<BaseResponse<List<CCSysMsgEntity>>> getSystemMessages(@u Map<String, Object> map);

    /**
     * With no leading slash, this path resolves against the base URL's path instead of replacing
     * it.
     */
    @f(a = "v1/video/second")
    Call<BaseResponse<VideoCategoryListBean>> getSecondCategory(@u Map<String, Object> map);

    @o(a = "/v1/user/address")
    Call<BaseResponse> updateAddress(@retrofit2.b.a_2 Map<String, Object> map);
}
