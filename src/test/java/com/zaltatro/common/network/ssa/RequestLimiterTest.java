/*
 * Walks RequestLimiter's sliding window of three requests per ten minutes on Robolectric's system
 * clock.
 */
package com.zaltatro.common.network.ssa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RequestLimiterTest {

    @Test
    public void allowsThreeInTenMinutesThenFreesTheOldestSlot() {
        RequestLimiter limiter = RequestLimiter.getInstance();
        assertTrue(limiter.tryAcquire());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertTrue(limiter.tryAcquire());
        assertTrue(limiter.tryAcquire());
        // Three are taken, at 0, 1 and 1 minute, so the fourth is refused.
        assertFalse(limiter.tryAcquire());

        // Exactly ten minutes after the first is not yet past the window.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        assertFalse(limiter.tryAcquire());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // At 10 minutes plus 1 ms the slot taken at minute 0 is free again. The other two, taken
        // at minute 1, stay until 11 minutes.
        assertTrue(limiter.tryAcquire());
        // The next oldest was taken a minute later.
        assertFalse(limiter.tryAcquire());
    }
}
