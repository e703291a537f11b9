package com.zaltatro.fanxing.shortvideo.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The search screen (SVSearchNewActivity) and its video tab: a search from the keyboard loads the
 * first 30 matches, pulling up adds the next page below them, a page the server marks as the
 * last ends the paging, and pulling down at the top lists the matches anew. The server holds 35
 * more matching videos than its usual data set.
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
    }

    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(SVSearchNewActivity.class, intent).setup().get();
        AppAtDevServer.await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        // The video tab comes first.
        fragment = (SVSearchResultFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void pullingUpAppendsTheNextPageUntilTheLast() throws Exception {
        open(null);
        search("counting");
        List<OpusInfo> items = awaitItems(30);
        assertEquals("Counting to ten", items.get(0).getTitle());
        assertTrue(loader().getCanLoadMore());

        // A finger pulls the list up, again and again, past its end.
        RecyclerView list = fragment.getView().findViewById(R.id.o);
        for (int i = 0; i < 40 && items.size() == 30; i++) {
            drag(list, 0.9f, 0.1f);
        }
        items = awaitItems(36);
        assertEquals("Counting to ten", items.get(0).getTitle());
        assertEquals("Counting game 35", items.get(35).getTitle());
        assertEquals(2, loader().getCurrentPage());
        assertFalse(loader().getCanLoadMore());
    }

    @Test
    public void aNewKeywordReplacesTheListAndAShortPageEndsIt() throws Exception {
        open(null);
        search("counting");
        awaitItems(30);

        search("poem");
        List<OpusInfo> items = awaitItems(1);
        assertEquals("Spring poem", items.get(0).getTitle());
        assertEquals(1, loader().getCurrentPage());
        assertFalse(loader().getCanLoadMore());
    }

    @Test
    public void theScreenShowsItsOwnTopBarAndNotTheBaseOne() throws Exception {
        open(null);
        assertFalse(activity.getTitleBar().isShown());
        assertTrue(activity.findViewById(R.id.k3).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTypedWordEndsInAThinCursorOnTheLightField() throws Exception {
        open(null);
        FXInputEditText field = activity.findViewById(R.id.a2p);
        EditText input = field.getEditText();
        AppAtDevServer.await(input::isFocused);
        for (int key : new int[]{KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_R}) {
            activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        Bitmap shot = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(shot));

        // A few pixels past the word's end, beside the cursor: the field's light ground.
        int[] at = new int[2];
        int[] inputAt = new int[2];
        field.getLocationInWindow(at);
        input.getLocationInWindow(inputAt);
        int x = inputAt[0] - at[0] + input.getCompoundPaddingLeft() + (int) input.getLayout().getPrimaryHorizontal(4) + 8;
        int ground = shot.getPixel(x, field.getHeight() / 2);
        assertTrue(Integer.toHexString(ground), (ground & 0xff) > 0xc0 && (ground >> 8 & 0xff) > 0xc0 && (ground >> 16 & 0xff) > 0xc0);
    }

    @Test
    public void pullingDownAtTheTopListsAMatchAddedOnTheServerSince() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        AppAtDevServer.startAppAt(server);
        Activity main = AppAtDevServer.openMainFrameOn("Home");
        AppAtDevServer.await(() -> main.findViewById(R.id.jy) != null);
        main.findViewById(R.id.jy).performClick();
        open(shadowOf(main).getNextStartedActivity());
        search("counting");
        assertEquals("Counting to ten", awaitItems(30).get(0).getTitle());

        // Another child publishes a counting video meanwhile; a finger pulls the list down at its top.
        AppAtDevServer.publish(server, "13800000003", "Counting rhyme");
        RecyclerView list = fragment.getView().findViewById(R.id.o);
        drag(list, 0.1f, 0.9f);
        LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
        AppAtDevServer.await(() -> "Counting rhyme".equals(((OpusInfo) adapter.getItems().get(0)).getTitle()));
        List<OpusInfo> items = adapter.getItems();
        assertEquals("Counting rhyme", items.get(0).getTitle());
        assertEquals("Counting to ten", items.get(1).getTitle());
        assertEquals(30, items.size());
    }

    /** The keyword typed and the keyboard's search key pressed. */
    private void search(String keyword) {
        EditText input = ((FXInputEditText) activity.findViewById(R.id.a2p)).getEditText();
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * A finger's drag on the list, from one fraction of its height to another over 20 frames, held
     * still before it lifts; each frame is drawn, as a device's display does (the pull layout moves
     * its edge as it draws, and settles it after the finger lifts).
     */
    private static void drag(View list, float from, float to) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 30; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = at[1] + list.getHeight() * (from + (to - from) * Math.min(step, 20) / 20);
            if (step <= 21) {
                list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step == 20 ? 200 : 16));
            list.getRootView().draw(new Canvas());
        }
    }

    private List<OpusInfo> awaitItems(int count) throws InterruptedException {
        LoadMoreAdapter adapter = (LoadMoreAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.o)).getAdapter();
        AppAtDevServer.await(() -> adapter.getItems().size() == count);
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
