/*
 * Base for option grids that share one quiz question: subclasses bind and style each option, while
 * this class remembers which bound holder shows the correct answer and runs the shared submit
 * step. Each AnswerViewHolder attaches an AnswerClickListener, which calls submitAnswer either
 * directly or after the server accepts. submitAnswer marks the adapter and the question as
 * answered, styles the wrong and correct holders through updateOptionState, pulses the tapped view
 * and notifies the complete listener. The complete listener must be set before any answer is
 * submitted, because it is called without a null check.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.homepage.task.question.RewardEffectManager;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;

public abstract class BaseQuestionAdapter<T extends BaseQuestionAdapter.AnswerViewHolder> extends RecyclerView.Adapter<T> {
    protected VideoQuestion question = new VideoQuestion();

    OnOptionSelectedListener optionListener;
    private OnAnswerCompleteListener completeListener;

    @Override
    public void onBindViewHolder(T holder, int i) {
        // Answers are 1-based, so position i holds option i + 1; subclasses call this from their
        // own bind methods so that correctHolder gets set.
        if (question.answer == i + 1) {
            correctHolder = holder;
        }
    }

    protected String videoId;

    public void setQuestion(VideoQuestion question, String videoId) {
        this.question = question;
        this.videoId = videoId;
        notifyDataSetChanged();
    }

    /**
     * Stays null until the correct option has been bound, so updateOptionState implementations
     * must accept a null holder.
     */
    T correctHolder = null;
    /**
     * Adapter-wide: once true, AnswerClickListener ignores further taps on all options of this
     * adapter.
     */
    boolean answered = false;

    class AnswerViewHolder extends RecyclerView.ViewHolder {
        // 供点击监听和请求回调访问所属的适配器
        final BaseQuestionAdapter<T> adapter = BaseQuestionAdapter.this;
        View.OnClickListener clickListener;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(clickListener = new AnswerClickListener(this));
        }

        protected void submitAnswer(View v, int answer) {
            answered = true;
            question.had_answer = 1;
            question.user_answer = answer;
            // A wrong pick is shown as wrong on its own holder; the correct holder is marked in
            // both cases, so the right answer is revealed either way.
            if (answer != question.answer) {
                updateOptionState((T) this, false);
                RewardEffectManager.getInstance().playRewardSound();
            }
            updateOptionState(correctHolder, true);
            pulseView(v);
            completeListener.onAnswerComplete();
        }
    }

    abstract void updateOptionState(T holder, boolean isSuccess);

    /**
     * 答错时的提示动画
     */
    protected void shakeView(View v) {
        v.clearAnimation();

        v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.r));
        RewardEffectManager.getInstance().playRewardSound();
    }

    protected void pulseView(View v) {
        v.clearAnimation();
        // scaleDown shrinks the view from full size to 80% over 200 ms about its centre, and its
        // end listener starts scaleUp back to full size, so one pulse lasts 400 ms.
        ScaleAnimation scaleUp = new ScaleAnimation(0.8f, 1, 0.8f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final ScaleAnimation scaleDown = new ScaleAnimation(1, 0.8f, 1, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(200);
        scaleDown.setDuration(200);
        scaleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(scaleUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(scaleDown);
    }

    public void setOptionListener(OnOptionSelectedListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setCompleteListener(OnAnswerCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(View view, boolean isRight, VideoQuestion question);

        void onAnswerDone();
    }

    public interface OnAnswerCompleteListener {
        void onAnswerComplete();
    }
}
