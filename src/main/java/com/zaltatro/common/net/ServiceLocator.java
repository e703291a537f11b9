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

    private static WeakReference<SchoolApi> serviceA;
    private static WeakReference<ShortVideoApi> serviceC;
    private static WeakReference<QuestionApi> serviceD;
    private static WeakReference<SearchApi> serviceE;


    public static synchronized ShortVideoApi getServiceC() {
        ShortVideoApi service = serviceC == null ? null : serviceC.get();
        if (service == null) {
            service = SignedApiClient.getInstance().create(ShortVideoApi.class);
            serviceC = new WeakReference<>(service);
        }
        return service;
    }

    public static synchronized QuestionApi getServiceD() {
        QuestionApi service = serviceD == null ? null : serviceD.get();
        if (service == null) {
            service = SignedApiClient.getInstance().create(QuestionApi.class);
            serviceD = new WeakReference<>(service);
        }
        return service;
    }

    public static synchronized SearchApi getServiceE() {
        SearchApi service = serviceE == null ? null : serviceE.get();
        if (service == null) {
            service = SignedApiClient.getInstance().create(SearchApi.class);
            serviceE = new WeakReference<>(service);
        }
        return service;
    }

    public static synchronized SchoolApi getServiceA() {
        SchoolApi service = serviceA == null ? null : serviceA.get();
        if (service == null) {
            service = SignedApiClient.getInstance().create(SchoolApi.class);
            serviceA = new WeakReference<>(service);
        }
        return service;
    }

    public static ShortVideoApi getApiService() {
        return getServiceC();
    }

    public static QuestionApi getService() {
        return getServiceD();
    }

    public static SchoolApi getApi() {
        return getServiceA();
    }

    private static final ServiceLocator instance = new ServiceLocator();

    /**
     * The instance serves the red-dot, task and opus requests that screens make through it.
     */
    public static ServiceLocator getInstance() {
        return instance;
    }

    public ServiceLocator getFocusProtocol() {
        return this;
    }

    public ServiceLocator getMessageProtocol() {
        return this;
    }

    public ServiceLocator getTaskService() {
        return this;
    }

    public void requestHasNewFocus(Callback<BaseResponse<HasNewBean>> callback) {
        getServiceC().hasNewFollowVideo().enqueue(callback);
    }

    public void requestHasNewMessage(Callback<BaseResponse<HasNewBean>> callback) {
        getServiceC().getNewMsgNum().enqueue(callback);
    }

    public void requestQuestTaskInfo(Callback<BaseResponse<QuestTaskInfo>> callback) {
        getServiceD().getFinishStatus().enqueue(callback);
    }

    public void fetchTaskList(Callback<BaseResponse<TaskList>> callback) {
        getServiceC().getUserSchedule().enqueue(callback);
    }

    public Call<BaseResponse<OpusInfo>> requestOpusInfo(String videoId) {
        return getServiceC().getVideoInfo(videoId);
    }
}
