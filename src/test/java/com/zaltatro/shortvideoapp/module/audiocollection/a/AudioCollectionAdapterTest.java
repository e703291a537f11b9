/*
 * Binds one view holder twice, to two works with different label types, as a recycled grid cell
 * would be. The adapter runs in MODE_DEFAULT and the holder comes from onCreateViewHolder, so its
 * tagIcon and labelIcon are read directly after each bind.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.a;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A song's works grid: a cell bound to a tagged work (label type 5) and then reused for a work
 * with the top label (type 1) shows that label only.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCollectionAdapterTest {

    @Test
    public void aReusedCellShowsOnlyTheLabelOfItsNewWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioCollectionAdapter adapter = new AudioCollectionAdapter(activity, AudioCollectionAdapter.MODE_DEFAULT);
        OpusInfo tagged = new OpusInfo();
        tagged.setLable_type(5);
        OpusInfo top = new OpusInfo();
        top.setLable_type(1);
        adapter.setData(Arrays.asList(tagged, top));
        RecyclerView grid = new RecyclerView(activity);
        // The grid only serves as the parent passed to onCreateViewHolder; it is never attached or
        // laid out.
        grid.setLayoutManager(new GridLayoutManager(activity, 3));

        AudioCollectionAdapter.OpusViewHolder cell =
                (AudioCollectionAdapter.OpusViewHolder) adapter.onCreateViewHolder(grid, adapter.getItemViewType(0));
        // The first bind, to the type-5 work, makes the tag icon visible and leaves state in the
        // holder.
        adapter.onBindViewHolder(cell, 0);
        assertEquals(View.VISIBLE, cell.tagIcon.getVisibility());
        // Rebinding the same holder to position 1 checks that the bind resets what the previous
        // work set. Without that reset, the old tag would stay visible next to the top label.
        adapter.onBindViewHolder(cell, 1);
        assertEquals(View.VISIBLE, cell.labelIcon.getVisibility());
        assertEquals(View.GONE, cell.tagIcon.getVisibility());
    }
}
