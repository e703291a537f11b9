/*
 * Builds a two-column grid of 40 blank works with OpusListAdapter and lays it out at a fixed size
 * so rows exist. It then waits past the tap throttle, taps the first cell, and reads the page
 * index from the intent that tap starts.
 */
package com.zaltatro.shortvideoapp.module.homepage.category.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A work tapped in a sub-category's list opens the player on the last page loaded. */
@RunWith(RobolectricTestRunner.class)
public class OpusListAdapterTest {

    @Test
    public void aWorkTappedAfterTwoFullPagesOpensThePlayerOnPageTwo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<OpusInfo> works = new ArrayList<>();
        // Forty works stand for two full pages loaded, so the page loaded last is page two.
        for (int i = 0; i < 40; i++) {
            works.add(new OpusInfo());
        }
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        grid.setAdapter(new OpusListAdapter(works, 1, 2));
        activity.setContentView(grid);
        // Exact 720×1280 specs, then layout, create the child cells. Without them getChildAt(0)
        // below would be null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        // A person's tap, a moment after the last (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The click must fall after the throttle window the idle above waited out, or it could be
        // ignored.
        grid.getChildAt(0).performClick();

        // The player asks next for the page after this one (OpusListLoader), here page 3.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("key.page.index", -1));
    }
}
