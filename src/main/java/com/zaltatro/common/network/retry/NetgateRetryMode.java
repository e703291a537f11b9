/*
 * Base for named retry modes that forward a request failure to the netgate reporter from
 * AckConfigProvider, passing the client, this mode's extra params, the request, the exception and
 * three static settings.
 */
package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.HttpClient;
import com.zaltatro.common.network.NetgateReporter;
import com.zaltatro.common.network.netgate.AckConfigProvider;
import com.zaltatro.common.network.protocol.RequestSpec;

/**
 * desc   : 网管
 */
public abstract class NetgateRetryMode extends AbstractNamedRetryMode {

    /**
     * Static, so shared by every netgate mode and passed unchanged to each report.
     */
    private static boolean enabled;
    private static int timeout;
    private static int maxRetryCount;

    protected NetgateRetryMode(RetryExtraParam retryExtraParam, RetryMode lastRetryMode) {
        super(retryExtraParam, lastRetryMode);
    }

    public void reportException(RequestSpec rs, Exception ex) {
        // Uses the client held by this mode, which subclasses set; the report carries whatever
        // value it has.
        reportToNetgate(httpClient, getRetryExtraParam(), rs, ex);
    }

    static void reportToNetgate(HttpClient hc, RetryExtraParam extraParam, RequestSpec rs, Exception ex) {
        NetgateReporter reporter = AckConfigProvider.getReporter();
        // Without a reporter from the provider the failure is dropped with no report.
        if (reporter != null) {
            reporter.report(hc, extraParam, rs, ex, 110, enabled, timeout, maxRetryCount);
        }
    }
}
