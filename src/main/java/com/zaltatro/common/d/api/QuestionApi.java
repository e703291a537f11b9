package com.zaltatro.common.d.api;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.entity.BaseResult;
import com.zaltatro.shortvideoapp.module.player.entity.HonorNum;
import com.zaltatro.shortvideoapp.module.player.entity.QuestTaskInfo;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankHeadList;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.t;

/**
 * Question and ranking endpoints.
 */
public interface QuestionApi {
    @f(a = "/v1/question/rank_top")
    Call<BaseResponse<QuestionRankHeadList>> getRankTop();

    @f(a = "/v1/question/rank")
    Call<BaseResponse<QuestionRankList>> getRank(@t(a = "type") int type);

    @f(a = "/v1/question/get_cert_award")
    Call<BaseResponse<HonorNum>> getCertAward(@t(a = "user_id") long uid);

    /**
     * Answers are posted as a body map, so the serialized body is part of the signature.
     */
    @o(a = "/v1/question/answer_v2")
    Call<BaseResponse> answer(@retrofit2.b.a_2 Map<String, Object> map);

    @f(a = "/v1/question/is_finish")
    Call<BaseResponse<QuestTaskInfo>> getFinishStatus();

    /**
     * Unlike the other posts here, this one parses its data as BaseResult.
     */
    @o(a = "/v1/question/task_submit")
    Call<BaseResponse<BaseResult>> submitTask(@retrofit2.b.a_2 Map<String, Object> map);
}
