package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.HostFilter;
import com.zaltatro.common.network.protocol.RequestSpec;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Creates the retry mode for one URL.
 */
public class RetryModeFactory {

    /**
     * A mode that sends the request to url itself and retries it after an I/O error or a server
     * error (5xx) while retries remain. retryType is reported as given.
     */
    public static RetryMode create(String url, RetryMode lastRetryMode, boolean isInStreamMode, HostFilter filter,
                                   int retryType) {
        RetryExtraParam param = new RetryExtraParam();
        param.url = url;
        param.visitUrl = url;
        DirectRetryMode mode = new DirectRetryMode(param, lastRetryMode, retryType);
        mode.inStreamMode = isInStreamMode;
        mode.setModeName("direct");
        return mode;
    }

    static class DirectRetryMode extends AbstractNamedRetryMode {
        private final int retryType;
        private int retried;

        DirectRetryMode(RetryExtraParam retryExtraParam, RetryMode lastRetryMode, int retryType) {
            super(retryExtraParam, lastRetryMode);
            this.retryType = retryType;
        }

        @Override
        public int getRetryType() {
            return retryType;
        }

        @Override
        public int getMaxRetryCount() {
            return retryCount;
        }

        /**
         * 1 when the request should be sent again, 0 when not.
         */
        @Override
        public int shouldRetryResponse(RequestSpec rs, HttpResponse httpResponse) {
            int status = httpResponse.getStatusLine().getStatusCode();
            return status >= 500 && retried++ < retryCount ? 1 : 0;
        }

        @Override
        public int shouldRetryException(Exception ex, RequestSpec rs) {
            exception = ex;
            return ex instanceof IOException && retried++ < retryCount ? 1 : 0;
        }
    }
}
