/*
 * Builds the effect-step preview and relays playback and seek-bar events to the grid cells on
 * screen. bindViews inflates one of two layouts: a two-column grid of the session's multi-show
 * videos, fed by a StepThreeAdapter that is given a shared item view holding the player, or a
 * single player view. pausePlay and startPlay pass state 1 or 2 through
 * RecordStateListener.StateDispatcher to each visible holder that implements that interface.
 * Seek-bar events pass the bar's progress to each visible holder that implements
 * DeleteRecordPcsListener. Neither relay does anything until a layout manager exists.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.b;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.EditView;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowRecyclerDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.DeleteRecordPcsListener;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;

public class EffectDelegate extends MultiShowRecyclerDelegate implements FrameEditorView.ProgressListener {

    private RecordSession session;
    private EditView controller;

    private EditPlayerView playerView;

    private StepThreeAdapter adapter;

    public EffectDelegate(Activity activity, EditView controller) {
        super(activity);
        this.controller = controller;
        this.session = controller.getSession();
    }

    @Override
    public void bindViews(View rootView) {
        // A ViewStub replaces itself when inflated, so bindViews can run only once per root view.
        // Of the two branches here, only the grid branch creates a layout manager.
        if(session.isMultiShowMode()) {
            contentView = ((ViewStub)rootView.findViewById(R.id.ap7)).inflate();
            super.bindViews(contentView);
            recyclerView = contentView.findViewById(R.id.b1r);
            layoutManager = new FixedGridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);

            // This view is inflated without a parent and handed to the adapter as the player cell,
            // so getPlayerView returns a player that lives inside a grid item.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.rb, null);
            playerView = itemView.findViewById(R.id.b3t);

            adapter = new StepThreeAdapter(getActivity(), itemView);
            adapter.setData(session.getMultiShowVideos());
            recyclerView.setAdapter(adapter);
        }
        else {
            contentView = ((ViewStub)rootView.findViewById(R.id.ap6)).inflate();
            super.bindViews(contentView);
            playerView = contentView.findViewById(R.id.a1s);
        }
    }

    /**
     * Null until bindViews has run. In grid mode this is the player inside the shared cell;
     * otherwise it is the player from the single-view stub.
     */
    public EditPlayerView getPlayerView() {
        return playerView;
    }

    public View getContainerView() {
        return contentView;
    }

    public void pausePlay() {
        dispatchLifecycle(1);
    }

    public void startPlay() {
        dispatchLifecycle(2);
    }

    private void dispatchLifecycle(int state) {
        // A missing layout manager means there is no grid: either bindViews has not run yet, or it
        // took the single-player branch, which sets none here.
        if(layoutManager == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        FxLogger.log("SVMultiShowEffectDelegate", "onStopRecording: first = " + first + ",last = " + last);

        // The loop covers first through last inclusive, so first 2 and last 5 reach positions 2,
        // 3, 4 and 5. A position with no attached holder yields null and fails the instanceof
        // check.
        for(int i = first; i < last+1; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if(holder instanceof RecordStateListener) {
                RecordStateListener.StateDispatcher.dispatchState((RecordStateListener)holder, state);
            }
        }
    }

    /**
     * 将拖动进度分发给当前可见的条目
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The dispatch runs when a drag starts, on each change the user makes and on release, and
        // it uses the progress value at that moment.
        if(layoutManager == null || seekBar == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        FxLogger.log("SVMultiShowEffectDelegate", "onStopRecording: first = " + first + ",last = " + last);

        for(int i = first; i < last+1; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if(holder instanceof DeleteRecordPcsListener) {
                ((DeleteRecordPcsListener)holder).onDeleteRecordPcs(seekBar.getProgress());
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, where fromUser is false, are not forwarded, so setting the bar
        // from code never reaches the holders.
        if (fromUser) {
            onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onStartTrackingTouch(seekBar);
    }
}
