/*
 * A retry mode that makes a single attempt at one ACK host. Success or failure is reported against
 * the URL's host key and the host used, together with the error, if any.
 */
package com.zaltatro.fanxing.core.ack.retry;

import com.zaltatro.fanxing.core.ack.entity.RetryExtraParam;

/**
 * Sends the request to one ACK host of a host key; the outcome is saved for the key, so a working
 * host is tried first next time and a failed one loses its place.
 */
class AckHostRetryMode extends AckHostAttrRetryMode {
    private final String hostKey;

    AckHostRetryMode(RetryExtraParam extraParam, RetryMode previous, String hostKey) {
        super(extraParam, previous);
        // hostKey is the URL's original authority and is shared by every mode AckManager builds
        // for that URL, so results from all its hosts are stored under one key.
        this.hostKey = hostKey;
    }

    @Override
    public int getRetryCount() {
        return 1;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int handleException(Exception e) {
        lastException = e;
        retried = true;
        reportHostResult(hostKey, getHost(), false);
        reportRequestError(e);
        return 0;
    }

    @Override
    public void handleSuccess() {
        reportHostResult(hostKey, getHost(), true);
        reportRequestError(null);
    }
}
