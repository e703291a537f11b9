/*
 * A recorder delegate for effects whose view setup is empty; it only remembers the record mode it
 * is given.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;

import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

/**
 * The effect panel. Effects run on the GL effect engine, which this build does not have, so the
 * panel shows nothing.
 */
public class EffectPanel extends BaseDelegate<RecordContract.RecordPresenter> {

    private boolean recordMode;

    public EffectPanel(Activity activity) {
        super(activity);
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }

    @Override
    protected void initView() {
    }
}
