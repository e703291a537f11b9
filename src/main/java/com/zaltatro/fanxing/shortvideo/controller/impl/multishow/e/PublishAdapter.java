/*
 * Supplies the publish-step grid. Each bound video entity is marked step 2, and view type 1 gets a
 * StepTwoHolder built from its own inflated cell. Every other view type gets an EmptyHolder around
 * the single item view passed in at construction, which carries the player and cover.
 * onCreateViewHolder only forwards to buildViewHolder, so subclasses such as StepThreeAdapter
 * change holder creation by overriding that one method.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.e;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowRecordAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class PublishAdapter extends MultiShowRecordAdapter {

    /**
     * This item view comes from the delegate, and every EmptyHolder this adapter creates reuses
     * this same instance.
     */
    private View itemView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public PublishAdapter(Activity activity, View itemView) {
        super(activity, itemView);
        this.itemView = itemView;
    }

    @Override
    public void bindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        SVMultiShowVideoEntity item = (SVMultiShowVideoEntity) getItem(position);
        // A null item skips the step mark but is still handed to bindData.
        if (item != null) {
            item.step = 2;
        }
        holder.bindData(item);
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> buildViewHolder(ViewGroup parent, int viewType) {
        Activity activity = getActivity();
        if (viewType == 1) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.rd, parent, false);
            // Cover caching is off for these cells.
            return new StepTwoHolder(activity, itemView, false);
        }
        return new EmptyHolder(itemView);
    }

    static class StepTwoHolder extends MultiShowRecordAdapter.MultiShowViewHolder {

        public StepTwoHolder(Activity activity, View itemView, boolean cacheCover) {
            super(activity, itemView, cacheCover);
        }

        @Override
        public void onResume() {
            // The controller is tagged step 2 before it resumes; with no controller, both steps
            // are skipped.
            if(playerController != null) {
                playerController.setStep(2);
                playerController.onResume();
            }
        }
    }

    /**
     * Displays its view and binds nothing. bindData casts to the entity type, so a non-null item
     * of another type throws ClassCastException.
     */
    static class EmptyHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object o) {
            bindEntity((SVMultiShowVideoEntity) o);
        }

        public void bindEntity(SVMultiShowVideoEntity svMultiShowVideoEntity) {

        }
    }
}
