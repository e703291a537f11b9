/*
 * A modal loading dialog that neither back nor an outside touch can cancel. It wraps a
 * DkLoadingView whose animation starts in show and stops in the dismiss listener, so the view runs
 * only while the dialog is visible.
 */
package com.zaltatro.common.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.widget.DkLoadingView;

public class LoadingDialog extends Dialog {

    private final DkLoadingView loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog_style);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_loading);
        loadingView = (DkLoadingView) findViewById(R.id.loading_view);
        // The tip text is forced to opaque white (ARGB 0xffffffff).
        loadingView.getLoadingTip().setTextColor(0xffffffff);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadingView.hide();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        loadingView.show();
    }

}
