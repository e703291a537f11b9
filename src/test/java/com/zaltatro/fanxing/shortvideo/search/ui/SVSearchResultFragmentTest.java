package com.zaltatro.fanxing.shortvideo.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search screen (SVSearchNewActivity) and its video tab: a search from the keyboard loads the
 * first 30 matches, pulling up adds the next page below them, and a page the server marks as the
 * last ends the paging. The server holds 35 more matching videos than its usual data set.
 */
@RunWith(RobolectricTestRunner.class)
public class SVSearchResultFragmentTest {
    private DevServer server;
    private SVSearchNewActivity activity;
    private SVSearchResultFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The data set with 35 videos named "Counting game n" besides the others.
        server = AppAtDevServer.startWithCountingGames(35);
        AppAtDevServer.pointAppAt(server);

        activity = Robolectric.buildActivity(SVSearchNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The video tab comes first.
        fragment = (SVSearchResultFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pullingUpAppendsTheNextPageUntilTheLast() throws Exception {
        search("counting");
        List<OpusInfo> items = awaitItems(30);
        assertEquals("Counting to ten", items.get(0).getTitle());
        assertTrue(loader().getCanLoadMore());

        // A finger pulls the list up, again and again, past its end.
        RecyclerView list = fragment.getView().findViewById(R.id.o);
        for (int i = 0; i < 40 && items.size() == 30; i++) {
            pullUp(list);
        }
        items = awaitItems(36);
        assertEquals("Counting to ten", items.get(0).getTitle());
        assertEquals("Counting game 35", items.get(35).getTitle());
        assertEquals(2, loader().getCurrentPage());
        assertFalse(loader().getCanLoadMore());
    }

    @Test
    public void aNewKeywordReplacesTheListAndAShortPageEndsIt() throws Exception {
        search("counting");
        awaitItems(30);

        search("poem");
        List<OpusInfo> items = awaitItems(1);
        assertEquals("Spring poem", items.get(0).getTitle());
        assertEquals(1, loader().getCurrentPage());
        assertFalse(loader().getCanLoadMore());
    }

    @Test
    public void theScreenShowsItsOwnTopBarAndNotTheBaseOne() {
        assertFalse(activity.getTitleBar().isShown());
        assertTrue(activity.findViewById(R.id.k3).isShown());
    }

    /** The keyword typed and the keyboard's search key pressed. */
    private void search(String keyword) {
        EditText input = ((FXInputEditText) activity.findViewById(R.id.a2p)).getEditText();
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * A finger's drag up the list, from near its bottom to near its top over 20 frames, held still
     * before it lifts; each frame is drawn, as a device's display does (the pull layout moves its
     * edge as it draws).
     */
    private static void pullUp(View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 21; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = at[1] + list.getHeight() * (0.9f - 0.04f * Math.min(step, 20));
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step == 20 ? 200 : 16));
            list.getRootView().draw(new Canvas());
        }
    }

    private List<OpusInfo> awaitItems(int count) throws InterruptedException {
        LoadMoreAdapter adapter = (LoadMoreAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.o)).getAdapter();
        for (int i = 0; i < 250 && adapter.getItems().size() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, adapter.getItems().size());
        return adapter.getItems();
    }

    private AbsPageDelegate loader() throws Exception {
        Field field = SVSearchResultFragment.class.getDeclaredField("loader");
        field.setAccessible(true);
        return (AbsPageDelegate) field.get(fragment);
    }
}
