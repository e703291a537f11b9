/*
 * Ties the record tip to whether recorded segments exist. The recorder calls onSegmentsEmpty or
 * onSegmentsExist, and the panel shows or hides through its delegate base.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;

import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

/**
 * The record tip: shown while nothing is recorded, hidden once segments exist. The screen's
 * layout gives it no view of its own, so only its shown state changes.
 */
public class TipPanel extends BaseDelegate<RecordContract.RecordPresenter> {

    public TipPanel(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
    }

    public void onSegmentsEmpty() {
        show();
    }

    public void onSegmentsExist() {
        hide();
    }
}
