/*
 * Exercises PtrFrameLayout with a 50 px header and a blank content view laid out at 300 by 600.
 * The handler's checkCanDoRefresh reads the canPull field. Both the handler and the UI handler
 * append to events, so each test asserts on the ordered event list. pull sends a down at y 10, ten
 * evenly spaced moves and an up. It then runs the main looper for a second so that the release
 * settles.
 */
package com.zaltatro.fanxing.core.widget.ptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh of the comment and audio lists: a pull past the header starts one refresh,
 * refreshComplete ends it and the header goes back; a short pull or a list that cannot be pulled
 * starts none.
 */
@RunWith(RobolectricTestRunner.class)
public class PtrFrameLayoutTest {
    private PtrFrameLayout layout;
    private View content;
    private final List<String> events = new ArrayList<String>();
    /**
     * Read on every check, and set to false by a test to make the layout refuse the pull.
     */
    private boolean canPull = true;

    @Before
    public void setUp() {
        layout = new PtrFrameLayout(RuntimeEnvironment.getApplication());
        View header = new View(RuntimeEnvironment.getApplication());
        // The pulls below are measured against this header: 300 px must start a refresh, while 40
        // px must not.
        header.setMinimumHeight(50);
        layout.setHeaderView(header);
        content = new View(RuntimeEnvironment.getApplication());
        layout.addView(content);
        layout.setPtrHandler(new PtrRefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View c, View h) {
                return canPull;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                events.add("begin");
            }

            @Override
            public void onRefreshComplete() {
                events.add("complete");
            }
        });
        layout.addPtrUIHandler(new PtrUIHandler() {
            // Only reset is recorded. The other UI callbacks are left empty to keep the event list
            // short.
            public void onUIReset(PtrFrameLayout frame) {
                events.add("reset");
            }

            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            public void onUIRefreshComplete(PtrFrameLayout frame) {
            }

            public void onUIPositionChange(PtrFrameLayout frame, boolean touch, byte status, PtrIndicator indicator) {
            }
        });
        // The layout is measured and laid out before any touch, so the header has its height and
        // the content its top.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 600);
    }

    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i of ten lands at y 10 + distance * i / 10. For a distance of 300 that is 40,
            // 70 and so on up to 310, where the up event ends.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
        // One second of looper time covers the header moving back or settling at the refresh
        // position.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void longPullRefreshesOnceUntilComplete() {
        // Expected order: begin on release, then complete and reset after refreshComplete, with
        // the content back at top 0.
        pull(300);
        assertTrue(layout.isRefreshing());
        assertEquals("[begin]", events.toString());
        layout.refreshComplete();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(layout.isRefreshing());
        assertEquals("[begin, complete, reset]", events.toString());
        assertEquals(0, content.getTop());
    }

    @Test
    public void slowPullOnePixelPerMoveStillRefreshes() {
        // Three hundred moves of 1 px each add up to the same total as pull(300). The refresh must
        // still start, so small per-move steps must not be dropped.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 300; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 10 + i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 301, MotionEvent.ACTION_UP, 100, 310, 0));
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(layout.isRefreshing());
        assertEquals("[begin]", events.toString());
    }

    @Test
    public void shortPullOrBlockedPullStartsNothing() {
        // A 40 px pull stays short of a refresh, so the header just returns and reset is the only
        // event.
        pull(40);
        assertFalse(layout.isRefreshing());
        assertEquals("[reset]", events.toString());
        canPull = false;
        events.clear();
        // With canPull false, even a 300 px pull records nothing, not even reset.
        pull(300);
        assertFalse(layout.isRefreshing());
        assertEquals("[]", events.toString());
    }
}
