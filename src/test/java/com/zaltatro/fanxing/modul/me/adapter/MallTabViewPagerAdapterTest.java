package com.zaltatro.fanxing.modul.me.adapter;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pager of tabs shows its first tab's page once attached. */
@RunWith(RobolectricTestRunner.class)
public class MallTabViewPagerAdapterTest {

    @Test
    public void aPagerShowsItsFirstTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Fragment first = new Fragment();
        MallTabViewPagerAdapter adapter = new MallTabViewPagerAdapter(activity.getSupportFragmentManager()) {
        };
        adapter.fragments = Arrays.asList(first, new Fragment());
        adapter.titles = Arrays.asList("Goods", "Orders");
        pager.setAdapter(adapter);
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 1280);

        assertTrue(first.isAdded());
    }
}
