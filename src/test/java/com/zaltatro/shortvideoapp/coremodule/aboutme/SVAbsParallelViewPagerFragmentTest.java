package com.zaltatro.shortvideoapp.coremodule.aboutme;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.shortvideo.common.base.LifecycleDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A module hung on the pager page through addDelegate follows the page's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class SVAbsParallelViewPagerFragmentTest {

    public static class Page extends SVAbsParallelViewPagerFragment {
        @Override
        protected void onScrollYChanged(int scrollY) {
        }
    }

    @Test
    public void anAddedDelegateIsStartedAndResumedWithThePage() {
        final List<String> calls = new ArrayList<>();
        Page page = new Page();
        page.addDelegate(new LifecycleDelegate() {
            public void onViewReady(View view) {
            }

            public void onStart() {
                calls.add("start");
            }

            public void onResume() {
                calls.add("resume");
            }

            public void onPause() {
            }

            public void onStop() {
            }

            public void onDestroy() {
            }
        });

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        assertEquals(Arrays.asList("start", "resume"), calls);
    }
}
