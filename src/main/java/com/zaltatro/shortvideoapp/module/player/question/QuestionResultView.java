/*
 * Result panel that QuestionDialog shows for status 4. It lists each option with its vote count,
 * marks the option that matches question.answer, and sizes a bar to each option's share of all
 * votes. It also shows the user's own answer when there is one. The confirm button calls reset on
 * the callback, then opens buttonLink in the browser if one is set.
 */
package com.zaltatro.shortvideoapp.module.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionList;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionOpt;

/**
 * 答题结果视图
 */
public class QuestionResultView extends BaseQuestionView implements View.OnClickListener {

    private SVActQuestion question;

    private QuestionDialogCallback callback;

    private View rootView;

    /**
     * 弹窗标题
     */
    private TextView titleText;

    private TextView termText;

    /**
     * 我的答案
     */
    private TextView myAnswerText;

    /**
     * 动态添加选项
     */
    private LinearLayout optionsContainer;

    private TextView confirmButton;

    private View activityButton;

    public QuestionResultView(Context context, QuestionDialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public View getContentView() {
        if (rootView == null) {
            // Views are built once; showQuestion relies on this having run, and QuestionDialog
            // calls it first.
            rootView = inflater.inflate(R.layout.ho, null);
            titleText = (TextView) rootView.findViewById(R.id.jd);
            termText = (TextView) rootView.findViewById(R.id.jm);
            myAnswerText = (TextView) rootView.findViewById(R.id.j_);
            optionsContainer = (LinearLayout) rootView.findViewById(R.id.iy);
            confirmButton = (TextView) rootView.findViewById(R.id.ja);
            confirmButton.setOnClickListener(this);
            activityButton = rootView.findViewById(R.id.j8);
            activityButton.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void showQuestion(SVActQuestion question) {
        this.question = question;

        // The title and term text are set on every call, even when empty, so no text from an
        // earlier question stays behind.
        titleText.setText(question.question.title);

        termText.setText(question.termText);

        // 我的答案
        if (!TextUtils.isEmpty(question.userOption)) {
            myAnswerText.setVisibility(View.VISIBLE);
            myAnswerText.setText("我的答案 " + question.userOption);
        } else {
            myAnswerText.setVisibility(View.GONE);
        }

        SVActQuestionList questionInfo = question.question;
        if (questionInfo.options != null) {
            // 计算选项总人数
            int totalPeople = 0;
            for (int i = 0; i < questionInfo.options.size(); i++) {
                totalPeople += questionInfo.options.get(i).people;
            }

            // Clears rows left from an earlier showing before adding new ones.
            optionsContainer.removeAllViews();

            for (int i = 0; i < questionInfo.options.size(); i++) {
                SVActQuestionOpt option = questionInfo.options.get(i);

                View parent = inflater.inflate(R.layout.hl, null);
                TextView chooseText = (TextView) parent.findViewById(R.id.j2);
                View leftView = parent.findViewById(R.id.jb);
                View rightView = parent.findViewById(R.id.jc);
                TextView optionText = (TextView) parent.findViewById(R.id.iz);
                TextView percentText = (TextView) parent.findViewById(R.id.j0);
                optionText.setText(option.option + ". " + option.content);

                percentText.setText(option.people + "人");

                // 正确答案 选中样式
                if (TextUtils.equals(question.answer, option.option)) {
                    chooseText.setVisibility(View.VISIBLE);
                    leftView.setBackground(context.getResources().getDrawable(R.drawable.hm));
                } else {
                    chooseText.setVisibility(View.INVISIBLE);
                    leftView.setBackground(context.getResources().getDrawable(R.drawable.fi));
                }

                // 人数百分比
                if (totalPeople > 0) {
                    // The share is between 0 and 1, and the bar and the blank view after it split
                    // the row by weight. For example 30 of 40 gives weights 0.75 and 0.25.
                    float percent = (1.0f * option.people / totalPeople) * 1.0f;

                    LinearLayout.LayoutParams percentParams = (LinearLayout.LayoutParams) leftView.getLayoutParams();
                    percentParams.weight = percent;

                    LinearLayout.LayoutParams blankLayoutParam = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                    blankLayoutParam.weight = 1.0F - percent;
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                optionsContainer.addView(parent, layoutParams);
            }

        }


        // An empty buttonText keeps the layout's own button label.
        if (!TextUtils.isEmpty(question.buttonText)) {
            confirmButton.setText(question.buttonText);
        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.j8:
                // Shows the question's activityText in a message dialog.
                DialogUtils.showMessage(context, question.activityText);

                break;
            case R.id.ja:
                // reset runs before the browser opens, so the dialog is reset even when no link is
                // set.
                callback.reset();
                if (!TextUtils.isEmpty(question.buttonLink)) {
                    PageNavigator.openBrowserDefault(context, question.buttonLink);
                }
                break;

        }
    }


}
