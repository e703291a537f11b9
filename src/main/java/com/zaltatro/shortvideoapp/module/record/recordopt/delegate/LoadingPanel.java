/*
 * Loading overlay for the record screen. initView replaces the inherited dialog with an empty one
 * the user cannot cancel, and hide closes it through the base class before releasing the
 * separately held loadingDialog field.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

public class LoadingPanel extends DialogDelegate<RecordContract.RecordPresenter> {
    private Dialog loadingDialog;

    public LoadingPanel(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        super.initView();
        dialog = DialogUtils.showEmptyDialog(getContext(), false);
        // With cancelable off, the back key cannot dismiss the loading state.
        dialog.setCancelable(false);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void hide() {
        super.hide();
        dismissDialog();
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Opens the upload tab through PageNavigator, using the host activity.
     */
    public void showToast() {
        PageNavigator.openUploadTab(activity);
    }

    @Override
    protected View createContentView() {
        return null;
    }
}
