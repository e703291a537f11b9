/*
 * No-op base for the content panels that QuestionDialog swaps into its container. It keeps the
 * context and a layout inflater taken from the system service for subclasses to use. Its
 * getContentView returns null, and QuestionDialog.showStatus treats a null view as nothing to add.
 */
package com.zaltatro.shortvideoapp.module.player.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerContract;

public class BaseQuestionView implements PlayerContract.QuestionView {

    protected LayoutInflater inflater;

    protected Context context;

    public BaseQuestionView(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void onViewCreated(View contentView) {

    }

    @Override
    public void showQuestion(SVActQuestion question) {

    }

    @Override
    public void hideQuestion() {

    }


}
