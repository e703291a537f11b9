/*
 * Holds the state shared by HTTP retry modes: a stream-mode flag, a retry count of 3 by default, a
 * buffer of 32 × 1024 = 32768 bytes by default, the per-request extra params, the failure
 * exception, the client, statistics and the previously chosen mode. Subclasses provide the retry
 * decisions and mode type of RetryMode; this class only stores and exposes these values.
 */
package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.HttpClient;
import com.zaltatro.common.network.statistics.RetryStatistics;

/**
 * 描述: 基础的HttpRetryMode实现
 */
public abstract class AbstractHttpRetryMode implements RetryMode {

    /**
     * 是否流模式
     */
    protected boolean inStreamMode = false;

    /**
     * 重试次数
     */
    protected int retryCount = 3;

    /**
     * 缓冲区长度
     */
    protected int bufferSize = 32 * 1024;

    /**
     * 记录本次请求的heads,url参数,统计参数等
     */
    protected RetryExtraParam retryExtraParam;

    /**
     * 失败异常
     */
    protected Exception exception;

    /**
     * httpclient
     */
    protected HttpClient httpClient;

    /**
     * 统计信息
     */
    protected RetryStatistics statistics;

    /**
     * 记录本次选中的{@link RetryMode}的上一个{@link RetryMode}
     */
    protected RetryMode lastRetryMode;

    /**
     * The extra params and previous mode are fixed at construction; the other fields keep their
     * defaults until setters or subclasses change them.
     */
    protected AbstractHttpRetryMode(RetryExtraParam retryExtraParam,
                                    RetryMode lastRetryMode) {
        this.retryExtraParam = retryExtraParam;
        this.lastRetryMode = lastRetryMode;
    }


    @Override
    public RetryExtraParam getRetryExtraParam() {
        return retryExtraParam;
    }

    @Override
    public String toString() {
        // The previous mode is appended through its own toString, so a chain of modes prints
        // nested. Retry count, buffer size and statistics are left out of this text.
        final StringBuilder sb = new StringBuilder("AbstractHttpRetryMode{");
        sb.append("mIsInStreamMode=").append(inStreamMode);
        sb.append(", mRetryExtraParam=").append(retryExtraParam);
        sb.append(", mException=").append(exception);
        sb.append(", mHttpClient=").append(httpClient);
        sb.append(", mLastHttpRetryMode=").append(lastRetryMode);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setRetryCount(int retryCount) {
        // No range is checked here; the default factory, for one, sets 2 on modes whose host its
        // filter allows.
        this.retryCount = retryCount;
    }

    @Override
    public RetryStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(RetryStatistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        // Accepts any value; no check against zero or negative sizes is made here.
        this.bufferSize = bufferSize;
    }
}
