/*
 * Plain holder for one request's URL, visited URL, headers, request params and three timing
 * values, with public fields written and read directly.
 */
package com.zaltatro.common.network.retry;

import java.util.Map;

/**
 * 描述: 存储单次请求的额外参数。
 */
public class RetryExtraParam {

    public String url;
    public String visitUrl;
    public Map<String, String> headers;
    public String requestParams;
    public long actTime;
    public long ackElapsedTime;
    public long duration;

    @Override
    public String toString() {
        // Prints only the two URLs; the netgate subclass prints the remaining fields as well.
        final StringBuilder sb = new StringBuilder("RetryExtraParam{");
        sb.append("mUrl='").append(url).append('\'');
        sb.append(", mVisitUrl='").append(visitUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
