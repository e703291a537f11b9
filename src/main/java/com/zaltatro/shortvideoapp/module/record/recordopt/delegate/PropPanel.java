/*
 * A recorder delegate for props whose view setup is empty; showing it sends the recorder straight
 * on to another panel.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;

import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

/**
 * The face-prop panel (panel 4). Props run on the face-tracking engine, which this build does not
 * have, so the panel shows nothing and hands back to the recorder.
 */
public class PropPanel extends BaseDelegate<RecordContract.RecordPresenter> {

    public PropPanel(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void show() {
        super.show();
        // The base show runs first, so the shown state is set before the presenter switches to
        // panel 0.
        presenter.showPanel(0);
    }
}
