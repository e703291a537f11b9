/*
 * Binds OpusInfo items through OpusListAdapter in a three-column GridLayoutManager and reads the
 * view-count text of the MineOpusItemView cells that result. Each test lays the RecyclerView out
 * by hand at a fixed 720×1280, because children exist only after a measure and layout pass. The
 * second test lays out once per added page to check that appended data binds into new cells.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.itemview.MineOpusItemView;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mine grid shows a person's own work as a cell with its view count. */
@RunWith(RobolectricTestRunner.class)
public class OpusListAdapterTest {

    @Test
    public void anOwnWorkIsACellWithItsViewCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        // With a second argument of 0 the first work is child 0. The next test passes 1 and finds
        // its third work at child 3, one place later.
        OpusListAdapter adapter = new OpusListAdapter(0, 0);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        OpusInfo work = new OpusInfo();
        work.views = 12;
        adapter.addData(Collections.singletonList(work));
        // Exact measure specs give the grid 720×1280 whatever the activity's window is, so the
        // first row gets laid out and child 0 exists.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);

        MineOpusItemView cell = (MineOpusItemView) grid.getChildAt(0);
        // A views value of 12 is shown as the plain text "12".
        assertEquals("12", ((TextView) cell.findViewById(R.id.b0t)).getText().toString());
    }

    @Test
    public void aNextPageUnderTheGuideHeaderShowsItsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        OpusListAdapter adapter = new OpusListAdapter(0, 1);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        List<OpusInfo> page = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            OpusInfo work = new OpusInfo();
            work.views = i;
            page.add(work);
        }
        adapter.addData(page);
        layout(grid);
        OpusInfo next = new OpusInfo();
        next.views = 3;
        adapter.addData(Collections.singletonList(next));
        layout(grid);

        // Two works, then one more, make three works; with the third at child 3, one child sits
        // ahead of the works.
        MineOpusItemView cell = (MineOpusItemView) grid.getChildAt(3);
        assertEquals("3", ((TextView) cell.findViewById(R.id.b0t)).getText().toString());
    }

    /**
     * Uses the same fixed size as the first test and is called after each addData, so newly added
     * items get views before they are read.
     */
    private static void layout(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
    }
}
