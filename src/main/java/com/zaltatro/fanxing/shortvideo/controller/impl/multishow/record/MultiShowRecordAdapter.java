/*
 * Supplies RecyclerView rows for multi-show record entries, picking one of two holder kinds by
 * each entity's mode and passing each row's work to a delegate. The RecyclerView overrides route
 * into public build, bind, attach and detach helpers. Those helpers call the holder's bindData,
 * onViewAttached and onViewRecycled, which the holders forward to a MultiShowPlayerDelegate or a
 * MultiShowPreviewDelegate. Each delegate is created in its holder's constructor, runs initView on
 * the row view, and receives the item-count check as it stood at that moment. A row is refreshed
 * when attached, and its delegate's onDestroy runs when the row is detached.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.DeleteRecordPcsListener;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowPlayerDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowPreviewDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.RecordStateContract;
import com.zaltatro.shortvideo.common.base.ActivityEvent;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class MultiShowRecordAdapter extends LoadMoreAdapter {
    /**
     * Context used both to inflate the player row layout and to construct the delegates of both
     * holder kinds.
     */
    private Activity activity;
    /**
     * Caller-supplied view that becomes the row view for every entity whose mode is not 1; when it
     * is null, such rows get no holder at all.
     */
    private View fallbackView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Detaching routes through the holder's onViewRecycled, so the delegate's onDestroy runs
        // every time a row leaves the window, not only when the row is recycled.
        detachHolder((BaseRecyclerAdapter.BaseViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // A row coming back onto the window gets a refresh from its delegate, after the detach
        // path has run onDestroy on it.
        attachHolder((BaseRecyclerAdapter.BaseViewHolder) holder);
    }

    public MultiShowRecordAdapter(Activity activity, View fallbackView) {
        this.activity = activity;
        this.fallbackView = fallbackView;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Mode 1 maps to view type 1, the player row built from layout rd; any other mode, for
        // example 0 or 2, maps to view type 2, which buildViewHolder serves with the fallback
        // view.
        SVMultiShowVideoEntity entity = (SVMultiShowVideoEntity) getItem(position);
        if (entity.mode == 1) {
            return 1;
        }
        return 2;
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> buildViewHolder(ViewGroup parent, int viewType) {
        FxLogger.log("MultiShowRecord", "onCreateViewHolder: ");
        if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.rd, parent, false);
            // hasMultipleItems() is evaluated once, here, so the delegate keeps the result from
            // the moment the holder was built; later inserts or removals do not reach it.
            return new MultiShowViewHolder(activity, view, hasMultipleItems());
        } else if (fallbackView != null) {
            // other view types reuse the view passed in by the caller
            return new SingleShowViewHolder(activity, fallbackView, hasMultipleItems());
        }
        // Reached for a view type other than 1 when no fallback view was given; this null is
        // returned unchanged from onCreateViewHolder.
        return null;
    }

    public void bindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        SVMultiShowVideoEntity entity = (SVMultiShowVideoEntity) getItem(position);
        if (entity != null) {
            // Every bind resets the entity's step to 1 before the holder sees it. A null entity
            // skips the reset but is still passed on to bindData.
            entity.step = 1;
        }
        if (holder != null) {
            holder.bindData(entity);
        }
    }

    public boolean hasMultipleItems() {
        // True only for more than two items; with exactly two items this returns false.
        return getItemCount() > 2;
    }

    public void attachHolder(BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> holder) {
        // The base adapter's attach handling runs before the holder's own callback, and the same
        // order is used on detach.
        super.onViewAttachedToWindow(holder);
        if (holder != null) {
            holder.onViewAttached();
        }
    }

    public void detachHolder(BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder != null) {
            holder.onViewRecycled();
        }

    }

    public static class SingleShowViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        /**
         * Preview delegate that owns this row's views after initView; bind, refresh and destroy
         * calls are all forwarded to it.
         */
        private MultiShowPreviewDelegate viewController;

        @Override
        public void bindData(Object data) {
            bindEntity((SVMultiShowVideoEntity) data);
        }

        public SingleShowViewHolder(Activity activity, View itemView, boolean hasMultipleItems) {
            super(itemView);
            viewController = new MultiShowPreviewDelegate(activity, hasMultipleItems);
            viewController.initView(itemView);
        }

        public void bindEntity(SVMultiShowVideoEntity entity) {
            viewController.bindEntity(entity);
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            if (viewController != null) {
                viewController.onDestroy();
            }
        }

        @Override
        public void onViewAttached() {
            super.onViewAttached();
            if (viewController != null) {
                viewController.refresh();
            }
        }
    }

    /**
     * Row for mode-1 entities. Besides the list callbacks, it receives activity lifecycle, record
     * state and record-piece deletion events, and forwards each of these to playerController when
     * that is set.
     */
    public static class MultiShowViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements DeleteRecordPcsListener, RecordStateContract.RecordStateListener, ActivityEvent {
        protected MultiShowPlayerDelegate playerController;

        @Override
        public void bindData(Object data) {
            bindEntity((SVMultiShowVideoEntity) data);
        }

        public MultiShowViewHolder(Activity activity, View itemView, boolean hasMultipleItems) {
            super(itemView);
            playerController = new MultiShowPlayerDelegate(activity, hasMultipleItems);
            playerController.initView(itemView);
        }

        public void bindEntity(SVMultiShowVideoEntity entity) {
            playerController.bindVideo(entity);
        }

        @Override
        public void onViewAttached() {
            super.onViewAttached();
            if (playerController != null) {
                playerController.refresh();
            }
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            if (playerController != null) {
                playerController.onDestroy();
            }
        }

        @Override
        public void onDeleteRecordPcs(long id) {
            if (playerController != null) {
                playerController.onDeleteRecordPcs(id);
            }
        }

        @Override
        public void onResume() {
            if (playerController != null) {
                // Step 1 is written to the delegate before resuming, the same value bindHolder
                // writes on the entity at bind time.
                playerController.setEntityStep(1);
                playerController.onResume();
            }
        }

        @Override
        public void onPause() {
            if (playerController != null) {
                playerController.onPause();
            }
        }

        @Override
        public void onStart() {
            if (playerController != null) {
                // Start only refreshes the delegate; resuming playback is left to onResume.
                playerController.refresh();
            }
        }

        @Override
        public void onStop() {
            if (playerController != null) {
                // Stop uses the same delegate call as pause; the delegate gets no separate stop
                // call.
                playerController.onPause();
            }
        }

        @Override
        public void onDestroy() {
            if (playerController != null) {
                playerController.onDestroy();
            }
        }

        @Override
        public void refresh() {
            if (playerController != null) {
                playerController.refresh();
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            if (playerController != null) {
                playerController.onHiddenChanged(hidden);
            }
        }

        @Override
        public void onPreviewSceneChanged(int fromVideoPreviewScene) {
            if (playerController != null) {
                playerController.onPreviewSceneChanged(fromVideoPreviewScene);
            }
        }

        @Override
        public void onReset() {
            if (playerController != null) {
                playerController.onReset();
            }
        }

        @Override
        public void pausePlay() {
            if (playerController != null) {
                playerController.pausePlay();
            }
        }

        @Override
        public void startPlay() {
            if (playerController != null) {
                playerController.startPlay();
            }
        }

        @Override
        public void onBackPressed() {
            if (playerController != null) {
                playerController.onBackPressed();
            }
        }

        @Override
        public void setView(View view) {
        }

        @Override
        public void detach() {
        }

        @Override
        public boolean isHidden() {
            // Always reports not hidden, whatever onHiddenChanged has received, since that event
            // goes only to the delegate.
            return false;
        }

        @Override
        public void onTrimMemory(int level) {
        }

        @Override
        public void initView(View view) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
