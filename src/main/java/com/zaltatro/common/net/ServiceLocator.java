/*
 * Hands out Retrofit service interfaces created by SignedApiClient and caches each one behind a
 * WeakReference. A service is rebuilt on the next request once the garbage collector has dropped
 * it. The static getters are synchronized, so concurrent first calls create a single instance. An
 * eagerly created singleton offers request helpers that enqueue specific calls on those services.
 * Its getFocusProtocol, getMessageProtocol and getTaskService all return that same singleton.
 */
package com.zaltatro.common.net;

import com.zaltatro.common.d.api.QuestionApi;
import com.zaltatro.common.d.api.SchoolApi;
import com.zaltatro.common.d.api.SearchApi;
import com.zaltatro.common.d.api.ShortVideoApi;
import com.zaltatro.common.d.signing.SignedApiClient;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.TaskList;
import com.zaltatro.shortvideoapp.module.player.entity.HasNewBean;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.QuestTaskInfo;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 用于获取各个接口服务实例
 */
public class ServiceLocator {

    /**
     * Weak references let unused services be collected; a caller gets a strong reference and keeps
     * the instance alive while holding it.
     */
    private static WeakReference<SchoolApi> schoolApi;
    private static WeakReference<ShortVideoApi> shortVideoApi;
    private static WeakReference<QuestionApi> questionApi;
    private static WeakReference<SearchApi> searchApi;


    public static synchronized ShortVideoApi getShortVideoApi() {
        // The reference is null before the first call, and get() returns null after collection;
        // both cases create a fresh service.
        ShortVideoApi service = shortVideoApi == null ? null : shortVideoApi.get();
        if (service == null) {
            service = SignedApiClient.getInstance().create(ShortVideoApi.class);
            shortVideoApi = new WeakReference<>(service);
        }
        return service;
    }

    public static synchronized QuestionApi getQuestionApi() {
        QuestionApi service = questionApi == null ? null : questionApi.get();
        if (service == null) {
            service = SignedApiClient.getInstance().create(QuestionApi.class);
            questionApi = new WeakReference<>(service);
        }
        return service;
    }

    public static synchronized SearchApi getSearchApi() {
        SearchApi service = searchApi == null ? null : searchApi.get();
        if (service == null) {
            service = SignedApiClient.getInstance().create(SearchApi.class);
            searchApi = new WeakReference<>(service);
        }
        return service;
    }

    public static synchronized SchoolApi getSchoolApi() {
        SchoolApi service = schoolApi == null ? null : schoolApi.get();
        if (service == null) {
            service = SignedApiClient.getInstance().create(SchoolApi.class);
            schoolApi = new WeakReference<>(service);
        }
        return service;
    }

    /**
     * Alias of getShortVideoApi; getService and getApi below are likewise aliases of the question
     * and school getters.
     */
    public static ShortVideoApi getApiService() {
        return getShortVideoApi();
    }

    public static QuestionApi getService() {
        return getQuestionApi();
    }

    public static SchoolApi getApi() {
        return getSchoolApi();
    }

    private static final ServiceLocator instance = new ServiceLocator();

    /**
     * The instance serves the red-dot, task and opus requests that screens make through it.
     */
    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * Returns the same singleton so callers can chain to the request methods below.
     */
    public ServiceLocator getFocusProtocol() {
        return this;
    }

    public ServiceLocator getMessageProtocol() {
        return this;
    }

    public ServiceLocator getTaskService() {
        return this;
    }

    /**
     * These helpers enqueue on the caller's plain Retrofit Callback, so ResponseCallback's dialog
     * and error handling apply only if the caller passes one.
     */
    public void requestHasNewFocus(Callback<BaseResponse<HasNewBean>> callback) {
        getShortVideoApi().hasNewFollowVideo().enqueue(callback);
    }

    public void requestHasNewMessage(Callback<BaseResponse<HasNewBean>> callback) {
        getShortVideoApi().getNewMsgNum().enqueue(callback);
    }

    public void requestQuestTaskInfo(Callback<BaseResponse<QuestTaskInfo>> callback) {
        getQuestionApi().getFinishStatus().enqueue(callback);
    }

    public void fetchTaskList(Callback<BaseResponse<TaskList>> callback) {
        getShortVideoApi().getUserSchedule().enqueue(callback);
    }

    /**
     * Returns the Call without enqueuing it; the caller must enqueue or execute it.
     */
    public Call<BaseResponse<OpusInfo>> requestOpusInfo(String videoId) {
        return getShortVideoApi().getVideoInfo(videoId);
    }
}
