/*
 * Retry details for an Ack request sent through a netgate: the original Ack URL and the netgate
 * entity, on top of the shared retry fields.
 */
package com.zaltatro.fanxing.core.ack.entity;

public class AckNetgateRetryParam extends RetryExtraParam {
    public String oriUrl; // Ack原始请求url
    public NetgateEntity netgateEntity;

    @Override
    public String toString() {
        return "ACKNetgateRetryExtraParam{" +
                "mUrl=" + url +
                "mOriUrl=" + oriUrl +
                "mVisitUrl=" + visitUrl +
                "mNetgateEntity=" + netgateEntity +
                '}';
    }
}
