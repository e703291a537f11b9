/*
 * A recorder delegate with no views of its own; startUpload opens the device video list from the
 * host activity.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

/**
 * Upload instead of record: opens the list of the device's videos.
 */
public class UploadPanel extends BaseDelegate<RecordContract.RecordPresenter> {

    public UploadPanel(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
    }

    public void startUpload() {
        // The flag is passed to PageNavigator as given.
        PageNavigator.openLocalVideoList(getActivity(), false);
    }
}
