/*
 * Reports failed requests by writing them to the network log, so nothing appears unless NetworkLog
 * debug output is on.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.networkutils.NetworkLog;
import com.zaltatro.common.network.protocol.RequestSpec;
import com.zaltatro.common.network.retry.RetryExtraParam;

/**
 * Reports a failed request to the netgate; this one writes the report to the network log.
 */
public class NetgateReporter {

    public void report(HttpClient httpClient, RetryExtraParam extraParam, RequestSpec requestSpec, Exception e,
                       int type, boolean enabled, int timeout, int maxRetryCount) {
        // httpClient and requestSpec are left out of the message; the extra param and the
        // exception appear through their toString.
        NetworkLog.debug("NetgateReporter", "type=" + type + ", enabled=" + enabled + ", timeout=" + timeout
                + ", maxRetryCount=" + maxRetryCount + ", param=" + extraParam + ", error=" + e);
    }
}
