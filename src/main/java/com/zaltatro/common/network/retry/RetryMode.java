package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.protocol.RequestSpec;
import com.zaltatro.common.network.statistics.RetryStatistics;

import org.apache.http.HttpResponse;

/**
 * 描述: 每次请求的重试模式。
 */
public interface RetryMode {

    // ------------ getters -----------

    /**
     * 获取当前{@link com.zaltatro.common.network.retry.RetryMode}的描述信息
     */
    String getModeName();

    /**
     * 获取重试次数
     */
    int getRetryCount();

    /**
     * 获取当前{@link com.zaltatro.common.network.retry.RetryMode}的重试类型
     */
    int getRetryType();

    /**
     * 获取在当前{@link com.zaltatro.common.network.retry.RetryMode}情况下的参数对象
     */
    RetryExtraParam getRetryExtraParam();

    /**
     * 获取统计信息
     */
    RetryStatistics getStatistics();

    /**
     * 获取最大重试次数
     */
    int getMaxRetryCount();

    /**
     * 获取缓冲区长度
     */
    int getBufferSize();

    // ------------ setters -----------

    /**
     * 描述: 设置请求重试次数
     */
    void setRetryCount(int retryCount);

    /**
     * 描述: 根据请求返回的Response，决策是否需要重试
     */
    int shouldRetryResponse(RequestSpec rs, HttpResponse httpResponse);

    /**
     * 描述: 当请求出现异常时，决策是否需要重试
     */
    int shouldRetryException(Exception ex, RequestSpec rs);

}
