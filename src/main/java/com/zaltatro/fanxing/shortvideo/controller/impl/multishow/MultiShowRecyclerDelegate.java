/*
 * Relays the host's lifecycle to the visible items of a grid list. Each lifecycle override calls
 * super and then dispatchLifecycle with a code, and dispatchLifecycle posts a task that walks the
 * visible adapter positions. Only holders that implement ActivityEvent receive the code through
 * its LifecycleDispatcher.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.ActivityEvent;

public class MultiShowRecyclerDelegate extends BasePresenter {
    protected RecyclerView recyclerView;
    protected FixedGridLayoutManager layoutManager;
    protected View contentView;

    public MultiShowRecyclerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base presenter handles the event first, and the holders are notified afterwards from
        // a posted task.
        dispatchLifecycle(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifecycle(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatchLifecycle(5);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifecycle(4);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchLifecycle(3);
    }

    // Forwards the lifecycle code (1 resume, 2 pause, 3 start, 4 stop, 5 destroy) to every visible holder.
    private void dispatchLifecycle(final int lifeCycler) {
        if (rootView != null) {
            // The walk runs later on the view's UI thread, so the visible range is read when the
            // task runs, not when the lifecycle call arrives.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (layoutManager != null) {
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        FxLogger.log("SVMultiShowAbsDelegate", "onStopRecording: first = " + first + ",last = " + last + ",lifeCycler=" + lifeCycler + "," +
                                "belong=" + getActivity().getClass().getSimpleName());
                        // The range includes last; for example first 2 and last 5 visit positions
                        // 2, 3, 4 and 5.
                        for (int i = first; i < last + 1; i++) {
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                            // The instanceof check also skips null results for positions that have
                            // no holder.
                            if (holder instanceof ActivityEvent) {
                                ActivityEvent.LifecycleDispatcher.dispatch((ActivityEvent) holder, lifeCycler);
                            }
                        }
                    }
                }
            });
        }
    }
}
