/*
 * Answer panel that QuestionDialog shows for status 1. getContentView inflates the layout once,
 * and showQuestion fills in the title, the text and one tappable row per option. Tapping a row
 * marks it and records that option's value. The submit button checks the network and that a choice
 * was made, then sends the question id and the chosen option through ChooseQuestionRequest. On
 * success it stores the server's text on the question, hands the question to the host as event
 * 122, and logs a submit event when a pendant is set.
 */
package com.zaltatro.shortvideoapp.module.player.question;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.entity.SVActChooseResult;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionList;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionOpt;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.protocol.ChooseQuestionRequest;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;

/**
 * 答题弹窗
 */
public class QuestionChoiceView extends BaseQuestionView implements View.OnClickListener {

    /**
     * Set by showQuestion; onOptionSelected and the click handlers read it, so they only work
     * after a question has been shown.
     */
    private SVActQuestion question;

    private QuestionDialogCallback callback;

    private View rootView;

    /**
     * 弹窗标题
     */
    private TextView titleText;

    /**
     * 题目内容
     */
    private TextView questionText;

    /**
     * 动态添加选项
     */
    private LinearLayout optionsContainer;

    private TextView submitButton;

    private View activityButton;

    /**
     * Set by any option tap and cleared only by hideQuestion; submit refuses to send while it is
     * false.
     */
    private boolean answered = false;
    /**
     * Option value of the last tapped row. It keeps its old value after hideQuestion, but answered
     * is then false, so it is not sent until a new tap overwrites it.
     */
    private String selectedOption = "";

    /**
     * Receives the success event and supplies the PlaylistStore used for logging.
     */
    private Host host;

    public QuestionChoiceView(Context context, Host host, QuestionDialogCallback callback) {
        super(context);
        this.host = host;
        this.callback = callback;
    }

    @Override
    public View getContentView() {
        // Views are built on the first call and reused after that, so showQuestion and
        // hideQuestion depend on this having run; QuestionDialog calls it before showQuestion.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.hq, null);
            titleText = (TextView) rootView.findViewById(R.id.jd);
            questionText = (TextView) rootView.findViewById(R.id.jj);
            optionsContainer = (LinearLayout) rootView.findViewById(R.id.jf);
            submitButton = (TextView) rootView.findViewById(R.id.ja);
            submitButton.setOnClickListener(this);
            activityButton = rootView.findViewById(R.id.j8);
            activityButton.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void showQuestion(SVActQuestion question) {
        this.question = question;
        // Without question info, the title and option rows from an earlier showing stay as they
        // were; only the text below is still updated.
        SVActQuestionList questionInfo = question.question;
        if (questionInfo != null) {
            if (!TextUtils.isEmpty(questionInfo.title)) {
                titleText.setText(questionInfo.title);
            }
            if (questionInfo.options != null) {
                // The same panel is reused each time the dialog opens, so old rows are cleared
                // first to keep them from piling up.
                optionsContainer.removeAllViews();

                for (int i = 0; i < questionInfo.options.size(); i++) {
                    SVActQuestionOpt option = questionInfo.options.get(i);

                    // Rows are added in list order, so a row's child index in the container equals
                    // its index in options, which onOptionSelected relies on.
                    View parent = inflater.inflate(R.layout.hr, null);
                    TextView optionType = (TextView) parent.findViewById(R.id.ji);
                    TextView optionText = (TextView) parent.findViewById(R.id.jg);
                    optionType.setText(option.option);
                    optionText.setText(option.content);

                    parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onOptionSelected(view);
                        }
                    });


                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Adds a 13 dp gap above each row, converted to pixels for the current screen.
                    layoutParams.topMargin = DeviceUtils.dpToPx(context, 13.0F);

                    optionsContainer.addView(parent, layoutParams);
                }
            }
        }

        if (!TextUtils.isEmpty(question.text)) {
            questionText.setText(question.text);
        }
    }

    @Override
    public void hideQuestion() {
        // Restores the submit button's inactive colors and clears answered, so the next showing
        // starts unanswered.
        super.hideQuestion();
        submitButton.setTextColor(context.getResources().getColor(R.color.vv));
        submitButton.setBackground(context.getResources().getDrawable(R.drawable.fh));
        answered = false;
    }

    /**
     * Compares every row with the tapped view by identity. The tapped row gets the selected style,
     * and the options entry at its index supplies selectedOption; every other row gets the plain
     * style. For example, tapping the second of three rows takes selectedOption from
     * options.get(1).
     */
    private void onOptionSelected(View optionView) {

        int count = optionsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = optionsContainer.getChildAt(i);
            TextView optionType = (TextView) view.findViewById(R.id.ji);
            if (view == optionView) {
                optionType.setTextColor(context.getResources().getColor(R.color.e2));
                optionType.setBackground(context.getResources().getDrawable(R.drawable.ju));
                selectedOption = question.question.options.get(i).option;
            } else {
                optionType.setTextColor(context.getResources().getColor(R.color.g_));
                optionType.setBackground(context.getResources().getDrawable(R.drawable.fj));
            }
            // This line is inside the loop, so it only runs when the container has rows, which it
            // does whenever one of its rows was tapped.
            answered = true;
        }

        // Any tap switches submit to its active colors; hideQuestion switches them back.
        submitButton.setTextColor(context.getResources().getColor(R.color.vu));
        submitButton.setBackground(context.getResources().getDrawable(R.drawable.jz));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.j8:
                // Shows the question's activityText in a message dialog.
                DialogUtils.showMessage(context, question.activityText);

                break;
            case R.id.ja:
                // 提交答案
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    NetworkUtil.showNoNetworkToast();
                    return;
                }

                if (answered) {
                    submitAnswer();
                } else {
                    ToastUtils2.showToastWithDuration(context, "请先选择答案", 0);
                }
                break;

        }
    }


    private void submitAnswer() {
        ChooseQuestionRequest request = new ChooseQuestionRequest(context);
        // Sends the question id, turned into a string, together with the selected option; the
        // callbacks run once the request completes.
        request.chooseQuestion("" + question.questionId, selectedOption, new HttpProtocol.TypedObjectCallback<SVActChooseResult>() {
            @Override
            public void onObjectSuccess(SVActChooseResult svActChooseResult) {

                // Stores the server text on the shared question object. The bundle key is the one
                // QuestionSuccessView.setArguments reads, and that class splits commitSuccessStr
                // into a title and a subtitle.
                question.commitSuccessStr = svActChooseResult.text;
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_key_object", question);
                host.onEvent(122, bundle);

                // The log key is the pendant id and the user id joined by a dash; for example
                // pendant "p7" and user 42 give "p7-42". Nothing is logged without a pendant.
                PlaylistStore playlistStore = host.getService(PlaylistStore.class);
                SVPendantResult pendant = playlistStore.getPendant();
                if (pendant != null) {
                    // 答题提交成功
                    String kf = pendant.pendantId + "-" + LoginSession.getUserId();
                    EventLogger.logEvent("dk_player_pandent_submit", playlistStore.getCurrentOpusId(), kf);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error is passed to onFail with -1 and a fixed message, so both failure
                // paths end in the same toast.
                onFail(-1, "当前没有网络,请检查网络设置");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // An empty server message falls back to a generic failure text.
                String message = TextUtils.isEmpty(errorMessage) ? "操作失败" : errorMessage;
                ToastUtils2.showToast(context, message);
            }
        });
    }

}
