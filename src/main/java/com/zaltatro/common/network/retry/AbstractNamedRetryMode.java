/*
 * Adds a settable name to the base HTTP retry mode and returns it as the mode name; it stays null
 * until setModeName is called.
 */
package com.zaltatro.common.network.retry;

/**
 * desc   : 基础的重试模式
 */
public abstract class AbstractNamedRetryMode extends AbstractHttpRetryMode {

    private String modeName;

    protected AbstractNamedRetryMode(RetryExtraParam retryExtraParam,
                                     RetryMode lastRetryMode) {
        super(retryExtraParam, lastRetryMode);
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    @Override
    public String getModeName() {
        return modeName;
    }

}
