/*
 * Builds a one-item ColorCategoryAdapter in a two-column grid inside a bare activity, with no
 * server. It measures and lays the grid out at exactly 720x1280 so the cell exists, checks the
 * cell's dr text, and checks that a click starts an activity whose intent carries category_id 1000
 * and a BG_COLOR extra.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The school tab's subject grid: a subject with an id past 999 is drawn and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ColorCategoryAdapterTest {

    @Test
    public void aSubjectWithAFourDigitIdIsDrawnAndOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCategoryBean subject = new VideoCategoryBean();
        // 1000 is the smallest four-digit id.
        subject.cid = 1000;
        subject.name = "Science";
        subject.icon = "https://example.com/science.png";
        ColorCategoryAdapter adapter = new ColorCategoryAdapter();
        adapter.setItems(Collections.singletonList(subject));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // EXACTLY specs give the grid a real size; without this measure and layout there is no
        // child at index 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);

        View cell = grid.getChildAt(0);
        assertEquals("Science", ((TextView) cell.findViewById(R.id.dr)).getText().toString());
        cell.performClick();
        // The shadow records the started intent instead of launching it.
        Intent page = shadowOf(activity).getNextStartedActivity();
        // getIntExtra falls back to 0, so a missing extra fails this comparison.
        assertEquals(1000, page.getIntExtra("category_id", 0));
        assertNotNull(page.getStringExtra("BG_COLOR"));
    }
}
