/*
 * Retry details for an Ack request resolved through DNS, adding the queried domain and its
 * resolved address to the shared retry fields.
 */
package com.zaltatro.fanxing.core.ack.entity;

public class AckDnsRetryParam extends RetryExtraParam{
    public String ackDnsDomain;
    public String ackDnsAddress;

    @Override
    public String toString() {
        return "ACKDnsRetryExtraParam{" +
                "mUrl=" + url +
                "mVisitUrl=" + visitUrl +
                "mAckDnsDomain='" + ackDnsDomain + '\'' +
                ", mAckDnsAddress='" + ackDnsAddress + '\'' +
                '}';
    }
}
