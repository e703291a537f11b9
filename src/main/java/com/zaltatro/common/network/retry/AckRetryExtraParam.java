/*
 * Extends the per-request extra params with the request's original URL and a netgate entity, and
 * prints every inherited field along with these two.
 */
package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.netgate.NetgateEntity;

public class AckRetryExtraParam extends RetryExtraParam {

    // 原始请求的url
    public String originalUrl;
    public NetgateEntity netgateEntity;

    @Override
    public String toString() {
        // Unlike the base class, which prints only the two URLs, this text includes headers,
        // request params, the three timing values and the netgate entity.
        final StringBuilder sb = new StringBuilder("ACKNetgateRetryExtraParam{");
        sb.append("mUrl='").append(url).append('\'');
        sb.append(", mOriUrl='").append(originalUrl).append('\'');
        sb.append(", mVisitUrl='").append(visitUrl).append('\'');
        sb.append(", mHeaders=").append(headers);
        sb.append(", mGetRequestParams='").append(requestParams).append('\'');
        sb.append(", mActTime=").append(actTime);
        sb.append(", mAckElapsedTime=").append(ackElapsedTime);
        sb.append(", durtion=").append(duration);
        sb.append(", mNetgateEntity=").append(netgateEntity);
        sb.append('}');
        return sb.toString();
    }
}
