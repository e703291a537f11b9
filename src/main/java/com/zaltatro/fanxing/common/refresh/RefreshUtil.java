/*
 * Holds the app-wide refresh strategy as an enum singleton, set to the two-thirds strategy.
 */
package com.zaltatro.fanxing.common.refresh;

public enum RefreshUtil {

    INSTANCE;

    private RefreshStrategy mRefreshStratey = TwoThirdsRefreshStrategy.INSTANCE;

    public RefreshStrategy getRefreshStratey() {
        return mRefreshStratey;
    }
}
