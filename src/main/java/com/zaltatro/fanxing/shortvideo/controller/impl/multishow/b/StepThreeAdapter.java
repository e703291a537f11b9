/*
 * Supplies the effect-step grid. Each bound video entity is marked step 3, and view type 1 gets a
 * StepThreeHolder. Every other view type falls back to PublishAdapter, which wraps the shared
 * player view. onCreateViewHolder only forwards to buildViewHolder, so holder creation is decided
 * entirely by that override.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.b;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.e.PublishAdapter;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowRecordAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class StepThreeAdapter extends PublishAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public StepThreeAdapter(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        // The step is written onto the item object itself, so anything that reads the same object
        // afterwards sees 3. A null item skips the mark but is still passed to bindData.
        SVMultiShowVideoEntity item = (SVMultiShowVideoEntity) getItem(position);
        if(item != null) {
            item.step = 3;
        }
        holder.bindData(item);
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> buildViewHolder(ViewGroup parent, int viewType) {
        Activity activity = getActivity();
        // Each type-1 cell inflates its own layout with cover caching turned off.
        if(viewType == 1) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.rd, parent, false);
            return new StepThreeHolder(activity, itemView, false);
        }
        return super.buildViewHolder(parent, viewType);
    }

    static class StepThreeHolder extends MultiShowRecordAdapter.MultiShowViewHolder {

        public StepThreeHolder(Activity activity, View itemView, boolean cacheCover) {
            super(activity, itemView, cacheCover);
        }

        @Override
        public void onResume() {
            // The step is set before onResume, so the controller resumes already marked step 3.
            // Without a controller, nothing happens at all.
            if(playerController != null) {
                playerController.setStep(3);
                playerController.onResume();
            }
        }
    }
}
