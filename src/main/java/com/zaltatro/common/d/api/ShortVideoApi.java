/*
 * Retrofit declarations for the short-video app's main endpoints: categories, video info and
 * upload authorization, likes, follows, user profile and address, message counts, personal lists
 * and reports. Reads take a QueryMap so callers choose filter and paging keys; writes post a Map
 * as the body. Methods whose reply carries nothing typed return a raw BaseResponse. The interface
 * holds no state; the Retrofit it is created from supplies host, signing and JSON conversion.
 */
package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.CCSysMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.TaskList;
import com.zaltatro.shortvideoapp.module.player.entity.ClassVideoListBean;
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
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ShortVideoApi {
    @GET("/v1/video/category")
    Call<BaseResponse<VideoCategoryListBean>> getVideoCategory();

    /**
     * The query key is userid, not the user_id QuestionApi uses; the long uid is sent as its
     * decimal text.
     */
    @GET("/v1/user/info")
    Call<BaseResponse<LoginUserInfo>> getUserInfo(@Query("userid") long uid);

    /**
     * The video id travels as a String, so it is neither parsed nor range-checked on this side.
     */
    @GET("/v1/video/video_info")
    Call<BaseResponse<OpusInfo>> getVideoInfo(@Query("video_id") String videoId);

    /**
     * Upload authorization takes its parameters through a QueryMap; whatever the map holds is
     * exactly what the server receives.
     */
    @GET("/v1/video/authorization")
    Call<BaseResponse<UploadAuth>> getUploadAuth(@QueryMap Map<String, Object> map);

    @GET("/v1/video/has_new_follow_video")
    Call<BaseResponse<HasNewBean>> hasNewFollowVideo();

    /**
     * POST endpoints like this one carry their fields in the body rather than the query, so in the
     * signing interceptors they enter the signature through the body string, not the sorted
     * parameters.
     */
    @POST("/v1/video/like")
    Call<BaseResponse> likeVideo(@Body Map<String, Object> map);

    @GET("/v1/task/user_schedule")
    Call<BaseResponse<TaskList>> getUserSchedule();

    @POST("/v1/video/save")
    Call<BaseResponse<SvSaveResultEntity>> saveVideo(@Body Map<String, Object> map);

    /**
     * Shares HasNewBean with hasNewFollowVideo, so both replies decode into the same shape.
     */
    @GET("/v1/user/new_msg_num")
    Call<BaseResponse<HasNewBean>> getNewMsgNum();

    /**
     * Login posts its credentials map and returns the same LoginUserInfo type as getUserInfo.
     */
    @POST("/v1/user/login")
    Call<BaseResponse<LoginUserInfo>> login(@Body Map<String, Object> map);

    @GET("/v1/user/get_address")
    Call<BaseResponse<PersonalAddress>> getAddress();

    @POST("/v1/user/update_info")
    Call<BaseResponse> updateInfo(@Body Map<String, Object> map);

    @GET("/v1/video/user_video")
    Call<BaseResponse<VideoListDataBean>> getUserVideos(@QueryMap Map<String, Object> map);

    @GET("/v1/video/favorite_video")
    Call<BaseResponse<VideoListDataBean>> getFavoriteVideos(@QueryMap Map<String, Object> map);

    @GET("/v1/user/my_likes")
    Call<BaseResponse<SVMineLikeListEntity>> getMyLikes(@QueryMap Map<String, Object> map);

    /**
     * Fans and follows share SVMineFansFollowListEntity; only the path tells the two lists apart.
     */
    @GET("/v1/user/my_fans")
    Call<BaseResponse<SVMineFansFollowListEntity>> getMyFans(@QueryMap Map<String, Object> map);

    @GET("/v1/user/my_follow")
    Call<BaseResponse<SVMineFansFollowListEntity>> getMyFollow(@QueryMap Map<String, Object> map);

    @GET("/v1/video/recommend_list")
    Call<BaseResponse<VideoListDataBean>> getRecommendList(@QueryMap Map<String, Object> map);

    @POST("/v1/user/follow")
    Call<BaseResponse> follow(@Body Map<String, Object> map);

    @POST("/v1/user/unfollow")
    Call<BaseResponse> unfollow(@Body Map<String, Object> map);

    /**
     * The reply decodes into a Map from String to Boolean, one entry per key the server returns.
     */
    @GET("/v1/video/is_likes")
    Call<BaseResponse<Map<String, Boolean>>> checkLikes(@QueryMap Map<String, Object> map);

    @GET("/v1/video/category_list")
    Call<BaseResponse<VideoListDataBean>> getCategoryList(@QueryMap Map<String, Object> map);

    @POST("/v1/video/view_report")
    Call<BaseResponse> reportView(@Body Map<String, Object> map);

    @POST("/v1/report/report_user")
    Call<BaseResponse> reportUser(@Body Map<String, Object> map);

    @POST("/v1/video/delete")
    Call<BaseResponse> deleteVideo(@Body Map<String, Object> map);

    @POST("/v1/report/suggestion")
    Call<BaseResponse> submitSuggestion(@Body Map<String, Object> map);

    @GET("/v1/video/follow_videos")
    Call<BaseResponse<VideoListDataBean>> getFollowVideos(@QueryMap Map<String, Object> map);

    /**
     * Unlike the other list calls, the payload is a bare List of CCSysMsgEntity rather than a
     * wrapper bean.
     */
    @GET("/v1/user/my_system_msg")
    Call<BaseResponse<List<CCSysMsgEntity>>> getSystemMessages(@QueryMap Map<String, Object> map);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root; the two coincide only when the base URL's path is the root.
     */
    @GET("v1/video/second")
    Call<BaseResponse<VideoCategoryListBean>> getSecondCategory(@QueryMap Map<String, Object> map);

    @POST("/v1/user/address")
    Call<BaseResponse> updateAddress(@Body Map<String, Object> map);

    // The name another screen calls, on the endpoint SchoolApi lists a subject's videos with.

    @GET("/v1/school/subject_second_info")
    Call<BaseResponse<ClassVideoListBean>> fetchVideoList(@Query("sid") int sid,
                                                          @Query("page") int page,
                                                          @Query("size") int size,
                                                          @Query("type") int type);
}
