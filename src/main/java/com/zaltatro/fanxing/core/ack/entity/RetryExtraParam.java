/*
 * Common retry fields shared by the Ack retry parameter classes: timing values, the requested and
 * actually visited URL, and headers; toString shows only the two URLs.
 */
package com.zaltatro.fanxing.core.ack.entity;

import java.util.Map;

public class RetryExtraParam {
    public long startTime;
    public long endTime;
    public long costTime;
    public String visitUrl; // 实际访问的url
    public String url;
    public Map<String, String> headers;

    @Override
    public String toString() {
        return "RetryExtraParam{" +
                "mVisitUrl='" + visitUrl + '\'' +
                ", mUrl='" + url + '\'' +
                '}';
    }
}
