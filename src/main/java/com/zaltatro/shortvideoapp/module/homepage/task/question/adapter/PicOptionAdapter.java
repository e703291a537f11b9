/*
 * Shows up to two picture options for a drag-to-answer question and handles the answer when an
 * option's drag is triggered. It repeats BaseQuestionAdapter's flow in a standalone adapter.
 * bindOption records the holder of the correct option and restores the answered state on rebind,
 * and each ImageOptionViewHolder reports through canDrag whether dragging is still allowed.
 * onDragTriggered checks login, logs the answer event, and either submits locally or asks the
 * server first. submitAnswer marks the question answered, hides the correct option and flags a
 * wrong one, then notifies the complete listener, which must be set before any answer.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideoapp.module.homepage.task.nor.TaskSoundPlayer;
import com.zaltatro.shortvideoapp.module.homepage.task.question.QuestionRuleDialog;
import com.zaltatro.shortvideoapp.module.homepage.task.question.RewardEffectManager;
import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.Draggable;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;

import java.util.HashMap;

public class PicOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected VideoQuestion question = new VideoQuestion();


    private BaseQuestionAdapter.OnOptionSelectedListener optionListener;
    private BaseQuestionAdapter.OnAnswerCompleteListener completeListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((ImageOptionViewHolder) holder, position);
    }

    protected String videoId;

    public void setQuestion(VideoQuestion question, String videoId) {
        this.question = question;
        this.videoId = videoId;
        notifyDataSetChanged();
    }


    /**
     * Holder of the option whose 1-based number equals question.answer, set during binding; it is
     * null until that option is bound, which setOptionState tolerates.
     */
    ImageOptionViewHolder correctHolder = null;
    /**
     * Shared by every holder: once true, canDrag returns false for all options.
     */
    boolean answered;

    public boolean isAnswered() {
        return answered;
    }

    public ImageOptionViewHolder createImageViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e5, parent, false);
        return new ImageOptionViewHolder(view);
    }

    public void bindOption(ImageOptionViewHolder holder, final int position) {
        if (question.answer == position + 1) {
            correctHolder = holder;
        }
        holder.image.setImageURI(question.options.get(position).pic_url);
        // Visibility is reset on each bind because setOptionState may have hidden this holder's
        // view while it showed another position.
        holder.itemView.setVisibility(View.VISIBLE);
        // Only the user's pick and the correct option get a state after answering. For example,
        // with answer 1 and user_answer 2, position 1 is shown as wrong and position 0 as correct,
        // which hides it.
        if (answered && question.user_answer > 0) {//回答过且有用户答案
            if (question.user_answer == position + 1) { //回答过
                setOptionState(holder, question.user_answer == question.answer);
            } else if (question.answer == position + 1) {
                setOptionState(holder, true);
            }
        }
    }

    void setOptionState(ImageOptionViewHolder holder, boolean result) {
        if (null != holder) {
            holder.icon.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the option's space in the layout, so the other
            // option does not move into it.
            if (result) {//答对了，隐藏选项
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {//答错了
                holder.itemView.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.xt);
            }
        }
    }


    class ImageOptionViewHolder extends RecyclerView.ViewHolder implements Draggable {
        private final SimpleDraweeView image;
        private final ImageView icon;
        /**
         * Set while this holder's answer request is pending, to block a second request; it is
         * cleared by submitAnswer and by the error callback.
         */
        private boolean answering;

        public ImageOptionViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.qs);
            icon = itemView.findViewById(com.umeng.umzid.R.id.icon);
        }

        @Override
        public boolean canDrag() {
            return !answered;
        }

        @Override
        public void onDragTriggered() {
            // Unlike AnswerClickListener, this path has no fast-click filter, sends no card click
            // event and does not check answered itself.
            TaskSoundPlayer.getInstance().stopAndReset();
            if (!LoginSession.isLoggedIn()) {
                new QuestionRuleDialog(this.itemView.getContext()).show();
                return;
            }
            // 1-based answer: position 1 gives answer 2.
            final int answer = getAdapterPosition() + 1;
            final boolean isRight = question.answer == answer;//回答正确
            int answerStatus = isRight ? 1 : 0;
            String extraData = answerStatus != 0 ? "" : "";
            ApmEventBuilder builder = new ApmEventBuilder(StatEvents.quizAnswerClick).setExtra(extraData).setVideoId(videoId);
            Dispatcher.getInstance().submit(builder);
            // For age_type below 2, a wrong drop only plays the sound and records nothing, so the
            // option can be dragged again.
            if (question.age_type < 2 && !isRight) {
                RewardEffectManager.getInstance().playRewardSound();
            } else {
                // When the question already has an answer, it is submitted locally without a
                // request; the option listener is told, with isRight false, only when the pick is
                // correct.
                if (question.had_answer > 0) {//已答过题，不再请求服务器
                    submitAnswer(answer);
                    if (null != optionListener) {
                        if (answer == question.answer) {
                            optionListener.onOptionSelected(this.itemView, false, question);
                            RewardEffectManager.getInstance().playFailSound();
                        }
                    }
                } else if (!answering) {
                    answering = true;
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("question_id", question.id);
                    params.put("video_id", videoId);
                    params.put("answer", answer);
                    // onSuccess clears answering through submitAnswer; showError clears it
                    // directly so a failed drop can be retried.
                    ResponseCallback<BaseResponse> callback = new ResponseCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            ImageOptionViewHolder.this.submitAnswer(answer);
                            if (null != optionListener) {
                                if (answer == question.answer) {
                                    optionListener.onOptionSelected(ImageOptionViewHolder.this.itemView, true, question);
                                }
                            }
                        }

                        @Override
                        public void showError(int what, String errorMsg) {
                            super.showError(what, errorMsg);
                            answering = false;
                        }
                    };
                    ServiceLocator.getQuestionApi().answer(params).enqueue(callback.showLoading(this.itemView.getContext()));
                }
            }
        }

        public void submitAnswer(int answer) {
            answered = true;
            question.had_answer = 1;
            question.user_answer = answer;
            if (answer != question.answer) {
                setOptionState(this, false);
                RewardEffectManager.getInstance().playRewardSound();
            }
            // correctHolder is marked even when it is this holder, so a correct pick hides its own
            // option.
            setOptionState(correctHolder, true);
            answering = false;
            completeListener.onAnswerComplete();
        }

    }

    @Override
    public int getItemCount() {
        // At most two options are shown: a question with three or more options still shows only
        // the first two, and zero options give an empty grid.
        return Math.min(question.options.size(), 2);
    }

    public void setOptionListener(BaseQuestionAdapter.OnOptionSelectedListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setCompleteListener(BaseQuestionAdapter.OnAnswerCompleteListener completeListener) {
        this.completeListener = completeListener;
    }
}
