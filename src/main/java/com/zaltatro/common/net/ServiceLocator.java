package com.zaltatro.common.net;

import com.zaltatro.common.d.api.QuestionApi;
import com.zaltatro.common.d.api.SchoolApi;
import com.zaltatro.common.d.api.SearchApi;
import com.zaltatro.common.d.api.ShortVideoApi;
import com.zaltatro.common.d.signing.SignedApiClient;

import java.lang.ref.WeakReference;

/**
 * 用于获取各个接口服务实例
 */
public class ServiceLocator {

    private static WeakReference<SchoolApi> serviceA;
    private static WeakReference<ShortVideoApi> serviceC;
    private static WeakReference<QuestionApi> serviceD;
    private static WeakReference<SearchApi> serviceE;


    public static synchronized ShortVideoApi getServiceC() {
        if (serviceC == null || serviceC.get() == null) {
            ShortVideoApi service = SignedApiClient.getInstance().create(ShortVideoApi.class);
            serviceC = new WeakReference<>(service);
        }
        return serviceC.get();
    }

    public static synchronized QuestionApi getServiceD() {
        if (serviceD == null || serviceD.get() == null) {
            QuestionApi service = SignedApiClient.getInstance().create(QuestionApi.class);
            serviceD = new WeakReference<>(service);
        }
        return serviceD.get();
    }

    public static synchronized SearchApi getServiceE() {
        if (serviceE == null || serviceE.get() == null) {
            SearchApi service = SignedApiClient.getInstance().create(SearchApi.class);
            serviceE = new WeakReference<>(service);
        }
        return serviceE.get();
    }

    public static synchronized SchoolApi getServiceA() {
        if (serviceA == null || serviceA.get() == null) {
            SchoolApi service = SignedApiClient.getInstance().create(SchoolApi.class);
            serviceA = new WeakReference<>(service);
        }
        return serviceA.get();
    }

}
