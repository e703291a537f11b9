package com.zaltatro.fanxing.core.common.click;

import com.zaltatro.fanxing.core.common.ui.ActionThrottle;

/**
 * Drops repeated taps: a tap is allowed when no guarded tap was allowed in the last 500 ms
 * (ActionThrottle's shared window).
 */
public class ClickGuard {

    public static boolean canClick() {
        return ActionThrottle.tryAcquire500ms();
    }

    public static boolean isClickAllowed() {
        return canClick();
    }

    public static boolean isAllowed() {
        return canClick();
    }

    public static boolean isClickable() {
        return canClick();
    }

    public static boolean isQuickClickAllowed() {
        return canClick();
    }

    public static boolean isUserClickAllowed() {
        return canClick();
    }
}
