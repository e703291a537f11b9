/*
 * Retrofit declarations for the quiz endpoints: rank headers and ranked lists, certificate awards,
 * answer and task submission, and finish status. POST methods send a caller-built Map as the
 * request body through whatever converter the owning Retrofit has. answer, like submitVoiceAnswer,
 * declares an untyped BaseResponse, so no payload type is bound for it.
 */
package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.entity.BaseResult;
import com.zaltatro.shortvideoapp.module.player.entity.HonorNum;
import com.zaltatro.shortvideoapp.module.player.entity.QuestTaskInfo;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankHeadList;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface QuestionApi {
    @GET("/v1/question/rank_top")
    Call<BaseResponse<QuestionRankHeadList>> getRankTop();

    /**
     * The int type becomes the type query parameter unchanged; rank_top above takes no parameters
     * at all.
     */
    @GET("/v1/question/rank")
    Call<BaseResponse<QuestionRankList>> getRank(@Query("type") int type);

    /**
     * The Java parameter uid is sent under the query name user_id, as its decimal text.
     */
    @GET("/v1/question/get_cert_award")
    Call<BaseResponse<HonorNum>> getCertAward(@Query("user_id") long uid);

    @POST("/v1/question/answer_v2")
    Call<BaseResponse> answer(@Body Map<String, Object> map);

    @GET("/v1/question/is_finish")
    Call<BaseResponse<QuestTaskInfo>> getFinishStatus();

    @POST("/v1/question/task_submit")
    Call<BaseResponse<BaseResult>> submitTask(@Body Map<String, Object> map);

    /**
     * A spoken answer, posted like a chosen one.
     */
    @POST("/v1/question/answer_voice")
    Call<BaseResponse> submitVoiceAnswer(@Body Map<String, Object> map);
}
