/*
 * Abstract base for response parsers of type T that also hold a request URL and a list of retry
 * policies, each set by its own setter.
 */
package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.retry.RetryPolicy;

import java.util.List;

/**
 * 描述: 基础抽象协议
 */
public abstract class AbstractRequestProtocol<T> implements ResponseParser<T> {

    private String url;
    private List<RetryPolicy> retryPolicies;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRetryPolicies(List<RetryPolicy> retryPolicies) {
        this.retryPolicies = retryPolicies;
    }
}
