/*
 * Drives PresenterRecyclerListener by hand against a laid-out three-item RecyclerView and a stub
 * Presenter that logs each bind and setLoading call. Between idle events the test flips the
 * presenter's more and destroyed flags to check when a load may start.
 */
package com.zaltatro.shortvideo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.impl.RecyclerPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * List pages load the next page when scrolling stops at the bottom, only while the presenter can
 * load more and is not destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterRecyclerListenerTest {

    /**
     * isValid returns the destroyed flag; the test expects a load while that flag is false and
     * none once it is true.
     */
    private static class Presenter implements RecyclerPresenter {
        final List<String> calls = new ArrayList<>();
        boolean more = true;
        boolean destroyed;

        @Override
        public void onBindItem(RecyclerView recyclerView, int position) {
            calls.add("bind" + position);
        }

        @Override
        public void setLoading(boolean loading) {
            calls.add("loading" + loading);
        }

        @Override
        public boolean canLoadMore() {
            return more;
        }

        @Override
        public boolean isValid() {
            return destroyed;
        }
    }

    /**
     * Three 10 px items in a 100x100 list are all visible, so position 2 is the last. Measuring
     * and laying out by hand lets the layout manager know the visible positions without a window.
     */
    private RecyclerView listOfThree(Activity activity) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 10));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 100, 100);
        return recyclerView;
    }

    @Test
    public void idleAtTheBottomLoadsMoreOnlyWhenThePresenterCan() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        RecyclerView recyclerView = listOfThree(activity);
        Presenter presenter = new Presenter();
        PresenterRecyclerListener<Presenter> listener = new PresenterRecyclerListener<>(activity, presenter);

        // A downward scroll of 10 px followed by idle must bind position 2 and then call
        // setLoading(false), in that order.
        listener.onScrolled(recyclerView, 0, 10);
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(java.util.Arrays.asList("bind2", "loadingfalse"), presenter.calls);

        // The log is cleared so that both later idle events, the one with more false and the one
        // after destruction, are covered by a single size check.
        presenter.calls.clear();
        presenter.more = false;
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        presenter.destroyed = true;
        presenter.more = true;
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, presenter.calls.size());
    }
}
