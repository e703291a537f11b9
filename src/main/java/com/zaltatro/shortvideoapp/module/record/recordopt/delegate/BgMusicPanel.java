/*
 * Dialog panel for background music while recording: it inflates a layout with close, pick,
 * accompaniment, cut and clear buttons and turns each tap into a call on the RecordActions
 * presenter. Whether the accompaniment, cut and clear buttons are shown is kept in fields. The
 * setters therefore work both before and after the content view exists, and createContentView
 * applies the stored values once the buttons are found. Clearing goes through a two-button
 * confirmation dialog before the presenter is told to stop.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordActions;

public class BgMusicPanel extends DialogDelegate<RecordActions> implements View.OnClickListener {
    private View closeButton;
    private View pickButton;

    private View accompanyButton;
    /**
     * Starts false, so the accompaniment button stays hidden unless setAccompanyVisible(true) is
     * called.
     */
    private boolean accompanyVisible;

    private View cutMusicButton;
    /**
     * Starts true; of the three switchable buttons only this one is shown by default.
     */
    private boolean cutMusicVisible = true;

    private View clearButton;
    private boolean clearVisible;
    /**
     * Kept between taps so an existing confirmation dialog can be shown again instead of being
     * built anew.
     */
    private Dialog clearDialog;

    public BgMusicPanel(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Each setter records the flag and applies it at once if the view is already inflated; before
     * inflation the flag waits for createContentView.
     */
    public void setAccompanyVisible(boolean visible) {
        this.accompanyVisible = visible;
        if (accompanyButton != null) {
            accompanyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCutMusicVisible(boolean visible) {
        this.cutMusicVisible = visible;
        if (cutMusicButton != null) {
            cutMusicButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setClearVisible(boolean visible) {
        this.clearVisible = visible;
        if (clearButton != null) {
            clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.s2, null);
        closeButton = view.findViewById(R.id.a3j);
        closeButton.setOnClickListener(this);
        pickButton = view.findViewById(R.id.a3k);
        pickButton.setOnClickListener(this);

        accompanyButton = view.findViewById(R.id.a45);
        accompanyButton.setOnClickListener(this);

        cutMusicButton = view.findViewById(R.id.a3u);
        cutMusicButton.setOnClickListener(this);

        clearButton = view.findViewById(R.id.a3x);
        clearButton.setOnClickListener(this);

        // Applies flags that setters may have set before the view existed; without these steps an
        // early call would have no effect.
        if (accompanyButton != null) {
            accompanyButton.setVisibility(accompanyVisible ? View.VISIBLE : View.GONE);
        }

        if (cutMusicButton != null) {
            cutMusicButton.setVisibility(cutMusicVisible ? View.VISIBLE : View.GONE);
        }

        if (clearButton != null) {
            clearButton.setVisibility(clearVisible ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.a3j) {
            presenter.closePanel();

        } else if (viewId == R.id.a3k) {
            presenter.pickMusic();

        } else if (viewId == R.id.a3u) {
            presenter.showCutMusic();

        } else if (viewId == R.id.a3x) { // 清除
            // Clear is not sent straight to the presenter; the user must confirm it first.
            showClearDialog();

        } else if (viewId == R.id.a45) {
            presenter.switchAccompany();

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog is reported as a close, so the presenter sees the same result as a
        // tap on the close button.
        if (presenter != null) {
            presenter.closePanel();
        }
        super.onCancel(dialog);
    }

    private void showClearDialog() {
        // A new dialog is built when none exists yet or the cached one is showing; otherwise the
        // cached one is shown again.
        if (clearDialog == null || clearDialog.isShowing()) {
            clearDialog = DialogUtils.showTwoButtonDialogOptions(getContext(), "", "是否清空当前背景音乐？",
                    "", "",
                    false, true, new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            // Confirming calls the presenter's onStop before dismissing; declining
                            // only dismisses.
                            presenter.onStop();
                            dialogInterface.dismiss();
                        }

                        @Override
                        public void onNegative(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
        } else {
            clearDialog.show();
        }
    }
}
