package com.zaltatro.common.network.retry;

import android.content.Context;

import com.zaltatro.common.network.HostFilter;
import com.zaltatro.common.network.HttpClient;
import com.zaltatro.common.network.client.HttpClientImpl;
import com.zaltatro.common.network.protocol.RequestSpec;
import com.zaltatro.common.network.protocol.ResponseParser;

import java.util.List;

/**
 * 描述: 负责创建HttpClient和RetryMode
 *
 */
public interface RetryFactory {

    /**
     * 描述: 创建{@link HttpClientImpl}对象
     *
     * @param context the context
     * @return HttpClient对象
     */
    HttpClientImpl createHttpClient(Context context);


    /**
     * 描述: 创建RetryMode列表
     */
    List<RetryMode> createRetryModes(List<String> urls, boolean isInStreamMode, HostFilter filter);

    /**
     * 描述: 请求时的回调。
     *
     */
    void onRequest(RequestSpec requestSpec, ResponseParser<Object> responseParser,
                   HttpClient httpClient);

}
