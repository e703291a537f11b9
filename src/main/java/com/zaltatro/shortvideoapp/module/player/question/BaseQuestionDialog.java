/*
 * Base for the popup dialogs in the question flow. It takes the activity's inflater for subclasses
 * to build content with. It shows itself through the parent's showDialog, using a width and height
 * that subclasses can change through the protected fields or by overriding the getters. The
 * callback methods it implements are empty here, so each subclass overrides only the ones it
 * needs.
 */
package com.zaltatro.shortvideoapp.module.player.question;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.fanxing.modul.mobilelive.dialog.BasePopupDialog;

public abstract class BaseQuestionDialog extends BasePopupDialog implements QuestionDialogCallback {

    protected int layoutWidth;
    protected int layoutHeight;

    protected LayoutInflater inflater;

    public BaseQuestionDialog(Activity activity) {
        super(activity);
        inflater = activity.getLayoutInflater();
        layoutWidth = -1;
        layoutHeight = -2;
    }

    protected int getLayoutWidth() {
        return layoutWidth;
    }

    protected int getLayoutHeight() {
        return layoutHeight;
    }

    @Override
    public void showQuestionDialog() {
        // show() is called on whatever showDialog returns, so a subclass that changes the size
        // must do so before this call.
        showDialog(getLayoutWidth(), getLayoutHeight(), true).show();
    }

    @Override
    public void setArguments(Bundle bundle) {

    }

    @Override
    public void onViewCreated(View view) {

    }


    @Override
    public void refresh() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }


}
