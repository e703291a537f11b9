/*
 * Standalone dialog confirming a submitted answer. setArguments reads the question stored under
 * "extra_key_object", the same key QuestionChoiceView puts on its success bundle.
 * createContentView then splits the question's commitSuccessStr by line into a title and a
 * subtitle. setArguments must run before the content is created for the text to appear.
 */
package com.zaltatro.shortvideoapp.module.player.question;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;

/**
 * 提交成功弹窗提示
 */
public class QuestionSuccessView extends BaseQuestionDialog implements View.OnClickListener {

    private SVActQuestion question;

    private View rootView;

    /**
     * 弹窗标题
     */
    private TextView titleText;

    /**
     * 弹窗副标题
     */
    private TextView subtitleText;

    private View activityButton;

    private View closeButton;

    public QuestionSuccessView(Activity activity) {
        super(activity);
    }


    @Override
    public void setArguments(Bundle arguments) {
        question = arguments.getParcelable("extra_key_object");
    }

    @Override
    protected View createContentView() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.hn, null);
            titleText = (TextView) rootView.findViewById(R.id.jk);
            subtitleText = (TextView) rootView.findViewById(R.id.jl);
            activityButton = rootView.findViewById(R.id.j8);
            activityButton.setOnClickListener(this);
            closeButton = rootView.findViewById(R.id.ja);
            closeButton.setOnClickListener(this);
        }

        // 设置弹窗内容
        if (question != null && !TextUtils.isEmpty(question.commitSuccessStr)) {
            // Only the first two lines are used. For example "Done\nWait for results\nmore" sets
            // the title to "Done" and the subtitle to "Wait for results", and drops the rest.
            // Empty parts keep the layout's text.
            String[] texts = question.commitSuccessStr.split("\n");
            if (texts.length > 0 && !TextUtils.isEmpty(texts[0])) {
                titleText.setText(texts[0]);
            }
            if (texts.length > 1 && !TextUtils.isEmpty(texts[1])) {
                subtitleText.setText(texts[1]);
            }
        }

        return rootView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.j8:
                // Reads the question set by setArguments, so it depends on that call having run.
                DialogUtils.showMessage(activity, question.activityText);
                break;
            case R.id.ja:
                // The close button calls reset, which this class inherits rather than overriding.
                reset();
                break;

        }
    }


}
