/*
 * Handles a tap on one answer option of a quiz card. It drops rapid repeat taps, logs stat events
 * and stops task audio, and it sends a user who is not logged in to the rule dialog instead of
 * answering. The tapped option's 1-based number is compared with the question's correct answer,
 * and on questions with age_type below 2 a wrong pick only shakes the option so it can be tried
 * again. Otherwise the answer is recorded locally when the question was answered before, or it is
 * sent to the server, and AnswerRequestCallback finishes the record and clears the requesting flag
 * when the call returns.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.adapter;

import android.view.View;

import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ApmDataConstants;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.common.util.ClickFilter;
import com.zaltatro.shortvideoapp.module.homepage.task.nor.TaskSoundPlayer;
import com.zaltatro.shortvideoapp.module.homepage.task.question.QuestionRuleDialog;
import com.zaltatro.shortvideoapp.module.homepage.task.question.RewardEffectManager;

import java.util.HashMap;

class AnswerClickListener implements View.OnClickListener {
    final BaseQuestionAdapter.AnswerViewHolder holder;
    /**
     * Set while this option's answer request is in flight, so repeat taps send no second request;
     * AnswerRequestCallback clears it on success and on error. Each view holder creates its own
     * listener, so the flag is per option, not per adapter.
     */
    boolean requesting;

    AnswerClickListener(BaseQuestionAdapter.AnswerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        if (ClickFilter.isFastClick()) return;
        // This card click event is dispatched before the login and answered checks, so it also
        // counts taps that are then rejected.
        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizCardFunctionClick).setExtra(""));
        TaskSoundPlayer.getInstance().stopAndReset();
        if (!LoginSession.isLoggedIn()) {
            new QuestionRuleDialog(v.getContext()).show();
            return;
        }
        // Once any option in this adapter has been submitted, the adapter-wide answered flag makes
        // later taps do nothing.
        if (holder.adapter.answered) return;

        // Positions are 0-based and answers 1-based: the third option, at position 2, gives answer
        // 3.
        final int answer = holder.getAdapterPosition() + 1;
        final boolean isRight = holder.adapter.question.answer == answer;//回答正确

        int answerStatus = isRight ? 1 : 0;
        String extraData = answerStatus != 0 ? "" : "";
        ApmEventBuilder builder = new ApmEventBuilder(StatEvents.quizAnswerClick).setExtra(extraData).setVideoId(holder.adapter.videoId);
        Dispatcher.getInstance().submit(builder);
        if (holder.adapter.question.age_type < 2 && !isRight) {
            holder.adapter.shakeView(v);
        } else {
            if (holder.adapter.question.had_answer > 0) {//已答过题，不再请求服务器
                holder.submitAnswer(v, answer);
                if (null != holder.adapter.optionListener) {
                    if (answer == holder.adapter.question.answer) {
                        holder.adapter.optionListener.onOptionSelected(v, false, holder.adapter.question);
                        RewardEffectManager.getInstance().playFailSound();
                    }
                }
            } else if (!requesting) {
                requesting = true;
                HashMap<String, Object> params = new HashMap<>();
                params.put("question_id", holder.adapter.question.id);
                params.put("video_id", holder.adapter.videoId);
                params.put("answer", answer);
                ApmRecorder.getInstance().recordStart(ApmDataConstants.QUESTION_ANSWER, -2L);
                ServiceLocator.getQuestionApi().answer(params)
                        .enqueue(new AnswerRequestCallback(this, v, answer).showLoading(holder.itemView.getContext()));
            }
        }
    }
}
